package jp.ne.belvalor.library;

import android.graphics.PointF;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Text drawing class
 */
public class TextManager 
{
	private class FntData {
		public int x, y, w, h;
		public int ofsx, ofsy;
		public int xadvance;
	}
	private HashMap<Character, FntData> m_FontData = new HashMap<Character, FntData>();
	private int m_FontSize;
	
	// 行頭禁則文字
	public static String Kinsoku = 
			// 拗音
			"ァィゥェォッャュョヮヵヶぁぃぅぇぉっゃゅょゎ" +
			// 句読点・記号
			"、。」｝）』】・…：；～ー－！？";
	
	// 禁則文字ですか
	private boolean IsNotKinsoku(char ch)
	{
		// True when ch may start a line: newline, space, or any character outside Kinsoku.
		return ch == '\n' || ch == ' ' || Kinsoku.indexOf(ch) < 0;
	}
	
	public boolean LoadFnt(byte data[])
	{
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// DataInputStream reads big-endian, so the header is compared as read, while the block
			// fields below are little-endian and go through reverseBytes.
			int header = in.readInt();
			if (header == 1112360451) {	// "BMF" + バージョン3
				// Cleared before parsing, so a later read failure leaves only the glyphs read so
				// far.
				m_FontData.clear();

				for(;;) {
					int block_type = in.read();
					// Reading stops at block type 0 or 5, or where the stream ends between blocks,
					// as a font without kerning pairs does; a read past the end inside a block
					// throws and returns false.
					if (block_type <= 0) return true;
					int block_size = Integer.reverseBytes(in.readInt());

					switch(block_type) {
					case 1:
						m_FontSize = Math.abs(Short.reverseBytes(in.readShort()));
						// Only the leading 2-byte size is read from block 1; the rest of it is
						// skipped.
						in.skipBytes(block_size - 2);
						break;
					case 4:
						// 1文字20バイト
						for (int p = 0; p < block_size / 20; ++p) {
							char c = (char) Integer.reverseBytes(in.readInt());
							FntData fnt = new FntData();
							// The reversed shorts are signed, so values above 32767 come back
							// negative.
							fnt.x = Short.reverseBytes(in.readShort());
							fnt.y = Short.reverseBytes(in.readShort());
							fnt.w = Short.reverseBytes(in.readShort());
							fnt.h = Short.reverseBytes(in.readShort());
							fnt.ofsx = Short.reverseBytes(in.readShort());
							fnt.ofsy = Short.reverseBytes(in.readShort());
							fnt.xadvance = Short.reverseBytes(in.readShort());
							m_FontData.put(c, fnt);
							in.skipBytes(2);
						}
						break;
					case 5:
						return true;
					default:
						in.skipBytes(block_size);
						break;
					}
				}
			}
		}catch(IOException e) {
			;
		}

