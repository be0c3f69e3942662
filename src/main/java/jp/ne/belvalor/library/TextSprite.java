/*
 * Places a string on screen as one sprite per glyph, with an optional second set of shadow glyphs.
 * TextManager builds the glyphs and measures their block size, and the IApliManager registers and
 * frees them. SetText rebuilds every glyph, then calls SetPosition to shift the whole block so the
 * chosen alignment point lands on the stored position. SetManager must run before any constructor
 * that takes text or any SetText call, because both rely on the two static managers.
 */
package jp.ne.belvalor.library;

import android.graphics.PointF;

public class TextSprite
{
	/**
	 * The low digit picks the horizontal anchor (0 left, 1 center, 2 right), and adding 16 or 32
	 * moves the anchor to the middle or bottom.
	 */
	public static final int Align_TopLeft		= 0;
	public static final int Align_TopCenter		= 1;
	public static final int Align_TopRight		= 2;
	
	public static final int Align_MiddleLeft	= 16;
	public static final int Align_MiddleCenter	= 17;
	public static final int Align_MiddleRight	= 18;
	
	public static final int Align_BottomLeft	= 32;
	public static final int Align_BottomCenter	= 33;
	public static final int Align_BottomRight	= 34;
	
	private Sprite[]m_Sprites;
	/**
	 * Width and height of the whole text block, filled in by TextManager during SetText;
	 * SetPosition uses it for alignment.
	 */
	private PointF	m_Size;
	
	private int		m_Priority;
	private int		m_Color;
	
	private float	m_PosX;
	private float	m_PosY;
	private float	m_ScaleX;
	private float	m_ScaleY;
	private float	m_LineSpace;
	private int		m_MaxWidth;
	private boolean	m_FixPitch;
	
	private boolean	m_ShadowEnable;
	private int		m_ShadowColor;
	private float	m_ShadowOfsX;
	private float	m_ShadowOfsY;
	
	private int		m_Alignment;
	
	private static IApliManager	m_Manager;
	private static TextManager	m_TextManager;
	
	private Sprite[]m_ShadowSprites;
	
	public static void SetManager(IApliManager mgr, TextManager txtmgr)
	{
		m_Manager		= mgr;
		m_TextManager	= txtmgr;
	}
	
	public TextSprite(String msg, int priority, float x, float y, int align, float scalex, float scaley, int color, int maxwidth, boolean fixpitch)
	{
		m_Priority	= priority;
		m_PosX		= x;
		m_PosY		= y;
		
		m_LineSpace	= 1;
		m_Color		= color;
		m_Alignment	= align;
		
		SetText(msg, scalex, scaley, 1.0f, maxwidth, fixpitch);
	}
	
	/**
	 * Priority, colour and position stay at zero here, so the glyphs are added at priority 0 with
	 * colour 0.
	 */
	public TextSprite(String msg, float scalex, float scaley, int maxwidth, boolean fixpitch)
	{
		SetText(msg, scalex, scaley, 1.0f, maxwidth, fixpitch);
	}
	
	/**
	 * Builds no glyphs; a later SetText(msg) reuses these scale, spacing and width defaults.
	 */
	public TextSprite()
	{
		m_ScaleX	= 1.0f;
		m_ScaleY	= 1.0f;
		m_LineSpace	= 1.0f;
		m_MaxWidth	= 0;
		m_FixPitch	= false;
	}
	
	public void Release()
	{
		if (m_Sprites != null)
		{
			m_Manager.release(m_Sprites);
			m_Sprites = null;
		}
		if (m_ShadowSprites != null)
		{
			m_Manager.release(m_ShadowSprites);
			m_ShadowSprites = null;
		}
		// Alignment falls back to TopLeft, which is why SetText saves it before calling Release
		// and restores it afterwards.
		m_Alignment	= Align_TopLeft;
	}
	
	/**
	 * Keeps the priority and colour for later SetText calls, and moves the text to x, y even when
	 * the alignment is unchanged.
	 */
	public void SetParams(int priority, float x, float y, int align, int color)
	{
		SetPriority(priority);
		SetColor(color);
		m_Alignment	= align;
		SetPosition(x, y);
	}
	
	/**
	 * This only takes effect on the next SetText, because the shadow glyphs are built there.
	 */
	public void ShadowEnable(float ofsx, float ofsy, int color)
	{
		m_ShadowEnable	= true;
		m_ShadowColor	= color;
		m_ShadowOfsX	= ofsx;
		m_ShadowOfsY	= ofsy;
	}
	
	public Sprite[] GetSprite()
	{
		return m_Sprites;
	}
	
	public void SetAlignment(int align)
	{
		if (m_Alignment != align)
		{
			m_Alignment	= align;
			
			// Glyphs are placed relative to their current spot, so a new alignment needs a full
			// reposition.
			SetPosition(m_PosX, m_PosY);
		}
	}
	
	public int GetAlignment()
	{
		return(m_Alignment);
	}
	
