/*
 * Checks MediaSoundElement's channels on both back ends. Asset ranges play through
 * NativeAudioManager, while file paths, byte arrays and descriptors play through a MediaPlayer
 * kept per channel in m_MediaElement. A channel's volume is a percentage combined with the static
 * master volume and the mute flag. Fades and fading stops finish over later frames, which the
 * tests wait for. Pausing and resuming the activity pauses and resumes every playing channel.
 */
package jp.ne.belvalor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.ne.belvalor.Calculator.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private final AppHost host = new AppHost();

	@After
	public void close() {
		host.close();
	}

	@Test
	public void assetRangesPlayOnTheNativePlayerWithVolumeFadesAndPause() throws Exception {
		MediaSoundElement.SetMasterVolume(100);
		// A channel with no sound set refuses to play.
		assertFalse(MediaSoundElement.playSound(8));
		byte[] index = host.manager.getAssetResourceData("sound_idx.bin", 0, 0);
		// The offset and size of entry 1, read from the index asset, select that clip's bytes in
		// the data asset.
		assertTrue(MediaSoundElement.setMidiSound(8, host.controller.get().getAssets(), "sound_dat.bin",
				KodsUtil.getKodsDataOffset(index, 1), KodsUtil.getKodsDataSize(index, 1)));
		MediaSoundElement.setSoundLoop(8, -1);
		assertEquals(100, MediaSoundElement.getAudioVolume(8));
		assertTrue(MediaSoundElement.playSound(8));
		// The native volume is asserted at 0 for 100 percent and, after the change, at 1500 *
		// ln(0.5), about -1039, for 50 percent.
		assertEquals(0, NativeAudioManager.GetVolume(8));
		MediaSoundElement.setAudioVolume(8, 50, 0);
		assertTrue(MediaSoundElement.playSound(8));
		assertTrue(NativeAudioManager.IsPlaying(8));
		assertEquals((int) (1500 * Math.log(0.5f)), NativeAudioManager.GetVolume(8));

		MediaSoundElement.SetMasterVolume(0);
		// Master volume 0 and a muted channel both drive the native volume to -10000.
		assertEquals(-10000, NativeAudioManager.GetVolume(8));
		MediaSoundElement.SetMasterVolume(100);
		MediaSoundElement.setAudioMute(8, true);
		assertEquals(-10000, NativeAudioManager.GetVolume(8));
		MediaSoundElement.setAudioMute(8, false);

		// With a fade of 30 the channel reports its target at once, while the native volume
		// reaches 0 only after some frames.
		MediaSoundElement.setAudioVolume(8, 100, 30);
		assertEquals(100, MediaSoundElement.getAudioVolume(8));
		host.waitFor("the fade", () -> NativeAudioManager.GetVolume(8) == 0);

		host.controller.pause();
		assertFalse(NativeAudioManager.IsPlaying(8));
		host.controller.resume();
		assertTrue(NativeAudioManager.IsPlaying(8));

		// A fading stop keeps the channel playing until the fade ends.
		MediaSoundElement.stopSound(8, 30);
		assertTrue(MediaSoundElement.IsPlaying(8));
		host.waitFor("the stop", () -> !MediaSoundElement.IsPlaying(8));
		assertFalse(NativeAudioManager.IsPlaying(8));
	}

	private MediaPlayer player(int channel) {
		return MediaSoundElement.m_MediaElement[channel].m_MediaPlayer;
	}

	@Test
	public void pathsBytesAndDescriptorsPlayThroughMediaPlayer() throws Exception {
		// Robolectric's player needs media info for every source; each one here gets a 1000 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaSoundElement.SetMasterVolume(100);
		byte[] clip = host.manager.getAssetResourceData("sound_dat.bin", 0, 0);
		File file = new File(host.controller.get().getFilesDir(), "clip.wav");
		Files.write(file.toPath(), clip);

		assertTrue(MediaSoundElement.setMidiSound(9, file.getPath()));
		// a call in a state the player doesn't take leads to its error state, as on a device
		shadowOf(player(9)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		MediaSoundElement.setAudioVolume(9, 50, 0);
		// a stop while preparing drops the play request
		MediaSoundElement.playSound(9);
		MediaSoundElement.stopSound(9, 0);
		assertFalse(MediaSoundElement.IsPlaying(9));
		// Preparation still completes after the dropped request, and the 100 ms hold shows it
		// doesn't start playback on its own.
		host.waitFor("the prepared path", () -> MediaSoundElement.m_MediaElement[9].IsReady());
		host.hold(100);
		assertFalse(player(9).isPlaying());
		MediaSoundElement.playSound(9);
		assertTrue(player(9).isPlaying());
		// Volume 50 reaches the player as 0.5.
		assertEquals(0.5f, shadowOf(player(9)).getLeftVolume(), 0.001f);

		// Bytes come with a file path as well; playback starts only once preparation ends, so the
		// test waits for it.
		assertTrue(MediaSoundElement.setMidiSound(10, clip, new File(host.controller.get().getFilesDir(), "copy.wav").getPath()));
		MediaSoundElement.playSound(10);
		host.waitFor("the prepared bytes", () -> player(10).isPlaying());

		FileInputStream in = new FileInputStream(file);
		// The descriptor form takes an offset and length into the open file, here the whole clip;
		// the stream is closed only after playback starts.
		assertTrue(MediaSoundElement.setMidiSound(11, in.getFD(), 0, clip.length));
		MediaSoundElement.playSound(11);
		host.waitFor("the prepared descriptor", () -> player(11).isPlaying());
		in.close();

		host.controller.pause();
		assertFalse(player(9).isPlaying());
		host.controller.resume();
		assertTrue(player(9).isPlaying());
		// A stop with no fade ends at once, and the channel can play again right after.
		MediaSoundElement.stopSound(9, 0);
		assertFalse(MediaSoundElement.IsPlaying(9));
		assertTrue(MediaSoundElement.playSound(9));
		assertTrue(player(9).isPlaying());
	}

	@Test
	public void nativePlayersAndRecorder() {
		// Channels 12 and 13 are driven on NativeAudioManager directly: pause and release both
		// leave a channel not playing, and a player can also be made from a URI string.
		NativeAudioManager.CreatePlayer(12, new byte[] { 1, 2 });
		NativeAudioManager.SetLooping(12, true, 0, 0);
		NativeAudioManager.Play(12);
		assertTrue(NativeAudioManager.IsPlaying(12));
		NativeAudioManager.Pause(12);
		assertFalse(NativeAudioManager.IsPlaying(12));
		NativeAudioManager.Play(12);
		NativeAudioManager.ReleasePlayer(12);
		assertFalse(NativeAudioManager.IsPlaying(12));
		assertTrue(NativeAudioManager.CreatePlayer(13, "file:///clip.wav"));
		assertTrue(NativeAudioManager.CreateRecorder());
		// The recorder is only started and stopped; the test checks that these calls don't throw.
		NativeAudioManager.StartRecording();
		NativeAudioManager.StopRecording();
	}
}
