/*
 * Plays sounds on numbered channels, each held by one MediaSoundElement in the static array
 * m_MediaElement. An element's sound comes either from an Android MediaPlayer or from a native
 * player reached through NativeAudioManager, with the channel number as its slot. Which backend is
 * used depends on which SetMedia overload loaded it: m_MediaPlayer is non-null only for the
 * MediaPlayer ones, and the methods branch on that. InitSound must run before the static methods,
 * which index the array. SoundProc is called per update with the elapsed frames and, through Run,
 * drives pending play requests, volume fades and end-of-sound detection.
 */
package jp.ne.belvalor.library;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;

/******************************************************************************************************
//
 * 	@brief		サウンド再生エレメント（MediaPlayer + OpenSL ES）
 *
******************************************************************************************************/
public class MediaSoundElement implements MediaPlayer.OnCompletionListener
{
	/**
	 * Values of m_PlayingStatus. PlayRequest means Play was called before the media was ready, and
	 * Run retries it; IsPlaying counts every value but Stop as playing, including Pause.
	 */
	public static final int PlayingStatus_Stop = 0;
	public static final int PlayingStatus_Play = 1;
	public static final int PlayingStatus_PlayRequest = 3;
	public static final int PlayingStatus_Pause = 4;

	protected int		m_PlayingStatus;
	protected int		m_Volume = 100;		// 新しいチャンネルは100
	/**
	 * Zero means play once; any other value makes Play turn looping on.
	 */
	protected int		m_Repeat;
	protected boolean	m_Mute;

	/**
	 * A fade runs linearly from m_FadeFirstVal to m_FadeDestVal over m_FadeTotalFrame frames; an
	 * m_FadeTotalFrame of 0 means no fade is running.
	 */
	protected int		m_FadeFirstVal;
	protected int		m_FadeDestVal;

	protected int		m_FadeTotalFrame;
	protected int		m_FadeNowFrame;

	/**
	 * Set at once for native players, and by the OnPreparedListener for MediaPlayer ones; until it
	 * is true, Play and Stop only record status.
	 */
	protected boolean	m_MediaReady;

	/**
	 * When set, the end of the fade in Run stops the sound instead of applying the destination
	 * volume.
	 */
	protected boolean	m_StopAfterFade;
	protected MediaPlayer m_MediaPlayer;

	/**
	 * Native player slot, set only by the native SetMedia overload.
	 */
	protected int		m_Slot = -1;

	/*
	 * 再生メディアを設定
	 * @param	String	ファイルパス
	 * @return	bool	成功したらｔｒｕｅ
	 */
	public boolean SetMedia(int channel, AssetManager assetmgr, String path, int start, int length)
	{
		boolean bRet;

		// Drops whatever this element played before, MediaPlayer or native, so an element holds
		// one source at a time.
		ReleaseMedia();

		// Stored before the player is created so that ReleaseMedia and every later native call
		// target this slot.
		m_Slot = channel;

		if(NativeAudioManager.CreatePlayer(channel, assetmgr, path, start, length) == false){
			bRet = false;
		}
		else{
			// A native player is usable as soon as it is created, so no prepare callback is
			// awaited.
			m_MediaReady = true;
			bRet = true;
		}

		return bRet;
	}

