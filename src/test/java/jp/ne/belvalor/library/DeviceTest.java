/*
 * Checks the Android-facing helpers against Robolectric shadows: the movie player, vibration and
 * the ad banner, plus one analytics call. Each test builds its objects on the AppHost's activity
 * and base layout. It calls host.frame() after each change before reading the view tree, and reads
 * private views through host.field. close releases the host after every test.
 */
package jp.ne.belvalor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;

import jp.ne.belvalor.Calculator.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * A fresh host per test instance; the activity and layout fields below read from it, so they
	 * must stay declared after it, since field initialisers run in order.
	 */
	private final AppHost host = new AppHost();
	private final GameActivity activity = host.controller.get();
	private final FrameLayout layout = host.manager.m_BaseLayout;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void moviesPlayInAViewBehindTheGame() {
		// StopMovie runs before any path is set, and the test takes that call as allowed.
		MoviePlayer movie = new MoviePlayer(activity, layout);
		movie.StopMovie();
		host.frame();
		VideoView view = host.field(movie, "m_View");
		View movies = (View) view.getParent();
		// The VideoView sits inside its own container, and that container is child 0 of the base
		// layout, so it is drawn below everything added later.
		assertEquals(0, layout.indexOfChild(movies));

		movie.SetMovie("/movie.mp4");
		host.frame();
		ShadowVideoView video = shadowOf(view);
		assertEquals("/movie.mp4", video.getVideoPath());
		// Play is ignored until the player reports prepared; the test fires the shadow's prepared
		// listener by hand and then asks again.
		movie.PlayMovie();
		assertFalse(movie.IsMoviePlaying());
		video.getOnPreparedListener().onPrepared(null);
		movie.PlayMovie();
		assertTrue(movie.IsMoviePlaying());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Completion clears the playing flag with no further call.
		video.getOnCompletionListener().onCompletion(null);
		assertFalse(movie.IsMoviePlaying());

		// Hiding uses GONE, so the view also takes no layout space; ReleaseMovie then detaches the
		// whole container from the base layout.
		movie.DispMovie(false);
		host.frame();
		assertEquals(View.GONE, view.getVisibility());
		movie.ReleaseMovie();
		host.frame();
		assertNull(movies.getParent());
	}

	@Test
	public void vibrationEndsWithItsTask() {
		Vibration vibration = new Vibration();
		host.manager.add(vibration);
		vibration.SetVibration(100);
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertEquals(100, vibrator.getMilliseconds());
		vibration.Release();
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void bannersShowHideAndLeaveAndScreensAreTracked() {
		Admob ad = new Admob(host.manager);
		ad.InitAdMobView("unit", Gravity.TOP);
		host.frame();
		View banner = host.field(ad, "m_adMobView");
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// The banner starts GONE; Disp(true) makes it VISIBLE, but Disp(false) uses INVISIBLE,
		// which keeps its layout space.
		ad.Disp(true);
		host.frame();
		assertEquals(View.VISIBLE, banner.getVisibility());
		ad.Disp(false);
		host.frame();
		assertEquals(View.INVISIBLE, banner.getVisibility());

		// Release both detaches the banner view and drops the Admob object from the manager's
		// handler list.
		ad.Release();
		host.frame();
		assertNull(banner.getParent());
		assertFalse(host.<List<TaskElement>>field(host.manager, "m_Handlers").contains(ad));

		// This call only has to return without throwing for the test to pass.
		GAnalytics.setScreenName("Test", "UA-00000000-0", activity);
	}
}
