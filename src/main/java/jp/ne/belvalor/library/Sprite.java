/*
 * Holds the state of one textured, tinted quad (position, size, pivot, texture rectangle, scale,
 * rotation, offset, colour and display bits) and draws it with OpenGL ES 1.0 in Paint. Setters
 * only store values; changes to size, pivot or texture raise the m_update_wh or m_update_tex flag.
 * Paint rebuilds the vertex and texture-coordinate buffers only while those flags are set. The
 * static array helpers apply one setter to every element and treat a null array as empty.
 */
package jp.ne.belvalor.library;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends DrawElement {

	protected int m_imgSlot; 			// テクスチャ
	protected float m_x; 				// 表示位置X (絶対座標)
	protected float m_y; 				// 表示位置Y (絶対座標)
	protected short m_w; 				// 幅
	protected short m_h; 				// 高さ
	protected short m_u; 				// テクスチャ座標X
	protected short m_v; 				// テクスチャ座標Y
	protected short m_mx; 				// 中心座標X (画像座標からの座標)
	protected short m_my; 				// 中心座標Y (画像座標からの座標)

	protected float m_ofsx; 			// オフセットX
	protected float m_ofsy; 			// オフセットY
	protected float m_scalex; 			// 拡大率X
	protected float m_scaley; 			// 拡大率Y
	protected float m_rotate; 			// 回転
	protected float m_colorR; 			// RGBAのR
	protected float m_colorG; 			// RGBAのG
	protected float m_colorB; 			// RGBAのB
	protected float m_colorA; 			// RGBAのA
	protected short m_disp; 			// 表示非表示
	protected boolean m_update_wh;	 			// 幅高さの更新フラグ
	protected boolean m_update_tex; 			// テクスチャ座標の更新フラグ

	/**
	 * Shared scratch arrays for all sprites: Paint overwrites them and then puts their values into
	 * the calling sprite's own buffers, so their initial numbers only seed the buffers built in
	 * the constructor.
	 */
	private static float[] vertices = { -100, -100, 0.0f, // 左下:0
			100, -100, 0.0f, // 右下:1
			-100, 100, 0.0f, // 左上:2
			100, 100, 0.0f, // 右上:3
	};

	private static float[] textures = { 1.0f, 0.0f, // 右上:3
			0.0f, 0.0f, // 左上:2
			1.0f, 1.0f, // 右下:1
			0.0f, 1.0f, // 左下:0
	};

	private static short[] indices = { 0, 1, 2, 3 };

	protected ShortBuffer m_IndexBuffer;
	protected FloatBuffer m_TextureBuffer;
	protected FloatBuffer m_VertexBuffer;

	public Sprite() {
		m_IndexBuffer = IApliManager.makeShortBuffer(indices);
		m_VertexBuffer = IApliManager.makeFloatBuffer(vertices);
		m_TextureBuffer = IApliManager.makeFloatBuffer(textures);
		// Both update flags end up true, so the first Paint builds this sprite's vertex and
		// texture data.
		_clear();
	}

	protected void _clear() {
		m_imgSlot = -1;
		m_x = m_y = 0;
		m_w = m_h = m_u = m_v = m_mx = m_my = 0;
		m_ofsx = m_ofsy = 0;
		m_scalex = m_scaley = 1;
		m_colorR = m_colorG = m_colorB = m_colorA = 1;
		m_disp = 1;
		m_update_wh = m_update_tex = true;
	}

	public void SetDispFlag(int flag) {
		// Only the low 8 bits are replaced; m_disp is a short, so bits 8 to 15 are kept.
		m_disp &= ~0xff;
		m_disp |= (flag & 0xff);
	}

	public static void SetDispFlag(Sprite[] elems, int flag) {
		int nNum = 0;
		if (elems != null)
			nNum = elems.length;
		for (int i = 0; i < nNum; i++) {
			elems[i].SetDispFlag(flag);
		}
	}

	public void SetDispFlag(int bit, boolean flag) {
		// Bits 8 and above are ignored. Note the inversion: flag true clears the bit and false
		// sets it.
		if (bit < 8) {
			if (flag)
				m_disp &= ~(1 << bit);
			else
				m_disp |= (1 << bit);
		}
	}

	public static void SetDispFlag(Sprite[] elems, int bit, boolean flag) {
		int nNum = 0;
		if (elems != null)
			nNum = elems.length;
		for (int i = 0; i < nNum; i++) {
			elems[i].SetDispFlag(bit, flag);
		}
	}

	public int GetDispFlag() {
		return m_disp;
	}

	/**
	 * スプライトデータ設定
	 * 
	 * @param priority
	 *            優先度
	 * @param x
	 *            表示位置X 絶対座標
	 * @param y
	 *            表示位置Y 絶対座標
	 * @param w
	 *            表示領域の幅
	 * @param h
	 *            表示領域の高さ
	 * @param u
	 *            表示元テクスチャ座標X
	 * @param v
	 *            表示元テクスチャ座標Y
	 * @param col
	 *            色情報ARGB
	 */
	public void Set(int priority, float x, float y, int w, int h, int u, int v,
			int col) {
		// Each step delegates to its single setter, so Set raises the same update flags those
		// setters do.
		SetPriority(priority);
		SetPosition(x, y);
		SetWH(w, h);
		SetTexturePosition(u, v);
		SetColor(col);
	}

	public void SetTexturePage(int imgUnique) {
		m_imgSlot = imgUnique;
		m_update_tex = true;
	}

	/**
	 * テクスチャIDセット
	 * 
	 * @param elems
	 *            対象配列
	 * @param imgUnique
	 *            テクスチャID
	 */
	public static void SetTexturePage(Sprite[] elems, int imgUnique) {
		int nNum = 0;
		if (elems != null)
			nNum = elems.length;
		for (int i = 0; i < nNum; i++) {
			elems[i].SetTexturePage(imgUnique);
		}
	}

	public int GetTexturePage() {
		return m_imgSlot;
	}

	public void SetPosition(float posx, float posy) {
		m_x = posx;
		m_y = posy;
	}

	public void SetPositionX(float posx) {
		m_x = posx;
	}

	public void SetPositionY(float posy) {
		m_y = posy;
	}

	public void AddPosition(float posx, float posy) {
		m_x += posx;
		m_y += posy;
	}

	public float GetPositionX() {
		return m_x;
	}

	public float GetPositionY() {
		return m_y;
	}

	public void SetOffset(float ofsx, float ofsy) {
		m_ofsx = ofsx;
		m_ofsy = ofsy;
	}

	public void SetWH(int width, int height) {
		// The casts to short wrap values above 32767.
		m_w = (short) width;
		m_h = (short) height;
		m_update_wh = true;
	}

	public void SetWH() {
		// Reads the image held in the current texture slot, so call SetTexturePage first; when
		// there is no image, the size and flags stay as they were.
		MediaImageElement img = MediaImageElement.GetImageElement(m_imgSlot);
		if (img != null) {
			m_w = (short) img.GetWidth();
			m_h = (short) img.GetHeight();
			m_update_wh = true;
		}
	}

	public void SetWidth(int width) {
		m_w = (short) width;
		m_update_wh = true;
	}

	public void SetHeight(int height) {
		m_h = (short) height;
		m_update_wh = true;
	}

	public void AddWH(int width, int height) {
		m_w += width;
		m_h += height;
		m_update_wh = true;
	}

	public int GetWidth() {
		return m_w;
	}

	public int GetHeight() {
		return m_h;
	}

	public int GetSizeX() {
		// Truncates toward zero: width 10 at scale 1.5 gives 15, and at scale 0.99 gives 9.
		return (int) (m_w * m_scalex);
	}

	public int GetSizeY() {
		return (int) (m_h * m_scaley);
	}

	public void SetMiddlePosition(int mx, int my) {
		m_mx = (short) mx;
		m_my = (short) my;
		// The pivot moves the quad's corners, so the vertex data must be rebuilt.
		m_update_wh = true;
	}

	public int GetMiddlePositionX() {
		return m_mx;
	}

	public int GetMiddlePositionY() {
		return m_my;
	}

	public void SetTexturePositionU(int u) {
		m_u = (short) u;
		m_update_tex = true;
	}

	public void SetTexturePositionV(int v) {
		m_v = (short) v;
		m_update_tex = true;
	}

	public void SetTexturePosition(int u, int v) {
		m_u = (short) u;
		m_v = (short) v;
		m_update_tex = true;
	}

	public void AddTexturePosition(int u, int v) {
		m_u += u;
		m_v += v;
		m_update_tex = true;
	}

	public int GetTexturePositionU() {
		return m_u;
	}

	public int GetTexturePositionV() {
		return m_v;
	}

	public void SetScale(float sclx, float scly) {
		m_scalex = sclx;
		m_scaley = scly;
	}

	public static void SetScale(Sprite[] elems, float sclx, float scly) {
		int nNum = 0;
		if (elems != null)
			nNum = elems.length;
		for (int i = 0; i < nNum; i++) {
			elems[i].SetScale(sclx, scly);
		}
	}

	public void AddScale(float sclx, float scly) {
		m_scalex += sclx;
		m_scaley += scly;
	}

	public void MulScale(float sclx, float scly) {
		m_scalex *= sclx;
		m_scaley *= scly;
	}

	public void SetScaleX(float sclx) {
		m_scalex = sclx;
	}

	public void SetScaleY(float scly) {
		m_scaley = scly;
	}

	public float GetScaleX() {
		return m_scalex;
	}

	public float GetScaleY() {
		return m_scaley;
	}

	public void SetColor(int argb) {
		// Splits a packed ARGB int into 0..1 floats: 0x80FF0000 gives A = 128/255, about 0.5, R =
		// 1, and G = B = 0.
		m_colorA = ((argb >> 24) & 0xff) / 255.0f;
		m_colorR = ((argb >> 16) & 0xff) / 255.0f;
		m_colorG = ((argb >> 8) & 0xff) / 255.0f;
		m_colorB = (argb & 0xff) / 255.0f;
	}

	public static void SetColor(Sprite[] elems, int argb) {
		int nNum = 0;
		if (elems != null)
			nNum = elems.length;
		for (int i = 0; i < nNum; i++) {
			elems[i].SetColor(argb);
		}
	}

	public void AddColor(int argb) {
		m_colorA += ((argb >> 24) & 0xff) / 255.0f;
		m_colorR += ((argb >> 16) & 0xff) / 255.0f;
		m_colorG += ((argb >> 8) & 0xff) / 255.0f;
		m_colorB += (argb & 0xff) / 255.0f;
		// The sums can pass 1.0, so each channel is clamped back into 0..1. The other SetColor
		// overloads do not clamp.
		m_colorA = (m_colorA > 1.0f ? 1.0f : (m_colorA < 0 ? 0 : m_colorA));
		m_colorR = (m_colorR > 1.0f ? 1.0f : (m_colorR < 0 ? 0 : m_colorR));
		m_colorG = (m_colorG > 1.0f ? 1.0f : (m_colorG < 0 ? 0 : m_colorG));
		m_colorB = (m_colorB > 1.0f ? 1.0f : (m_colorB < 0 ? 0 : m_colorB));
	}

	public void SetColor(int a, int r, int g, int b) {
		m_colorA = (a & 0xff) / 255.0f;
		m_colorR = (r & 0xff) / 255.0f;
		m_colorG = (g & 0xff) / 255.0f;
		m_colorB = (b & 0xff) / 255.0f;
	}

	public void SetColor(int r, int g, int b) {
		m_colorR = (r & 0xff) / 255.0f;
		m_colorG = (g & 0xff) / 255.0f;
		m_colorB = (b & 0xff) / 255.0f;
	}

	public void SetColor(float a, float r, float g, float b) {
		m_colorA = a;
		m_colorR = r;
		m_colorG = g;
		m_colorB = b;
	}

	public void SetColor(float r, float g, float b) {
		m_colorR = r;
		m_colorG = g;
		m_colorB = b;
	}

	public static void SetColor(Sprite[] elems, int a, int r, int g, int b) {
		int nNum = 0;
		if (elems != null)
			nNum = elems.length;
		for (int i = 0; i < nNum; i++) {
			elems[i].SetColor(a, r, g, b);
		}
	}

	public int GetColor() {
		// Casting truncates each channel toward zero, and an alpha of 255 shifted left by 24 makes
		// the result negative.
		int a = (int) (m_colorA * 255);
		int r = (int) (m_colorR * 255);
		int g = (int) (m_colorG * 255);
		int b = (int) (m_colorB * 255);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	public void SetAlpha(int a) {
		m_colorA = (a & 0xff) / 255.0f;
	}

	public void SetAlpha(float a) {
		if (a > 1.0f)
			a = 1.0f;
		else if (a < 0.0f)
			a = 0.0f;
		m_colorA = a;
	}

	public void SetRotate(float rot) {
		m_rotate = rot;
	}

	public float GetRotate() {
		return m_rotate;
	}

	public int Calculation() {
		// Returns 0 only when m_disp is exactly 0, the width or height is nonzero, alpha is
		// nonzero and both scales are nonzero; any other case returns 1.
		return ((m_disp == 0 && (m_w | m_h) != 0 && (m_colorA != 0)
				&& (m_scalex != 0) && (m_scaley != 0))) ? 0 : 1;
	}

	/**
	 * 画像表示
	 * @param g 描画用オブジェクト
	 */
	public void Paint(Object g) {
		GL10 gl = (GL10) g;

		if (m_update_wh) {
			// WHの更新
			float x = -m_mx;
			// Corners are placed relative to the pivot: with m_w 32 and m_mx 16 the quad runs from
			// x -16 to 16, so rotation and scaling turn about the pivot.
			float y = -m_my;
			float w = -m_mx + m_w;
			float h = -m_my + m_h;
			// Corner order is (right, bottom), (left, bottom), (right, top), (left, top), matched
			// one to one by the texture coordinates written below.
			vertices[0] = w;
			vertices[1] = h;
			vertices[3] = x;
			vertices[4] = h;
			vertices[6] = w;
			vertices[7] = y;
			vertices[9] = x;
			vertices[10] = y;
			((Buffer) m_VertexBuffer.put(vertices)).position(0);
			m_update_wh = false;
			// The texture region spans the size too.
			m_update_tex = true;
		}

		// A negative slot is treated as texture id 0, and any id at or below 0 draws the quad
		// untextured in the flat colour. m_update_tex then stays set until a textured paint.
		int textureId = m_imgSlot < 0 ? 0 : MediaImageElement.GetTextureId(m_imgSlot);
		if (textureId <= 0) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		} else {
			if (m_update_tex) {
				MediaImageElement tex = MediaImageElement
						.GetImageElement(m_imgSlot);
				// GetCoordX and GetCoordY turn the pixel rectangle (m_u, m_v, m_w, m_h) into the
				// texture's own coordinates, one corner per vertex as above.
				float u = tex.GetCoordX(m_u);
				float v = tex.GetCoordY(m_v);
				float w = tex.GetCoordX(m_u + m_w);
				float h = tex.GetCoordY(m_v + m_h);
				textures[0] = w;
				textures[1] = h;
				textures[2] = u;
				textures[3] = h;
				textures[4] = w;
				textures[5] = v;
				textures[6] = u;
				textures[7] = v;
				((Buffer) m_TextureBuffer.put(textures)).position(0);
				m_update_tex = false;
			}

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TextureBuffer);
		}

		// 描画
		gl.glPushMatrix();
		// glColor4f tints the textured quad, or sets its flat colour when texturing is off.
		gl.glColor4f(m_colorR, m_colorG, m_colorB, m_colorA);

		// Matrices apply to vertices in reverse order: the offset is added first, in local space,
		// then the quad is rotated about z, then scaled, then moved to (m_x, m_y). So the offset
		// turns and scales with the sprite.
		gl.glTranslatef(m_x, m_y, 0.0f);
		gl.glScalef(m_scalex, m_scaley, 1.0f);
		gl.glRotatef(m_rotate, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(m_ofsx, m_ofsy, 0.0f);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, m_VertexBuffer);
		// The four indices 0, 1, 2, 3 draw the corners as a triangle strip, which forms two
		// triangles.
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4,
				GL10.GL_UNSIGNED_SHORT, m_IndexBuffer);
		// Popping restores the matrix pushed above, so later draws are not affected by this
		// sprite's transform.
		gl.glPopMatrix();
	}

	public static final Sprite[] getInstanceArray(int iNum) {
		Sprite[] array;
		// A count of zero or less returns null instead of an empty array; the static helpers above
		// accept that null as empty.
		if (iNum <= 0) {
			array = null;
		} else {
			array = new Sprite[iNum];
			for (int i = 0; i < iNum; i++) {
				array[i] = new Sprite();
			}
		}
		return array;
	}

}