	/*
	 * 再生メディアを設定
	 * @param	String	ファイルパス
	 * @return	bool	成功したらｔｒｕｅ
	 */
	public boolean SetMedia(String path)
	{
		boolean bRet;

		ReleaseMedia();

		try{
			m_MediaPlayer = new MediaPlayer();

			m_MediaReady = false;
			m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				public void onPrepared( MediaPlayer mp ){ m_MediaReady = true; }
			});
			m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_MediaPlayer.setDataSource(path);
			// Preparation finishes later on the listener. The true returned only means loading
			// started, and a Play before then becomes a PlayRequest that Run replays.
			m_MediaPlayer.prepareAsync();
			bRet = true;
		}
		catch(Exception e){
			bRet = false;
		}

		return bRet;
	}

	/*
	 * 再生メディアを設定
	 * @param	byte[]			データ（排他制御は各自でやってくだせー）
	 * @param	String			データを一時保存するパス
	 * @return	bool	成功したらｔｒｕｅ
	 */
	public boolean SetMedia(byte[] bytes, String path)
	{
		boolean bRet;
		RandomAccessFile fd = null;

		ReleaseMedia();

		try{
			// The player is given a file descriptor, so the bytes are written to a file at path
			// first; an existing file there is overwritten.
			fd = new RandomAccessFile(path, "rw");
			fd.write(bytes, 0, bytes.length);
			// Cuts off the tail of a longer file left at the path.
			fd.setLength(bytes.length);
			// Forces the written bytes to storage before the same descriptor is handed to the
			// player.
			fd.getFD().sync();

			m_MediaPlayer = new MediaPlayer();

			m_MediaReady = false;
			m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared( MediaPlayer mp ){ m_MediaReady = true; }
			});
			m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_MediaPlayer.setDataSource(fd.getFD());
			// Unlike the other overloads, this prepare blocks until the media is loaded or throws,
			// and the descriptor is closed only after it returns.
			m_MediaPlayer.prepare();
			fd.close();
			bRet = true;
		}
		catch(Exception e){
			// On failure the descriptor is closed here; the file itself is left at path.
			if(fd != null){
				try{ fd.close(); }
				catch(Exception e2){}
			}
			bRet = false;
		}

		return bRet;
	}

	/*
	 * 再生メディアを設定
	 * @param	object 再生するリソースに対応ファイルディスクリプタ
	 * @param	long オフセット
	 * @param	long 長さ
	 * @return	bool	成功したらｔｒｕｅ
	 */
	public boolean SetMedia(FileDescriptor fd, long offset, long length)
	{
		boolean bRet;

		ReleaseMedia();

		try{
			m_MediaPlayer = new MediaPlayer();

			m_MediaReady = false;
			m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				public void onPrepared( MediaPlayer mp ){ m_MediaReady = true; }
			});
			m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Offset and length select a part of the file, so several sounds can share one
			// descriptor.
			m_MediaPlayer.setDataSource(fd, offset, length);
			m_MediaPlayer.prepareAsync();
			bRet = true;
		}
		catch(Exception e){
			bRet = false;
		}

		return bRet;
	}

	/*
	 * 再生メディアを解放
	 * @return	bool	成功したらｔｒｕｅ
	 */
	public boolean ReleaseMedia(){
		// Stop(0) halts playback at once, skipping any fade, before the player is torn down.
		Stop(0);

		if(m_MediaPlayer != null){
			// Removes this element as completion listener so the released player cannot change its
			// status.
			m_MediaPlayer.setOnCompletionListener(null);
			m_MediaPlayer.reset();
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
		else{
			// With no MediaPlayer, the element is taken to be native and its slot is released.
			NativeAudioManager.ReleasePlayer(m_Slot);
		}
		m_MediaReady = false;
		m_PlayingStatus = PlayingStatus_Stop;

		return true;
	}

	/*
	 * ループ再生をセット
	 * @param	iLoop	0:ループしない、0以外:無限ループ
	 */
	public void SetLoop( int iLoop ){
		m_Repeat = iLoop;
	}

	/*
	 * サウンドの再生スタート
	 * @return	bool	正常に実行されればtrue
	 */
	public boolean Play(){

		boolean bRet;

		// The request is remembered as PlayRequest, and Run calls Play again once m_MediaReady
		// turns true.
		if(m_MediaReady == false){
			m_PlayingStatus = PlayingStatus_PlayRequest;
			bRet = false;
		}
		else{
			// Applies the current volume, including master volume and mute, before sound starts.
			ReflectVolume();

			try{
				if(m_MediaPlayer != null){
					m_MediaPlayer.setOnCompletionListener(this);
					// Calling Play while already playing restarts from the beginning; after Pause,
					// start resumes from the paused position.
					if(m_PlayingStatus == PlayingStatus_Play)  m_MediaPlayer.seekTo(0);
					m_MediaPlayer.setLooping(m_Repeat != 0);
					// During a system pause the status still becomes Play without output starting,
					// so SystemPause(false) starts it later.
					if(!m_SystemPause)  m_MediaPlayer.start();
				}
				else{
					if(m_PlayingStatus == PlayingStatus_Play)  NativeAudioManager.Stop(m_Slot);
					NativeAudioManager.SetLooping(m_Slot, m_Repeat != 0, 0, 0);
					if(!m_SystemPause)  NativeAudioManager.Play(m_Slot);
				}

				m_PlayingStatus = PlayingStatus_Play;
				bRet = true;
			}
			catch(Exception e){
				bRet = false;
			}
		}

		return bRet;
	}

	/*
	 * サウンドの再生ポーズ
	 * @return	bool	正常に実行されればtrue
	 */
	public boolean Pause(){

		// Only a playing sound is paused on the device. The status becomes Pause in every case,
		// which IsPlaying still reports as playing.
		if(m_PlayingStatus == PlayingStatus_Play){
			if(m_MediaPlayer != null){
				m_MediaPlayer.pause();
			}
			else{
				// The native path uses Stop here rather than NativeAudioManager.Pause.
				NativeAudioManager.Stop(m_Slot);
			}
		}

		m_PlayingStatus = PlayingStatus_Pause;

		return true;
	}

	/*
	 * サウンドの再生ストップ
	 * @param	int		フェードアウトフレーム。まったくフェードしないなら0
	 * @return	bool	正常に実行されればtrue
	 */
	public boolean Stop( int nFrame )
	{
		boolean bRet;

		if( m_MediaReady == false ){
			// Not prepared yet: a play request waiting for it is dropped.
			m_PlayingStatus = PlayingStatus_Stop;
			bRet = false;
		}
		else
		{
			if( m_PlayingStatus != PlayingStatus_Stop )
			{
				// Zero frames stops at once and cancels any running fade.
				if( nFrame == 0 )
				{
					m_FadeTotalFrame = 0;
					try{
						if(m_MediaPlayer != null){
							m_MediaPlayer.stop();
							// A stopped MediaPlayer starts again only once prepared again.
							m_MediaPlayer.prepare();
						}
						else{
							NativeAudioManager.Stop(m_Slot);
						}
						// Left unchanged if stopping throws.
						m_PlayingStatus = PlayingStatus_Stop;
					}
					catch(Exception e){}
				}else{
					// Otherwise a fade from m_Volume down to 0 starts, and Run calls Stop(0) when
					// it ends. m_Volume itself is kept, so the next Play sounds at the set volume
					// again.
					m_FadeTotalFrame = nFrame;
					m_FadeNowFrame = 0;
					m_FadeDestVal = 0;
					m_FadeFirstVal = m_Volume;
					m_StopAfterFade = true;
				}
			}
			// Returns true even when the sound was already stopped.
			bRet = true;
		}
		return bRet;
	}

	/*
	 * ボリュームをセット
	 * @param	int		ボリューム。０～１００
	 * @param	int		フェードアウトフレーム。まったくフェードしないなら０
	 */
	public void SetVolume( int nVolume, int nFrame ){

		// Out-of-range values are clamped; for example, 130 becomes 100.
		if(nVolume < 0)  nVolume = 0;
		else if(nVolume > 100)  nVolume = 100;

		if(nFrame == 0){
			m_FadeTotalFrame = 0;
			m_Volume = nVolume;
			ReflectVolume();
		}
		else{
			// Read before the fade fields change, so a new fade starts from where a running one
			// currently is, not from its target.
			int nFirstVolume = GetNowVolume();
			m_FadeTotalFrame = nFrame;
			m_FadeNowFrame = 0;
			m_FadeDestVal = nVolume;
			m_FadeFirstVal = nFirstVolume;
			// A new volume fade cancels a pending fade-out stop.
			m_StopAfterFade = false;
			// m_Volume takes the target at once, so GetVolume reports it during the fade. The
			// audible change comes from Run, which calls ReflectVolume each frame.
			m_Volume = nVolume;
		}
	}

	/*
	 * 現在のボリュームを取得
	 */
	protected int GetNowVolume(){
		int ret;

		if(m_FadeTotalFrame == 0)  ret = m_Volume;
		else{
			// Integer linear interpolation: from 100 to 40 over 60 frames, frame 15 gives 100 +
			// (-60)*15/60 = 85.
			ret = m_FadeFirstVal + (m_FadeDestVal - m_FadeFirstVal) * m_FadeNowFrame / m_FadeTotalFrame;
		}

		return ret;
	}

	public void ReflectVolume(){
		float fVolume;
		int vol;

		if(m_MediaPlayer != null){
			if( m_Mute )  fVolume = 0;
			else  fVolume = GetNowVolume() * m_masterVolume / 10000.0f;
			m_MediaPlayer.setVolume(fVolume, fVolume);
		}
		else{
			if( m_Mute )  vol = 0;
			else  vol = GetNowVolume() * m_masterVolume;
			if( vol > 0 )  vol = (int)(1500 * Math.log(vol / 10000.0f));
			else  vol = -10000;
			NativeAudioManager.SetVolume(m_Slot, vol);
		}
	}

	/*
	 * 現在のボリュームを取得
	 */
	public int GetVolume(){
		return m_Volume;
	}

	/*
	 * ミュートをセット
	 * @param	bool	ミュートするか
	 */
	public void Mute( boolean mute ){
		// Only a change is applied to the player.
		if(m_Mute != mute){
			m_Mute = mute;
			ReflectVolume();
		}
	}
	public boolean IsMute(){ return m_Mute; }

	public boolean IsPlaying(){ return (m_PlayingStatus != PlayingStatus_Stop); }	//リクエスト中もトゥルー

	public boolean IsReady(){ return m_MediaReady; }

	/*
	 * 再生終了時の処理
	 * @param	MediaPlayer	更新するプレイヤー
	 */
	public void onCompletion( MediaPlayer mediaplayer ){
		// Called by MediaPlayer when a sound ends; it clears the status and any fade so Run stops
		// acting on it.
		m_PlayingStatus = PlayingStatus_Stop;
		m_FadeTotalFrame = 0;
	}

	/*
	 * 更新処理
	 * @param	int		直前の更新からの経過フレーム
	 */
	public void Run(int syncCount){

		int nTotalFrame, nNowFrame;

		// While the system is paused nothing advances, so fades and pending requests wait.
		if(m_SystemPause == false){
			// Replays a Play that came before the media was ready.
			if( m_PlayingStatus == PlayingStatus_PlayRequest && m_MediaReady )  Play();

			nTotalFrame = m_FadeTotalFrame;
			if( nTotalFrame !=0 ){
				nNowFrame = m_FadeNowFrame;
				nNowFrame += syncCount;
				// The fade ends once the elapsed count reaches the total: with a total of 30,
				// being at 28 with 3 more frames gives 31, so it finishes.
				if( nNowFrame >= nTotalFrame ){
					if( m_StopAfterFade )  Stop( 0 );
					else{
						m_FadeTotalFrame = 0;
						// Sets the exact target volume and applies it.
						SetVolume(m_FadeDestVal, 0);
					}
				}else{
					ReflectVolume();
					m_FadeNowFrame = nNowFrame;
				}
			}

			// Native playback has no completion callback here, so its end is found by polling, and
			// Stop(0) then sets the status to Stop.
			if(m_PlayingStatus == PlayingStatus_Play && m_MediaPlayer == null && NativeAudioManager.IsPlaying(m_Slot) == false){
				Stop(0);
			}
		}
	}

	/**
	 * Shared by all elements. It is 0 until SetMasterVolume is called, so until then every element
	 * plays at volume zero.
	 */
	protected static int m_masterVolume;
	/**
	 * Indexed by channel number; a channel with no sound holds null.
	 */
	protected static MediaSoundElement[] m_MediaElement = null;

	/**
	 * While true, Play does not start output and Run does nothing.
	 */
	protected static boolean	m_SystemPause;

	/*
	 * 初期化
	 * @param	int		メディアの最大個数
	 */
	public static void	InitSound(int maxMedia){
		// Every static channel method indexes this array, so InitSound must come first; valid
		// channels are 0 to maxMedia-1.
		m_MediaElement = new MediaSoundElement[maxMedia];
		NativeAudioManager.Initialize();
	}

	/*
	 * ゲーム終了時を呼ぶこと
	 */
	public static void	Dispose(){
		int i;
		// Releases every channel, then shuts down the native engine; afterward InitSound is needed
		// before channels are used again.
		int num = m_MediaElement.length;

		for(i = 0; i < num; i++){
			if(m_MediaElement[i] != null){
				m_MediaElement[i].ReleaseMedia();
				m_MediaElement[i] = null;
			}
		}

		m_MediaElement = null;

		NativeAudioManager.ShutDown();
	}

	/*
	 * 再生メディアをセット
	 * @param	int		チャンネルナンバー
	 * @param	String	ファイルパス
	 * @return	bool	成功したらｔｒｕｅ
	 */
	public static boolean setMidiSound(int channel, AssetManager assetmgr, String path, int start, int length){

		// Each setMidiSound discards the channel's old element and builds a fresh one, which stays
		// in the array even if loading fails.
		releaseAudio(channel);

		m_MediaElement[channel] = new MediaSoundElement();

		// The channel doubles as the native slot, which SystemPause relies on.
		return m_MediaElement[channel].SetMedia(channel, assetmgr, path, start, length);
	}
	public static boolean setMidiSound(int channel, String path){

		releaseAudio(channel);

		m_MediaElement[channel] = new MediaSoundElement();

		// True only means loading started, as in SetMedia(String).
		return m_MediaElement[channel].SetMedia(path);
	}
	/*
	 * 再生メディアをセット
	 * @param	int		チャンネルナンバー
	 * @param	int		再生するリソースに対応ファイルディスクリプタ
	 */
	public static boolean setMidiSound(int channel, FileDescriptor fd, long offset, long length){
		releaseAudio(channel);

		m_MediaElement[channel] = new MediaSoundElement();

		return m_MediaElement[channel].SetMedia(fd, offset, length);
	}

	/*
	 * 再生メディアをセット
	 * @param	int		チャンネルナンバー
	 * @param	byte[]			データ（排他制御は各自でやってくだせー）
	 * @param	String			データを一時保存するパス
	 */
	public static boolean setMidiSound(int channel, byte[] data, String path){
		releaseAudio(channel);

		m_MediaElement[channel] = new MediaSoundElement();

		return m_MediaElement[channel].SetMedia(data, path);
	}

	/*
	 * ループ再生をセット
	 * @param	int		チャンネルナンバー
	 * @param	iLoop	0:ループしない、0以外:無限ループ
	 */
	public static void setSoundLoop(int channel, int iLoop){

		// Calls on an empty channel are ignored; playSound and stopSound return false for one.
		if(m_MediaElement[channel] != null){
			m_MediaElement[channel].SetLoop(iLoop);
		}
	}

	/*
	 * サウンドの再生スタート
	 * @param	channel チャンネルナンバー
	 * @return	bool	正常に実行されればtrue
	 */
	public static boolean playSound(int channel){
		boolean ret;

		if(m_MediaElement[channel] != null){
			ret = m_MediaElement[channel].Play();
		}
		else{
			ret = false;
		}

		return ret;
	}

	/*
	 * サウンドの再生ストップ
	 * @param	channel チャンネルナンバー
	 * @param	int		フェードアウトフレーム。まったくフェードしないなら0
	 * @return	bool	正常に実行されればtrue
	 */
	public static boolean stopSound( int channel, int nFrame ){
		boolean ret;

		if(m_MediaElement[channel] != null){
			ret = m_MediaElement[channel].Stop(nFrame);
		}
		else{
			ret = false;
		}

		return ret;
	}

	/*
	 * サウンドリソースの解放
	 * @param	channel チャンネルナンバー
	 */
	public static boolean releaseAudio(int channel){

		if(m_MediaElement[channel] != null){
			m_MediaElement[channel].ReleaseMedia();
			m_MediaElement[channel] = null;
		}

		return true;
	}

	/*
	 * ボリュームをセット
	 * @param	channel	チャンネルナンバー
	 * @param	int		ボリューム。０～１００
	 * @param	int		フェードアウトフレーム。まったくフェードしないなら０
	 */
	public static void setAudioVolume( int channel, int nVolume, int nFrame ){

		if(m_MediaElement[channel] != null){
			m_MediaElement[channel].SetVolume( nVolume, nFrame );
		}
	}

	/*
	 * 現在のボリュームを取得
	 */
	public static int getAudioVolume( int channel ){

		int ret;

		if(m_MediaElement[channel] != null){
			ret = m_MediaElement[channel].GetVolume();
		}
		else{
			// An empty channel reports 100, the same as a new element.
			ret = 100;
		}

		return ret;
	}

	/*
	 * ミュートをセット
	 * @param	channel	チャンネルナンバー
	 * @param	bool	ミュートするか
	 */
	public static void setAudioMute( int channel, boolean mute ){

		if(m_MediaElement[channel] != null){
			m_MediaElement[channel].Mute(mute);
		}
	}

	/*
	 * 再生中か調べる
	 * @param	channel	チャンネルナンバー
	 * @return	bool	再生中ならtrue
	 */
	public static boolean IsPlaying( int channel ){

		// Also true for a pending play request or a paused sound.
		return (m_MediaElement[channel] != null && m_MediaElement[channel].IsPlaying());
	}

	/*
	 * システムＰＡＵＳＥ
	 * @param	bool	ポーズするか
	 */
	public static void SystemPause(boolean pause){

		int i, num;

		// Set before the loop so that Play calls made while paused only record status.
		m_SystemPause = pause;

		num = m_MediaElement.length;
		for(i = 0; i < num; i++){
			// Only elements in status Play are touched, including those whose Play came during the
			// pause and never started.
			if(m_MediaElement[i] != null && m_MediaElement[i].m_PlayingStatus == PlayingStatus_Play){
				if(pause){
					if(m_MediaElement[i].m_MediaPlayer != null){
						m_MediaElement[i].m_MediaPlayer.pause();
					}
					else{
						// Native players are addressed by array index, which equals their slot
						// when loaded through setMidiSound.
						NativeAudioManager.Pause(i);
					}
				}
				else{
					if(m_MediaElement[i].m_MediaPlayer != null){
						m_MediaElement[i].m_MediaPlayer.start();
					}
					else{
						NativeAudioManager.Play(i);
					}
				}
			}
		}
	}

	/*
	 * ＢＧＭボリューム操作フェード処理
	 * @param	int		直前の更新処理からの経過フレーム
	 */
	public static void	SoundProc(int sync){

		int i, num;

		num = m_MediaElement.length;
		for(i = 0; i < num; i++){
			if(m_MediaElement[i] != null){
				// Each element's Run advances its fade by sync frames.
				m_MediaElement[i].Run(sync);
			}
		}
	}

	/*
	 * マスターボリューム操作
	 * @param	int		0〜100の間の値でマスタボリュームを設定します．
	 */
	public static void	SetMasterVolume(int vol){
		int i, num;

		if(vol < 0)  vol = 0;
		else if(vol > 100)  vol = 100;

		// Only a change is pushed to each element's current player.
		if(m_masterVolume != vol){
			m_masterVolume = vol;
			num = m_MediaElement.length;
			for(i = 0; i < num; i++){
				if(m_MediaElement[i] != null)  m_MediaElement[i].ReflectVolume();
			}
		}
	}

	/*
	 * マスターボリューム取得
	 */
	public static int	GetMasterVolume(){
		return m_masterVolume;
	}
}
