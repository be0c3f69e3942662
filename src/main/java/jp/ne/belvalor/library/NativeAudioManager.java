/*
 * Gives Java a static interface to native audio players kept in numbered slots, and to recorder
 * calls that take no slot, by passing each call straight to a JNI function of the native-audio-jni
 * library. The library is loaded in the static initializer when the class is first used, before
 * any native method can run. MediaSoundElement drives it: InitSound calls Initialize, a player is
 * created per channel from an asset, volume, looping, play, stop, pause and polling go through
 * here by slot, and Dispose ends with ShutDown.
 */
package jp.ne.belvalor.library;

import android.content.res.AssetManager;

/******************************************************************************************************
//
 * 	@brief		ネイティブオーディオ管理
 *
******************************************************************************************************/
public class NativeAudioManager
{
	public static void Initialize(){
		createEngine();
	}
	public static void ShutDown(){
		shutdown();
	}
	/**
	 * The native buffer-queue function returns nothing, so this overload returns true whatever
	 * happens.
	 */
	public static boolean CreatePlayer(int slot, byte[] data){
		createBufferQueueAudioPlayer(slot, data);
		return true;
	}
	public static boolean CreatePlayer(int slot, String uri){
		return createUriAudioPlayer(slot, uri);
	}
	/**
	 * Start and length are passed to the native side as the offset and length within the asset.
	 */
	public static boolean CreatePlayer(int slot, AssetManager assetManager, String filename, int start, int length){
		return createAssetAudioPlayer(slot, assetManager, filename, start, length);
	}
	public static void ReleasePlayer(int slot){
		releaseAudioPlayer(slot);
	}
	public static int GetChannelNum(int slot){
		return getChannelNumAudioPlayer(slot);
	}
	public static int GetVolume(int slot){
		return getVolumeAudioPlayer(slot);
	}
	/**
	 * Takes a level in millibels; MediaSoundElement.ReflectVolume converts its 0 to 100 volumes
	 * into this.
	 */
	public static void SetVolume(int slot, int millibel){
		setVolumeAudioPlayer(slot, millibel);
	}
	public static void Mute(int slot, boolean mute){
		setMuteAudioPlayer(slot, mute);
	}
	public static boolean EnableReverb(int slot, boolean on){
		return enableReverbAudioPlayer(slot, on);
	}
	/**
	 * MediaSoundElement passes 0 for both positions.
	 */
	public static void SetLooping(int slot, boolean looping, int msec_start, int msec_end){
		setLoopingAudioPlayer(slot, looping, msec_start, msec_end);
	}
	public static void Seek(int slot, int msec_start){
		seekAudioPlayer(slot, msec_start);
	}
	public static void Play(int slot){
		playAudioPlayer(slot);
	}
	public static void Stop(int slot){
		stopAudioPlayer(slot);
	}
	public static void Pause(int slot){
		pauseAudioPlayer(slot);
	}
	/**
	 * MediaSoundElement.Run polls this to detect the end of native playback, since no completion
	 * event comes back through this class.
	 */
	public static boolean IsPlaying(int slot){
		return isPlayingAudioPlayer(slot);
	}
	public static boolean CreateRecorder(){
		return createAudioRecorder();
	}
	public static void StartRecording(){
		startRecording();
	}
	public static void StopRecording(){
		stopRecording();
	}

	private static native void  createEngine();
	private static native void  shutdown();
	private static native void  createBufferQueueAudioPlayer(int slot, byte[] bytes);
	private static native boolean createUriAudioPlayer(int slot, String uri);
	private static native boolean createAssetAudioPlayer(int slot, AssetManager assetManager, String filename, int offset, int length);
	private static native void  releaseAudioPlayer(int slot);
	private static native int   getChannelNumAudioPlayer(int slot);
	private static native int   getVolumeAudioPlayer(int slot);
	private static native void  setChannelMuteAudioPlayer(int slot, int chan, boolean mute);
	private static native void  setChannelSoloAudioPlayer(int slot, int chan, boolean solo);
	private static native void  enablePanAudioPlayer(int slot, boolean enable);
	private static native boolean enableReverbAudioPlayer(int slot, boolean enable);
	private static native void  setLoopingAudioPlayer(int slot, boolean loop, int msec_start, int msec_end);
	private static native void  setVolumeAudioPlayer(int slot, int millibel);
	private static native void  setMuteAudioPlayer(int slot, boolean mute);
	private static native void  seekAudioPlayer(int slot, int msec_start);
	private static native void  setPanPositionAudioPlayer(int slot, int world);
	private static native void  playAudioPlayer(int slot);
	private static native void  stopAudioPlayer(int slot);
	private static native void  pauseAudioPlayer(int slot);
	private static native int   getPositionAudioPlayer(int slot);
	private static native boolean isPlayingAudioPlayer(int slot);
	private static native boolean createAudioRecorder();
	private static native void  startRecording();
	private static native void  stopRecording();

	static {
		// Loads the shared library when the class is initialized; if it cannot be found,
		// loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("native-audio-jni");
	}
}