	public void SetPosition(float x, float y)
	{
		if (m_Sprites != null) {
			int nNum = m_Sprites.length;
			if (nNum != 0)
			{
				// Each glyph moves by the difference between the target and the first glyph's
				// current position, less the alignment offset. For example, with the first glyph
				// at X 50, a width of 100, MiddleCenter and x = 200, ofX is -100, so every glyph
				// moves by +100.
				float	ofX = -m_Sprites[0].GetPositionX();
				float	ofY = -m_Sprites[0].GetPositionY();
				switch (m_Alignment)
				{
				case Align_TopCenter:
				case Align_MiddleCenter:
				case Align_BottomCenter:
					ofX -= (m_Size.x * 0.5f);
					break;
				case Align_TopRight:
				case Align_MiddleRight:
				case Align_BottomRight:
					ofX -= m_Size.x;
					break;
				}
				switch (m_Alignment)
				{
				case Align_MiddleLeft:
				case Align_MiddleCenter:
				case Align_MiddleRight:
					ofY -= (m_Size.y * 0.5f);
					break;
				case Align_BottomLeft:
				case Align_BottomCenter:
				case Align_BottomRight:
					ofY -= m_Size.y;
					break;
				}
				for (int i = 0; i < nNum; i++) {
					m_Sprites[i].AddPosition(x + ofX, y + ofY);
					if (m_ShadowSprites != null)
					{
						// Each shadow glyph sits at its text glyph plus the shadow offset.
						m_ShadowSprites[i].SetPosition(m_Sprites[i].GetPositionX() + m_ShadowOfsX, m_Sprites[i].GetPositionY() + m_ShadowOfsY);
					}
				}
			}
		}
		
		// The position is stored even when there are no glyphs, so a later SetText places new text
		// here.
		m_PosX = x;
		m_PosY = y;
	}
	
	public float GetPositionX()
	{
		return m_PosX;
	}
	
	public float GetPositionY()
	{
		return m_PosY;
	}
	
	public void SetText(String msg)
	{
		SetText(msg, m_ScaleX, m_ScaleY, m_LineSpace, m_MaxWidth, m_FixPitch);
	}
	
	public void SetText(String msg, float scalex, float scaley, float linespace, int maxwidth, boolean fixpitch)
	{
		int		saveAlign;
		
		saveAlign = m_Alignment;
		Release();
		
		m_ScaleX	= scalex;
		m_ScaleY	= scaley;
		m_LineSpace	= linespace;
		m_MaxWidth	= maxwidth;
		m_FixPitch	= fixpitch;
		
		m_Size		= new PointF();
		
		// The shadow glyphs are built from the same text and settings, so they match the text
		// glyphs one for one and can share the loop index below.
		m_Sprites	= m_TextManager.SetSprite(null, msg, scalex, scaley, linespace, fixpitch, maxwidth, m_Size);
		if (m_ShadowEnable)
		{
			m_ShadowSprites = m_TextManager.SetSprite(null, msg, scalex, scaley, linespace, fixpitch, maxwidth, m_Size);
		}
		int nNum;
		if (m_Sprites != null)
		{
			nNum = m_Sprites.length;
		}
		else
		{
			nNum = 0;
		}
		for (int i=0; i<nNum; i++)
		{
			m_Sprites[i].SetPriority(m_Priority);
			m_Sprites[i].SetColor(m_Color);
			m_Manager.add(m_Sprites[i]);
			if (m_ShadowEnable)
			{
				// Shadows are drawn one priority level below the text.
				m_ShadowSprites[i].SetPriority(m_Priority-1);
				m_ShadowSprites[i].SetColor(m_ShadowColor);
				m_Manager.add(m_ShadowSprites[i]);
			}
		}
		m_Alignment	= saveAlign;
		
		// New glyphs start at TextManager's layout origin, so they must be aligned again.
		SetPosition(m_PosX, m_PosY);
	}
	
	public void SetDispFlag(int flag)
	{
		Sprite.SetDispFlag(m_Sprites, flag);
		if (m_ShadowSprites != null) Sprite.SetDispFlag(m_ShadowSprites, flag);
	}
	
	public void SetDispFlag(int bit, boolean flag)
	{
		Sprite.SetDispFlag(m_Sprites, bit, flag);
		if (m_ShadowSprites != null) Sprite.SetDispFlag(m_ShadowSprites, bit, flag);
	}
	
	public void SetPriority(int priority)
	{
		m_Priority = priority;
		DrawElement.SetPriority(m_Sprites, priority);
		// Shadows sit one priority below the text, as SetText places them.
		if (m_ShadowSprites!=null) DrawElement.SetPriority(m_ShadowSprites, priority-1);
	}
	
	public void SetColor(int argb)
	{
		// Shadow glyphs keep their own colour, which only SetShadowColor changes.
		m_Color	= argb;
		Sprite.SetColor(m_Sprites, argb);
	}
	
	public void SetShadowColor(int argb)
	{
		m_ShadowColor = argb;
		if (m_ShadowSprites != null) Sprite.SetColor(m_ShadowSprites, argb);
	}
}
