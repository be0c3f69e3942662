/*
 * Tests TextManager's glyph layout and TextSprite's alignment and drop shadow. The layout test
 * runs once for the text .fnt string and once for an equal binary .fnt built by binaryFont.
 * SetSprite reuses the sprite array it is given, or makes one when given null, and places one
 * sprite per character. It writes the overall width and height into the PointF when one is passed.
 * TextSprite takes its manager and font through the static SetManager, which the test calls before
 * making one.
 */
package jp.ne.belvalor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.belvalor.Calculator.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
	private final AppHost host = new AppHost();

	@After
	public void close() {
		host.close();
	}

	/** A text .fnt as BMFont writes it. */
	private static final String FNT = "info face=\"test\" size=20 bold=0 italic=0 charset=\"\" unicode=1 stretchH=100"
			+ " smooth=1 aa=1 padding=0,0,0,0 spacing=1,1 outline=0\r\n"
			+ "common lineHeight=22 base=18 scaleW=64 scaleH=32 pages=1 packed=0 alphaChnl=1 redChnl=0 greenChnl=0 blueChnl=0\r\n"
			+ "page id=0 file=\"test_0.png\"\r\nchars count=3\r\n"
			+ "char id=65    x=0     y=0     width=12    height=22    xoffset=1     yoffset=2     xadvance=10    page=0  chnl=15\r\n"
			+ "char id=66    x=12    y=0     width=12    height=22    xoffset=-2    yoffset=0     xadvance=10    page=0  chnl=15\r\n"
			+ "char id=12290 x=24    y=0     width=12    height=22    xoffset=0     yoffset=0     xadvance=10    page=0  chnl=15\r\n";

	/** The same font as BMFont's binary .fnt (version 3): info, common, pages and chars, no kerning pairs. */
	private static byte[] binaryFont(int size) {
		// Each block is a type byte and a little-endian int length: info 19, common 15, pages 11
		// for the name and its terminator, chars 60 for three 20-byte records. That is 129 bytes
		// in all, and the final copy trims the 160-byte buffer to them.
		ByteBuffer font = ByteBuffer.allocate(160).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] { 'B', 'M', 'F', 3 });
		font.put((byte) 1).putInt(19).putShort((short) size).put((byte) 3).put((byte) 0).putShort((short) 100)
				.put(new byte[] { 1, 0, 0, 0, 0, 1, 1, 0 }).put("test\0".getBytes());
		font.put((byte) 2).putInt(15).putShort((short) 22).putShort((short) 18).putShort((short) 64).putShort((short) 32)
				.putShort((short) 1).put(new byte[] { 0, 1, 0, 0, 0 });
		font.put((byte) 3).putInt(11).put("test_0.png\0".getBytes());
		font.put((byte) 4).putInt(60);
		// Each row is id, x, xoffset and yoffset; the other fields match FNT: y 0, 12 by 22,
		// xadvance 10, page 0, channel 15.
		int[][] glyphs = { { 65, 0, 1, 2 }, { 66, 12, -2, 0 }, { 12290, 24, 0, 0 } };
		for (int[] g : glyphs) {
			font.putInt(g[0]).putShort((short) g[1]).putShort((short) 0).putShort((short) 12).putShort((short) 22)
					.putShort((short) g[2]).putShort((short) g[3]).putShort((short) 10).put((byte) 0).put((byte) 15);
		}
		return Arrays.copyOf(font.array(), font.position());
	}

	@Test
	public void bothFontFormatsLayOutLinesWithKinsoku() {
		for (int format = 0; format < 2; format++) {
			TextManager text = new TextManager();
			assertTrue(format == 0 ? text.LoadFnt(FNT) : text.LoadFnt(binaryFont(20)));
			assertEquals(20, text.GetFontSize());

			PointF size = new PointF();
			Sprite[] line = text.SetSprite(null, "AZB", 1, 1, 1, false, 0, size);
			// A starts at u 1 and is 10 wide. The unknown Z gets a hidden sprite and no advance,
			// so B follows A at x 10, and two advances of 10 make the width 20.
			assertEquals(1, line[0].GetTexturePositionU());
			assertEquals(10, line[0].GetWidth());
			assertEquals(1, line[1].Calculation());
			assertEquals(10, line[2].GetPositionX(), 0);
			assertEquals(-3, line[2].m_ofsx, 0);
			assertEquals(20, size.x, 0);

			// the unknown "Z" hides the sprite that showed "A"; "B" shows in the one that hid "Z"
			text.SetSprite(line, "ZBA", 1, 1, 1, false, 0, null);
			assertEquals(1, line[0].Calculation());
			assertEquals(0, line[1].Calculation());

			// "。" may not start a line, so "B" goes down with it
			Sprite[] lines = text.SetSprite(null, "AAB\u3002", 1, 1, 1.5f, false, 35, size);
			// At width 35, "AAB" fills 30 and "。" would end at 40, so it wraps and takes B along.
			// B lands at (0, 30) and "。" at (10, 30), 30 being 20 times the 1.5 spacing. The
			// height 60 covers two such lines.
			assertEquals(0, lines[2].GetPositionX(), 0);
			assertEquals(30, lines[2].GetPositionY(), 0);
			assertEquals(10, lines[3].GetPositionX(), 0);
			assertEquals(30, lines[3].GetPositionY(), 0);
			assertEquals(60, size.y, 0);

			// a line start is never walked back to, and a walk back onto an unknown glyph moves it down
			lines = text.SetSprite(lines, "A\u3002\u3002", 1, 1, 1, false, 25, null);
			// For "A。。" at width 25 the walk back stops before the line's first character, so the
			// second "。" drops alone to y 20. For "AZ。" at width 15 the walk back reaches Z, which
			// drops with "。": both at y 20, "。" at x 0.
			assertEquals(20, lines[2].GetPositionY(), 0);
			lines = text.SetSprite(null, "AZ\u3002", 1, 1, 1, false, 15, null);
			assertEquals(20, lines[1].GetPositionY(), 0);
			assertEquals(0, lines[2].GetPositionX(), 0);
			assertEquals(20, lines[2].GetPositionY(), 0);

			// BMFont writes the size negative when it matches the character height
			assertTrue(format == 0 ? text.LoadFnt(FNT.replace("size=20", "size=-20")) : text.LoadFnt(binaryFont(-20)));
			// The negative size reads back as 20 in both formats.
			assertEquals(20, text.GetFontSize());
		}
	}

	@Test
	public void textSpritesAlignAndKeepTheirShadow() {
		TextManager fonts = new TextManager();
		fonts.LoadFnt(FNT);
		TextSprite.SetManager(host.manager, fonts);
		// Priority 50 at (100, 200), centred: the 20 by 20 text "AB" starts at 100 - 10 = 90 and
		// 200 - 10 = 190.
		TextSprite text = new TextSprite("AB", 50, 100, 200, TextSprite.Align_MiddleCenter, 1, 1, 0xFFFFFFFF, 0, false);
		assertEquals(90, text.GetSprite()[0].GetPositionX(), 0);
		assertEquals(190, text.GetSprite()[0].GetPositionY(), 0);

		text.ShadowEnable(2, 3, 0xFF000000);
		text.SetText("AB");
		// The shadow, offset (2, 3) in black, is enabled before the text is set again, and its
		// sprites are read afterwards.
		Sprite[] shadows = host.field(text, "m_ShadowSprites");
		text.SetAlignment(TextSprite.Align_BottomRight);
		text.SetPosition(0, 0);
		// Bottom-right at (0, 0) puts the text at -20, -20 and its shadow at -18, -17, one
		// priority below the text.
		assertEquals(-20, text.GetSprite()[0].GetPositionX(), 0);
		assertEquals(-20, text.GetSprite()[0].GetPositionY(), 0);
		assertEquals(-18, shadows[0].GetPositionX(), 0);
		assertEquals(-17, shadows[0].GetPositionY(), 0);
		assertEquals(49, shadows[1].GetPriority());

		text.SetParams(10, 30, 40, TextSprite.Align_BottomRight, 0xFF00FF00);
		// SetParams gives priority 10 and position (30, 40): bottom-right makes 30 - 20 = 10 and
		// 40 - 20 = 20, and the shadow follows at x 12 and priority 9.
		assertEquals(10, text.GetSprite()[0].GetPositionX(), 0);
		assertEquals(20, text.GetSprite()[0].GetPositionY(), 0);
		assertEquals(12, shadows[0].GetPositionX(), 0);
		assertEquals(10, text.GetSprite()[1].GetPriority());
		assertEquals(9, shadows[1].GetPriority());
		text.SetPriority(20);
		// A priority change carries to the shadow, and the colour given to SetParams stays when
		// the text is set again.
		assertEquals(19, shadows[1].GetPriority());
		text.SetText("AB");
		assertEquals(0xFF00FF00, text.GetSprite()[0].GetColor());
		text.Release();
	}
}
