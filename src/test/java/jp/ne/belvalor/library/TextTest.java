package jp.ne.belvalor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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

	private static final String FNT = "info face=\"test\" size=20\nchars count=3\n"
			+ "char id=65 x=0 y=0 width=12 height=22 xoffset=1 yoffset=2 xadvance=10\n"
			+ "char id=66 x=12 y=0 width=12 height=22 xoffset=0 yoffset=0 xadvance=10\n"
			+ "char id=12290 x=24 y=0 width=12 height=22 xoffset=0 yoffset=0 xadvance=10\n";

	/** The same glyphs as FNT in the binary format, version 3. */
	private static byte[] binaryFont() {
		ByteBuffer info = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 20);
		ByteBuffer chars = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		int[][] glyphs = { { 65, 0, 1, 2 }, { 66, 12, 0, 0 }, { 12290, 24, 0, 0 } };
		for (int[] g : glyphs) {
			chars.putInt(g[0]).putShort((short) g[1]).putShort((short) 0).putShort((short) 12).putShort((short) 22)
					.putShort((short) g[2]).putShort((short) g[3]).putShort((short) 10).putShort((short) 0);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 'B', 'M', 'F', 3, 1, 4, 0, 0, 0 });
		out.writeBytes(info.array());
		out.writeBytes(new byte[] { 4, 60, 0, 0, 0 });
		out.writeBytes(chars.array());
		out.write(0);
		return out.toByteArray();
	}

	@Test
	public void bothFontFormatsLayOutLinesWithKinsoku() {
		for (int format = 0; format < 2; format++) {
			TextManager text = new TextManager();
			assertTrue(format == 0 ? text.LoadFnt(FNT) : text.LoadFnt(binaryFont()));
			assertEquals(20, text.GetFontSize());

			PointF size = new PointF();
			Sprite[] line = text.SetSprite(null, "AZB", 1, 1, 1, false, 0, size);
			assertEquals(1, line[0].GetTexturePositionU());
			assertEquals(10, line[0].GetWidth());
			assertEquals(1, line[1].Calculation());
			assertEquals(10, line[2].GetPositionX(), 0);
			assertEquals(20, size.x, 0);

			// "。" may not start a line, so "B" goes down with it
			Sprite[] lines = text.SetSprite(null, "AAB\u3002", 1, 1, 1.5f, false, 35, size);
			assertEquals(0, lines[2].GetPositionX(), 0);
			assertEquals(30, lines[2].GetPositionY(), 0);
			assertEquals(10, lines[3].GetPositionX(), 0);
			assertEquals(30, lines[3].GetPositionY(), 0);
			assertEquals(60, size.y, 0);
		}
	}

	@Test
	public void textSpritesAlignAndKeepTheirShadow() {
		TextManager fonts = new TextManager();
		fonts.LoadFnt(FNT);
		TextSprite.SetManager(host.manager, fonts);
		TextSprite text = new TextSprite("AB", 50, 100, 200, TextSprite.Align_MiddleCenter, 1, 1, 0xFFFFFFFF, 0, false);
		assertEquals(90, text.GetSprite()[0].GetPositionX(), 0);
		assertEquals(190, text.GetSprite()[0].GetPositionY(), 0);

		text.ShadowEnable(2, 3, 0xFF000000);
		text.SetText("AB");
		Sprite[] shadows = host.field(text, "m_ShadowSprites");
		text.SetAlignment(TextSprite.Align_BottomRight);
		text.SetPosition(0, 0);
		assertEquals(-20, text.GetSprite()[0].GetPositionX(), 0);
		assertEquals(-20, text.GetSprite()[0].GetPositionY(), 0);
		assertEquals(-18, shadows[0].GetPositionX(), 0);
		assertEquals(-17, shadows[0].GetPositionY(), 0);
		assertEquals(49, shadows[1].GetPriority());
		text.Release();
	}
}