		// Reached only on a header mismatch or a read error; a header mismatch leaves the old
		// glyphs in place.
		return false;
	}
	
	public boolean LoadFnt(String data)
	{
		final int NONE = 0;
		final int INFO = 1;
		final int DATA = 2;
		
		// Previous glyphs are dropped, and a later line with the same id replaces an earlier one.
		m_FontData.clear();
		String lines[] = data.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int mode;
			if (line.startsWith("info")) {
				mode = INFO;
			}else if (line.startsWith("chars")) {
				mode = NONE;
			}else if (line.startsWith("char")) {
				mode = DATA;
			}else{
				mode = NONE;
			}
			
			String params[] = line.split(" ");
			if (mode == INFO) {
				for (int j = 0; j < params.length; j++) {
					if (params[j].startsWith("size=")) {
						// Integer.valueOf throws NumberFormatException on a malformed number, and
						// nothing here catches it. A negative size (matching the character height)
						// gives its magnitude.
						m_FontSize = Math.abs(Integer.valueOf(params[j].substring(5)).intValue());
					}
				}
			}else if (mode == DATA) {
				char id = 0;
				int x = 0;
				int y = 0;
				int w = 0;
				int h = 0;
				int ofsx = 0;
				int ofsy = 0;
				int xadv = 0;

				for (int j = 0; j < params.length; j++) {
					if (params[j].startsWith("id=")) {
						id = (char)Integer.valueOf(params[j].substring(3)).intValue();
					}else if (params[j].startsWith("x=")) {
						x = (char)Integer.valueOf(params[j].substring(2)).intValue();
					}else if (params[j].startsWith("y=")) {
						y = (char)Integer.valueOf(params[j].substring(2)).intValue();
					}else if (params[j].startsWith("width=")) {
						w = (char)Integer.valueOf(params[j].substring(6)).intValue();
					}else if (params[j].startsWith("height=")) {
						h = (char)Integer.valueOf(params[j].substring(7)).intValue();
					}else if (params[j].startsWith("xoffset=")) {
						ofsx = Integer.valueOf(params[j].substring(8)).intValue();
					}else if (params[j].startsWith("yoffset=")) {
						ofsy = Integer.valueOf(params[j].substring(8)).intValue();
					}else if (params[j].startsWith("xadvance=")) {
						xadv = (char)Integer.valueOf(params[j].substring(9)).intValue();
					}
				}
				// Lines without a non-zero id are skipped.
				if (id != 0) {
					FntData fnt = new FntData();
					fnt.x = x;
					fnt.y = y;
					fnt.w = w;
					fnt.h = h;
					fnt.ofsx = ofsx;
					fnt.ofsy = ofsy;
					fnt.xadvance = xadv;
					m_FontData.put(id, fnt);
				}
			}
		}
		
		return true;
	}
	
	public int GetFontSize()
	{
		return m_FontSize;
	}
	
	// ここからはSpriteの便利クラス
	private int m_TexturePage;
	public void SetTexturePage(int page)
	{
		m_TexturePage = page;
	}
	
	/**
	 * テキストをセットします。
	 * @param sprt 設定する配列（nullで自動的に確保）
	 * @param text 文字列
	 * @param scalex 拡大率x
	 * @param scaley 拡大率y
	 * @param lineSpace 行間の倍率
	 * @param fixPitch trueならピッチを固定値にします。
	 * @param maxWidth 複数行にするための幅（ピクセル単位、0なら折り返さない）
	 * @param size 実際のサイズを返します(nullなら返さない)
	 */
	public Sprite[] SetSprite(Sprite sprt[], String text, float scalex, float scaley, float lineSpace, boolean fixPitch, int maxWidth, PointF size)
	{
		int len = text.length();

		int sprtLen = 0;
		// A given array limits the layout to its length; characters past it are not laid out.
		if (sprt == null) {
			sprt = new Sprite[len];
			sprtLen = len;
		}else{
			sprtLen = sprt.length;
		}
		
		float posx = 0, posy = 0;
		// e.g. font size 20, scaley 1 and lineSpace 1.5 give 30 pixels per line.
		float lineheight = m_FontSize * scaley * lineSpace;

		if (size != null) {
			size.x = 0;
		}
		for (int i = 0; i < len && i < sprtLen; i++) {
			if (sprt[i] == null) {
				sprt[i] = new Sprite();
			}
			char ch = text.charAt(i);
			if (ch == '\n') {
				if (size != null)
					size.x = size.x < posx ? posx : size.x;
				posx = 0;
				posy += lineheight;
				SetSprite(sprt[i], ' ');
			}else{
				int xadvance;
				xadvance = SetSprite(sprt[i], ch);

				if (fixPitch) {
					// Fixed pitch gives characters below 0x80 half the font size, e.g. 12 against
					// 24.
					if (ch < 0x80) {
						xadvance = m_FontSize >> 1;
					}else{
						xadvance = m_FontSize;
					}
				}
				
				float width = xadvance * scalex;
				
				// maxWidthに達する場合は禁則処理
				if (maxWidth != 0 && posx + width > maxWidth) {
					// If the character may not start a line, walk back to the nearest one that may
					// and start the new line there. Setting i = j lays out the following
					// characters again. The walk stops at the line's start, where a new line would
					// gain nothing; if none is found, only the current character moves down.
					if (!IsNotKinsoku(ch)) {
						for (int j = i - 1; j >= 0 && sprt[j].GetPositionX() > 0; j--) {
							ch = text.charAt(j);
							if (IsNotKinsoku(ch)) {
								posx = sprt[j].GetPositionX();
								if (fixPitch) {
									if (ch < 0x80) {
										xadvance = m_FontSize >> 1;
									}else{
										xadvance = m_FontSize;
									}
								}else{
									// 0 for a glyph the font lacks, as on the way forward.
									xadvance = SetSprite(sprt[j], ch);
								}
								width = xadvance * scalex;
								i = j;
								break;
							}
						}
					}

					if (size != null)
						size.x = size.x < posx ? posx : size.x;
					posx = 0;
					posy += lineheight;
				}

				// An unknown glyph stays hidden, even in a sprite that showed another before.
				if (m_FontData.containsKey(ch)) sprt[i].SetDispFlag(0);
				sprt[i].SetPosition(posx, posy);
				sprt[i].SetScale(scalex, scaley);
				sprt[i].SetTexturePage(m_TexturePage);
				
				posx += width;
			}
		}
		if (size != null) {
			size.x = size.x < posx ? posx : size.x;
			// Height counts the last line even when it is empty, e.g. one newline at 30 pixels per
			// line gives 60.
			size.y = posy + lineheight;
		}
		return sprt;
	}

	/**
	 * 文字をセットします。戻り値は文字の送り幅(xadvance)で、未登録の文字は0です。
	 */
	public int SetSprite(Sprite sprt, char c)
	{
		int xadvance;
		
		FntData d = m_FontData.get(c);
		if (d == null) {
			sprt.SetDispFlag(1);
			xadvance = 0;
		}else{
			// Glyph rectangles are inset one pixel per side, e.g. x 10 and w 12 become 11 and 10.
			sprt.SetTexturePosition(d.x + 1, d.y + 1);
			sprt.SetWH(d.w - 2, d.h - 2);						//  ピクセルのずれを元に戻す
			sprt.SetOffset(d.ofsx - 1, d.ofsy - 1);
			xadvance = d.xadvance;
		}
		
		return xadvance;
	}
}
