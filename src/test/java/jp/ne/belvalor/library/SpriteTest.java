/*
 * Covers the sprite layer: plain sprites and their texture mapping, touch and key input through
 * RenderOgl, and nine-patch frames. It also covers tile maps, key-frame animations, button groups
 * and the screen fader. The sprite helper adds each sprite to the manager so it joins m_Draws,
 * which drawn reads to show that Release takes elements out again. Many values are set and read
 * back at once, while texture buffers and timed work such as animations and fades need host.frame
 * or host.waitFor first.
 */
package jp.ne.belvalor.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.belvalor.Calculator.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
	private final AppHost host = new AppHost();

	@After
	public void close() {
		host.close();
	}

	/**
	 * Builds a shown sprite whose middle position is half its size; integer division rounds odd
	 * sizes down.
	 */
	private Sprite sprite(float x, float y, int w, int h) {
		Sprite sprite = new Sprite();
		sprite.SetDispFlag(0);
		sprite.SetPosition(x, y);
		sprite.SetWH(w, h);
		sprite.SetMiddlePosition(w / 2, h / 2);
		host.manager.add(sprite);
		return sprite;
	}

	private List<DrawElement> drawn() {
		return host.field(host.manager, "m_Draws");
	}

	@Test
	public void spritesShowByFlagsColourAndScaleAndMapTheirTexturePage() {
		Sprite sprite = sprite(0, 0, 256, 128);
		// Calculation returns 0 when the sprite will be drawn; flag 3 off, zero alpha or a zero
		// scale each make it 1.
		assertEquals(0, sprite.Calculation());
		sprite.SetDispFlag(3, false);
		assertEquals(1, sprite.Calculation());
		sprite.SetDispFlag(3, true);
		sprite.SetColor(0x00FFFFFF);
		assertEquals(1, sprite.Calculation());
		sprite.SetColor(0xFFFFFFFF);
		sprite.SetScale(0, 1);
		assertEquals(1, sprite.Calculation());
		sprite.SetScale(1, 1);

		host.at(12);
		sprite.SetTexturePage(2);
		// At page offset (512, 256) a 256 by 128 sprite spans u 0.5 to 0.75 and v 0.25 to 0.375,
		// which fits a page 1024 texels wide and high: 512/1024 = 0.5, 768/1024 = 0.75. The buffer
		// is read only after a frame.
		sprite.SetTexturePosition(512, 256);
		host.frame();
		float[] coords = new float[8];
		// get fills coords and advances the buffer's position; position(0) rewinds it for the next
		// read.
		sprite.m_TextureBuffer.get(coords).position(0);
		// Vertex order is right-bottom, left-bottom, right-top, left-top.
		assertArrayEquals(new float[] { 0.75f, 0.375f, 0.5f, 0.375f, 0.75f, 0.25f, 0.5f, 0.25f }, coords, 0.0001f);
		// a new size maps the texels it covers
		sprite.SetWH(128, 128);
		host.frame();
		sprite.m_TextureBuffer.get(coords).position(0);
		// 128 wide from u 512 now ends at 640/1024 = 0.625.
		assertArrayEquals(new float[] { 0.625f, 0.375f, 0.5f, 0.375f, 0.625f, 0.25f, 0.5f, 0.25f }, coords, 0.0001f);

		sprite.Release();
		assertFalse(drawn().contains(sprite));
	}

	@Test
	public void renderMapsTouchesAndKeysIntoTheVirtualScreen() {
		host.controller.pause();
		RenderOgl render = host.render;
		// A 1920 by 1080 surface is landscape and scales by 1/1.6875, so its 1080 pixels cover 640
		// virtual units; the horizontal offset is 1.
		render.onSurfaceChanged(glstandin.GL10StandIn.create(), 1920, 1080);
		assertTrue(render.isLandscape());
		assertEquals(1 / 1.6875f, render.getScale(), 0.0001f);
		assertEquals(1, render.getOffsetX(), 0);

		// This point maps to virtual (0, 0); the release 168 pixels further right maps to x 100.
		host.touch(MotionEvent.ACTION_DOWN, 961 - 320, 540 - 568);
		assertTrue(render.isTouchDown(0));
		assertEquals(0, render.getTouchDownPosX(0));
		assertEquals(0, render.getTouchDownPosY(0));
		// buttonProc turns a fresh down into a held touch: isTouchDown clears and isTouch sets.
		render.buttonProc();
		assertFalse(render.isTouchDown(0));
		assertTrue(render.isTouch(0));
		host.touch(MotionEvent.ACTION_UP, 961 - 320 + 168, 540 - 568);
		assertTrue(render.isTouchUp(0));
		assertEquals(100, render.getTouchUpPosX(0));

		// A D-pad key shows as a single-press bit after buttonProc, and its release as a single-up
		// bit after the next call; volume keys set no bit.
		render.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		render.buttonProc();
		assertEquals(1 << RenderOgl.KEY_UP, render.getDigitalSingleButton());
		render.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		render.buttonProc();
		assertEquals(1 << RenderOgl.KEY_UP, render.getDigitalSingleUpButton());
		render.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, render.getDigitalButton());

		// a checked Back is the game's, and the activity goes on
		render.SetBackButtonCheck(true);
		host.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(render.IsBackButtonPressed());
		assertFalse(host.controller.get().isFinishing());
	}

	@Test
	public void ninePatchFramesKeepCornersAndStretchTheMiddle() {
		NinePatchSprite frame = new NinePatchSprite();
		frame.SetManager(host.manager);
		frame.SetBaseSize(16, 16);
		frame.SetDispFlag(0);
		frame.SetSize(100, 60);
		frame.SetPosition(10, 20);
		frame.SetTexturePosition(0, 0);
		Sprite[] cells = host.field(frame, "m_Sprites");
		// With 16-texel cells, a 100 by 60 frame at (10, 20) puts the top-left corner at 10 - 50 =
		// -40, 20 - 30 = -10 and the bottom-right at 10 + 50 - 16 = 44, 20 + 30 - 16 = 34. The
		// middle cell starts at -40 + 16 = -24 and stretches by (100 - 32) / 16 = 4.25 and (60 -
		// 32) / 16 = 1.75.
		assertEquals(-40, cells[0].GetPositionX(), 0);
		assertEquals(-10, cells[0].GetPositionY(), 0);
		assertEquals(-24, cells[4].GetPositionX(), 0);
		assertEquals(4.25f, cells[4].GetScaleX(), 0);
		assertEquals(1.75f, cells[4].GetScaleY(), 0);
		assertEquals(44, cells[8].GetPositionX(), 0);
		assertEquals(34, cells[8].GetPositionY(), 0);
		assertEquals(17, cells[4].GetTexturePositionU());
		// The frame spans x from -40 to 60, so 59 hits and 61 misses.
		assertTrue(ButtonSprite.HitCheck(frame, 59, 49, 1, 1));
		assertFalse(ButtonSprite.HitCheck(frame, 61, 20, 1, 1));
		// Moving the frame moves every cell: x 0 puts the corners at -50 and 34.
		frame.SetPositionX(0);
		assertEquals(-50, cells[0].GetPositionX(), 0);
		assertEquals(34, cells[8].GetPositionX(), 0);

		// A size of 21 is asserted to give width 20 and a middle scale of 0.
		frame.SetSize(21, 21);
		assertEquals(20, frame.GetWidth());
		assertEquals(0, cells[4].GetScaleX(), 0);

		frame.Release();
		assertFalse(drawn().contains(cells[0]));
	}

	/**
	 * Builds a map image with the width at 0x08 and the height at 0x0C. 0x12 is the layer count
	 * and 0x13 the bits per chip, which the three-layer case below sets to 3 and 16. Chips follow
	 * from 0x14 in row order.
	 */
	private static byte[] map(int width, int height, byte... chips) {
		byte[] map = new byte[0x14 + chips.length];
		TileSprite.SetInt(map, 0x08, width);
		TileSprite.SetInt(map, 0x0C, height);
		map[0x10] = 32;
		map[0x11] = 32;
		map[0x12] = 1;
		map[0x13] = 8;
		System.arraycopy(chips, 0, map, 0x14, chips.length);
		return map;
	}

	@Test
	public void tileMapsShowTheVisibleChips() {
		TileSprite tiles = new TileSprite();
		tiles.SetManager(host.manager);
		tiles.Init(map(4, 3, (byte) 0x00, (byte) 0x01, (byte) 0x12, (byte) 0xFF, (byte) 3, (byte) 4, (byte) 5,
				(byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10), 64, 64, 10);
		tiles.SetTexturePage(2);
		tiles.SetPosition(5, 0);
		tiles.SetMapPosition(40, 0);

		// Chip 0x12 sits at column 2 of row 0; its low digit picks texture column 2 and its high
		// digit row 1, at 32 texels each: u 64, v 32.
		Sprite chip = tiles.GetMapSprite(2, 0, 0);
		assertEquals(64, chip.GetTexturePositionU());
		assertEquals(32, chip.GetTexturePositionV());
		assertEquals(-13, chip.GetPositionX(), 0);
		assertEquals(-32, chip.GetMiddlePositionX());
		// Chips 0x00 and 0xFF get no sprite.
		assertNull(tiles.GetMapSprite(3, 0, 0));
		assertNull(tiles.GetMapSprite(0, 0, 0));
		// Row 1, column 2 is chip byte 4 + 2 = 6, which holds 5; a column past the width reads as
		// 0xFF.
		assertEquals(5, tiles.GetMapChipNo(2, 1, 0));
		assertEquals(0xFF, tiles.GetMapChipNo(4, 0, 0));

		// After a chip change, ForceUpdate then Update rebuild the sprites: 0x23 gives u 3 * 32 =
		// 96.
		tiles.SetMapChipNo(2, 0, 0, 0x23, 0);
		tiles.ForceUpdate();
		tiles.Update();
		assertEquals(96, chip.GetTexturePositionU());

		// With 0 as the last argument, the 2 by 1 and 1 by 1 maps are joined side by side: width
		// 3, chips 1 2 3.
		byte[] wide = TileSprite.CombineMapData(map(2, 1, (byte) 1, (byte) 2), map(1, 1, (byte) 3), 0);
		assertEquals(3, TileSprite.GetMapSizeX(wide));
		assertArrayEquals(new byte[] { 1, 2, 3 }, java.util.Arrays.copyOfRange(wide, 0x14, 0x17));
		tiles.Release();

		// three layers of 16-bit chips: 0x0304 and the invalid 0xFFFF, then 1 1, then 2 2
		byte[] layers = map(2, 1, (byte) 0x04, (byte) 0x03, (byte) 0xFF, (byte) 0xFF, (byte) 1, (byte) 0, (byte) 1,
				(byte) 0, (byte) 2, (byte) 0, (byte) 2, (byte) 0);
		layers[0x12] = 3;
		layers[0x13] = 16;
		tiles.Init(layers, 32, 32, 10);
		tiles.SetMapPosition(0, 0);
		// With 16-bit chips the low byte picks the column and the high byte the row: 0x0304 gives
		// u 4 * 32 and v 3 * 32.
		assertEquals(4 * 32, tiles.GetMapSprite(0, 0, 0).GetTexturePositionU());
		assertEquals(3 * 32, tiles.GetMapSprite(0, 0, 0).GetTexturePositionV());
		assertNull(tiles.GetMapSprite(1, 0, 0));
		// Each layer sits 10 above the one below, the step given to Init: base 100 gives 110 and
		// 120.
		tiles.SetPriority(100);
		assertEquals(110, tiles.GetMapSprite(0, 0, 1).GetPriority());
		assertEquals(120, tiles.GetMapSprite(0, 0, 2).GetPriority());
		tiles.Release();
	}

	@Test
	public void animationsInterpolateKeysAndFinish() {
		SpriteAnimation animation = new SpriteAnimation(host.manager);
		Sprite sprite = sprite(0, 0, 10, 10);
		Sprite[] sprites = { sprite };
		animation.Move(1, sprites, new float[] { 0, 0.3f }, new float[] { 0, 0, 100, 50 }, new int[] { 0, 0 }, 0);
		// The animation is removed once its last key is reached, so a null FindAnimation marks the
		// end.
		host.waitFor("the move", () -> animation.FindAnimation(1) == null);
		assertEquals(100, sprite.GetPositionX(), 0);
		assertEquals(50, sprite.GetPositionY(), 0);

		animation.SetHaltFlag(1);
		animation.MoveX(2, sprites, new float[] { 0, 1, 2 }, new float[] { 0, 10, 30 },
				new int[] { 0, SpriteAnimation.Animtype_Linear, SpriteAnimation.Animtype_Hermite | 12 }, 1);
		SpriteAnimation.AnimationBase move = animation.FindAnimation(2);
		// Keys at times 0, 1 and 2 hold values 0, 10 and 30 with a loop count of 1. Run(0.5)
		// reaches 5 on the linear first segment, and a further 1.0 reaches time 1.5, halfway from
		// 10 to 30, giving 20.
		move.Run(0.5f);
		assertEquals(5, sprite.GetPositionX(), 0.001f);
		move.Run(1.0f);
		assertEquals(20, sprite.GetPositionX(), 0.001f);
		// While paused, Run leaves the time at 1.5. After unpausing, 1.5 + 0.75 = 2.25 passes the
		// last key at 2 and wraps to 0.25, using up the loop count.
		move.SetPauseFlag(2, true);
		move.Run(0.25f);
		assertEquals(1.5f, move.m_NowTime, 0);
		move.SetPauseFlag(2, false);
		move.Run(0.75f);
		assertEquals(0.25f, move.m_NowTime, 0.001f);
		assertEquals(0, move.m_Loop);

		// Stop removes the animation at once.
		animation.Stop(2);
		assertNull(animation.FindAnimation(2));
		animation.Release();
	}

	@Test
	public void buttonGroupsPressReleaseAndDisable() {
		host.controller.pause();
		Sprite first = sprite(0, 0, 100, 50);
		Sprite second = sprite(0, 100, 100, 50);
		ButtonSprite buttons = new ButtonSprite();
		buttons.SetManager(host.manager);
		buttons.Alloc(2);
		// Button 0 has texture positions (0, 0), (100, 0) and (200, 0), and a press shows the
		// second; button 1 gets two pairs and is then disabled.
		buttons.Set(0, first, 0, 0, 100, 0, 200, 0);
		buttons.Set(1, second, 0, 50, 100, 50);
		buttons.SetEnable(1, false);

		host.touch(MotionEvent.ACTION_DOWN, 10, 10);
		// Run returns -1 while the button is held and the button's index on a release inside it.
		assertEquals(-1, buttons.Run());
		assertTrue(buttons.IsPushingButton());
		assertEquals(100, first.GetTexturePositionU());
		assertEquals(0, second.GetTexturePositionU());
		host.touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(0, buttons.Run());
		assertEquals(0, first.GetTexturePositionU());
		// buttonProc moves the touch state on, so the next press is seen fresh.
		host.render.buttonProc();

		buttons.ResetResult();
		host.touch(MotionEvent.ACTION_DOWN, 10, 10);
		buttons.Run();
		// Released outside the button, the press yields no result.
		host.touch(MotionEvent.ACTION_UP, 10, 300);
		assertEquals(-1, buttons.Run());
		host.render.buttonProc();

		// The disabled button at y 100 neither shows as pushed nor returns its index.
		host.touch(MotionEvent.ACTION_DOWN, 10, 100);
		assertEquals(-1, buttons.Run());
		assertFalse(buttons.IsPushingButton());
		host.touch(MotionEvent.ACTION_UP, 10, 100);
		assertEquals(-1, buttons.Run());
	}

	@Test
	public void fadersFadeToTheirColour() {
		FaderSprite fader = new FaderSprite(host.manager);
		Sprite screen = host.field(fader, "m_Fade");
		// Fade colour 0xFF8000 ends at full alpha as 0xFFFF8000; a fade-in of time 0 still
		// completes through the frame loop and leaves alpha 0.
		fader.SetFadeColor(0xFF8000);
		fader.FadeOut(0.3f);
		assertTrue(fader.IsFade());
		host.waitFor("the fade out", () -> !fader.IsFade());
		assertEquals(0xFFFF8000, screen.GetColor());
		fader.FadeIn(0);
		host.waitFor("the fade in", () -> !fader.IsFade());
		assertEquals(0, screen.GetColor() >>> 24);
		fader.Release();
		assertFalse(drawn().contains(screen));
	}
}
