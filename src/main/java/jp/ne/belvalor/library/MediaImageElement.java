/*
 * Manages up to 20 OpenGL textures in fixed slots, each made by decoding image bytes and uploading
 * them through one shared GL10 handle. The static SetImage fills a slot with an element and
 * decodes into it; ReleaseImage and DisposeAllImage delete textures and empty the slots. Texture
 * ids sit in a static array indexed by slot, and each element keeps its encoded bytes so ReCreate
 * can upload them again. SetOpenGl must be called before any call that reaches a GL method.
 */
package jp.ne.belvalor.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class MediaImageElement
{
	private static final int textuerMaxNum = 20;
	public static int textureScale = 1;

	/**
	 * Parallel arrays: m_texIds[i] holds the GL texture name for the element in m_mediaImage[i].
	 */
	private static int[] m_texIds = new int[textuerMaxNum];		// 最大２０枚のテクスチャID
	private static MediaImageElement[] m_mediaImage = new MediaImageElement[textuerMaxNum];
    /**
     * Every GL call in this class goes through this handle, so the calls must run where it is
     * current.
     */
    private static GL10 m_Gl;

	private int m_Slot = -1;
	private int m_Unique;
	private int m_Width;
	private int m_Height;
	private boolean m_IsReady;
	private byte[] m_ByteData;
	private Bitmap.Config m_Format;

	public static void InitTextureIds()
	{
		// Replaces both tables without deleting the textures, so any earlier ids are no longer
		// tracked here.
		m_texIds = new int[textuerMaxNum];		// 最大２０枚のテクスチャID
		m_mediaImage = new MediaImageElement[textuerMaxNum];
	}

	public static void ReCreate()
	{
	    // Starts from a fresh id array and fills it again slot by slot from each element's kept
	    // bytes and format.
	    m_texIds = new int[textuerMaxNum];
		for (int i=0; i<textuerMaxNum; i++)
		{
			if (m_mediaImage[i]!=null && m_mediaImage[i].m_Slot>=0 && m_mediaImage[i].m_ByteData!=null)
			{
				m_mediaImage[i].SetImage(m_mediaImage[i].m_ByteData, m_mediaImage[i].m_Format);
			}
		}
	}

    public static void SetOpenGl(GL10 gl)
    {
    	m_Gl = gl;
    }

	public static MediaImageElement GetImageElement(int nSlot)
	{
		if (nSlot >= 0 && nSlot<textuerMaxNum)
		{
			return m_mediaImage[nSlot];
		}

		return null;
	}

	public static MediaImageElement SearchImageElement(int nUnique)
	{
		for (int i=0; i<textuerMaxNum; i++)
		{
			if (m_mediaImage[i] != null)
			{
				if (m_mediaImage[i].GetUnique() == nUnique)
				{
					return m_mediaImage[i];
				}
			}
		}
		return null;
	}

	public static boolean SetImage(byte[] data, int nSlot, int nUnique, Bitmap.Config format)
	{
		boolean result = false;
		if (nSlot >=0 && nSlot < textuerMaxNum)
		{
			if (m_mediaImage[nSlot] == null)
			{
				m_mediaImage[nSlot] = new MediaImageElement();
			}
			else
			{
				// Relase deletes the old texture and resets m_Slot to -1, so SetSlot must follow
				// before decoding again.
				m_mediaImage[nSlot].Relase();
				System.gc();
			}

			// SetSlot must come before SetImage, which stores the new texture id at
			// m_texIds[m_Slot].
			m_mediaImage[nSlot].SetSlot(nSlot);
			m_mediaImage[nSlot].SetUnique(nUnique);
			m_mediaImage[nSlot].SetImage(data, format);
			result = true;
		}
		return result;
	}

	public static void ReleaseImage(int nSlot)
	{
		if (nSlot >=0 && nSlot < textuerMaxNum && m_mediaImage[nSlot] != null)
		{
			// Deletes the texture now (on the GL thread), so the slot's id is 0 and finalize has
			// nothing left to release.
			m_mediaImage[nSlot].Relase();
			m_mediaImage[nSlot] = null;
		}
	}

	public static void DisposeAllImage()
	{
		for (int i=0; i<textuerMaxNum; i++)
		{
			ReleaseImage(i);
		}

		System.gc();
	}

	/**
	 * Returns 0 for a slot out of range, and also for an empty slot, whose id is 0.
	 */
	public static int GetTextureId(int nSlot)
	{
		if (nSlot < 0 || nSlot >= textuerMaxNum)
		{
			return 0;
		}
		return m_texIds[nSlot];
	}

	@Override
	protected void finalize()
	{
		Relase();
	}

	public void SetUnique(int nUnique)
	{
		m_Unique = nUnique;
	}

	public int GetUnique()
	{
		return m_Unique;
	}

	public void SetSlot(int nSlot)
	{
		m_Slot = nSlot;
	}

	public int GetSlot()
	{
		return m_Slot;
	}

	public void Relase()	// テクスチャの解放処理
	{
		if (m_Slot >= 0)
		{
		    // Reading the error clears any pending GL error flag first.
		    m_Gl.glGetError();
			m_Gl.glDeleteTextures(1, m_texIds, m_Slot);
			m_texIds[m_Slot] = 0;
			m_ByteData = null;

			m_Slot = -1;
		}
		m_IsReady = false;
	}

	public boolean IsReady()
	{
		return m_IsReady;
	}

	public int GetWidth()
	{
		// Bitmaps are decoded at 1/textureScale, so this scales back: a 512-pixel image at scale 2
		// decodes to 256 and reports 512.
		return m_Width * textureScale;
	}

	public int GetHeight()
	{
		return m_Height * textureScale;
	}

	public int GetTextureId()
	{
		return m_Slot < 0 ? -1 : m_texIds[m_Slot];
	}

	public float GetCoordX(int u)
	{
		// u is in source pixels; u = 128 with a stored width of 256 and scale 2 gives 128 / 512 =
		// 0.25.
		return (float)u / (m_Width * textureScale);
	}

	public float GetCoordY(int v)
	{
		return (float)v / (m_Height * textureScale);
	}

	public void SetImage(byte[] data, Bitmap.Config format)
	{
		BitmapFactory.Options opt;
		Bitmap img;

		if( data == null )
		{
			Log.d( "", "SetImage data is Null." );
		}
		else
		{
			// 指定フォーマットと縮小率でデコード
			opt = new BitmapFactory.Options();
			opt.inPreferredConfig = format;
			// inSampleSize shrinks the decoded bitmap by this factor in each dimension.
			opt.inSampleSize = textureScale;
			img = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			if( img == null )
			{
				Log.d( "", "SetImage Bitmap is Null." );
			}
			else
			{
				// 解凍した画像データをbitmapに渡してテクスチャを作成
				// 作成終了後はbitmapを破棄する
				// OpenGLの呼び出しはGLスレッドから行うこと

				m_Width = img.getWidth();
				m_Height = img.getHeight();
				m_Format = format;

				// テクスチャ生成
			    m_Gl.glGetError();
				// Needs m_Slot to be 0 or more, since the new id is written into m_texIds at that
				// index.
				m_Gl.glGenTextures(1, m_texIds, m_Slot);

				m_Gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texIds[m_Slot]);
				m_Gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				m_Gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, img, 0);

				// Encoded bytes are kept so ReCreate can rebuild this texture later.
				m_ByteData = data;

				// bitmap破棄
				img.recycle();
				m_IsReady = true;
			}
		}

	}
}
