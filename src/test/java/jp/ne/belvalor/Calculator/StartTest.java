/*
 * Starts MainActivity through AppHost and checks the title screen: both image slots loaded, sound
 * 0 playing, the ad view shown and the eight score digits at zero. The second test runs two starts
 * in a row and checks that collecting the first start's image elements leaves the second start's
 * texture ids unchanged.
 */
package jp.ne.belvalor.Calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.google.android.gms.ads.AdView;

import jp.ne.belvalor.library.MediaImageElement;
import jp.ne.belvalor.library.MediaSoundElement;
import jp.ne.belvalor.library.Sprite;
import jp.ne.belvalor.library.TextureInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppHost host;

	@After
	public void close() {
		if (host != null) host.close();
	}

	@Test
	public void firstStartShowsTheTitleWithTheSavedScore() {
		host = new AppHost().at(12);
		ApliMain apli = host.apli();

		assertTrue(host.manager.isReadyImage(1));
		assertTrue(host.manager.isReadyImage(2));
		assertTrue(MediaSoundElement.IsPlaying(0));
		// Child 1, because the manager's constructor adds the render view as child 0.
		View ad = host.manager.m_BaseLayout.getChildAt(1);
		assertTrue(ad instanceof AdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(0, GameDatas.Get().m_Score);
		Sprite[] sprites = host.field(apli, "m_Sprites");
		TextureInfo.TexInfo zero = apli.m_TexInfo.GetRect("game/font_0");
		for (int i = 0; i < 8; i++) {
			Sprite digit = sprites[Define.SprtNo.Title_Score1.ToInt() + i];
			assertEquals(0, digit.Calculation());
			// Each digit's U is font_0's x plus one.
			assertEquals(zero.x + 1, digit.GetTexturePositionU());
		}
	}

	@Test
	public void aSecondStartKeepsItsPageTexturesThroughACollection() {
		AppHost first = new AppHost().at(12);
		// The first start's pages are collected only after the second start has loaded its own.
		Object[] firstPages = { MediaImageElement.GetImageElement(1), MediaImageElement.GetImageElement(2) };
		first.close();
		host = new AppHost().at(12);
		int[] pages = { MediaImageElement.GetTextureId(1), MediaImageElement.GetTextureId(2) };
		assertNotEquals(0, pages[0]);
		assertNotEquals(0, pages[1]);
		// Dropping the last references, then forcing a collection and finalization, lets the first
		// start's elements be collected before the ids are read again.
		firstPages = null;
		System.gc();
		System.runFinalization();
		assertArrayEquals(pages, new int[] { MediaImageElement.GetTextureId(1), MediaImageElement.GetTextureId(2) });
	}
}
