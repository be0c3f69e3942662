/*
 * Draws a resizable frame from nine sprites in a 3×3 grid, where the index is row*3+column, cut
 * from one texture block of three base-size cells per side. Init creates the sprites lazily once a
 * manager is set. SetSize works out how far each column and row is stretched, and SetPosition
 * places the cells around the centre point kept in m_PosX/m_PosY. SetManager and SetBaseSize must
 * come before the first call that runs Init, because Init sizes each sprite from the base size
 * only once.
 */
package jp.ne.belvalor.library;

public class NinePatchSprite {

	private IApliManager	m_Manager;			// エイリアスを管理するマネージャ
	private Sprite[]		m_Sprites;			// スプライト

	private int		m_BaseSizeX;				// 1スプライト当たりのX方向サイズ(通常のSpriteと同じ)
	private int		m_BaseSizeY;				// 1スプライト当たりのY方向サイズ(通常のSpriteと同じ)
	/**
	 * Half of the requested size, rounded down; GetWidth and GetHeight double it, so an odd width
	 * such as 41 reads back as 40.
	 */
	private int		m_HalfSizeX;				// 拡大したあとのX方向サイズの半分
	private int		m_HalfSizeY;				// 拡大したあとのY方向サイズの半分
	/**
	 * Centre of the frame in screen coordinates; SetSize places the cells around it again after a
	 * resize.
	 */
	private float	m_PosX;						// 現在の座標
	private float	m_PosY;						// 現在の座標

	/**
	 * マネージャをセットする
	 */
	public void SetManager( IApliManager manager ) {
		m_Manager = manager;
	}

	/**
	 * 開放する
	 */
	public void Release() {

		if( m_Manager != null ) {
			m_Manager.release( m_Sprites );
		}
		// A null array is what lets a later Init build and register a fresh grid.
		m_Sprites = null;
	}

	/**
	 * 初期化する
	 */
	public void Init() {

		// Init does nothing until a manager is set, so m_Sprites stays null and the setters that
		// index it need SetManager first; once built, later calls return at once, so every setter
		// can call it freely.
		if( m_Manager != null && m_Sprites == null ) {	// Managerで初期化済かチェック

			m_Sprites = new Sprite[ 9 ];
			for( int i = 0; i < 9; ++ i ) {
				m_Sprites[ i ] = new Sprite();
				m_Sprites[ i ].SetWH( m_BaseSizeX, m_BaseSizeY );	// サイズは基本サイズにしておく
				m_Manager.add( m_Sprites[ i ] );
			}
		}
	}

	/**
	 * 基本サイズを設定する
	 */
	public void SetBaseSize( int baseX, int baseY ) {
		m_BaseSizeX = baseX;
		m_BaseSizeY = baseY;
	}

	/**
	 * 長さを設定する
	 */
	public void SetSize( int w, int h ) {
		// Corners keep at most one base size each and the middle column and row take the rest;
		// e.g. base 32 and w 100 give widths 32, 36 and 32.
		Init();

		// とりあえず半分のサイズを先に設定しておく
		m_HalfSizeX = w >> 1;
		m_HalfSizeY = h >> 1;

		// まず4角のサイズ(等倍サイズ)を設定
		int[] spriteWidth = new int[] {
			w >> 1,
			0,
			0,
		};
		spriteWidth[ 0 ] = w >> 1;
		if( spriteWidth[ 0 ] > m_BaseSizeX ) {
			spriteWidth[ 0 ] = m_BaseSizeX;
		}

		int[] spriteHeight = new int[] {
			h >> 1,
			0,
			0,
		};
		spriteHeight[ 0 ] = h >> 1;
		if( spriteHeight[ 0 ] > m_BaseSizeY ) {
			spriteHeight[ 0 ] = m_BaseSizeY;
		}

		// The right or bottom cell gets what the first one leaves, so w 41 with base 32 gives 20
		// on the left, 21 on the right and 0 in the middle.
		spriteWidth[ 2 ] = w - spriteWidth[ 0 ];
		spriteHeight[ 2 ] = h - spriteHeight[ 0 ];

		if( spriteWidth[ 2 ] > m_BaseSizeX ) {
			spriteWidth[ 2 ] = m_BaseSizeX;
		}

		if( spriteHeight[ 2 ] > m_BaseSizeY ) {
			spriteHeight[ 2 ] = m_BaseSizeY;
		}

		// The middle is zero whenever the two corners already cover the size; e.g. w 40 with base
		// 32 splits 20+20, so the corners scale to 0.625.
		spriteWidth[ 1 ] = w - spriteWidth[ 0 ] - spriteWidth[ 2 ];
		spriteHeight[ 1 ] = h - spriteHeight[ 0 ] - spriteHeight[ 2 ];

		// サイズを設定
		float scl;
		// Each X scale applies to a whole column (0,3,6 / 1,4,7 / 2,5,8) and each Y scale to a
		// whole row, so a cell gets its column's X scale and its row's Y scale.
		scl = spriteWidth[ 0 ] < m_BaseSizeX ?
				( float ) spriteWidth[ 0 ] / m_BaseSizeX : 1.f;
		m_Sprites[ 0 ].SetScaleX( scl );
		m_Sprites[ 3 ].SetScaleX( scl );
		m_Sprites[ 6 ].SetScaleX( scl );

		// The middle is scaled relative to one base cell, so 36 from a 32-wide cell is 1.125; a
		// zero or negative width gives scale 0.
		scl = spriteWidth[ 1 ] <= 0 ?
				0.f : ( float ) spriteWidth[ 1 ] / m_BaseSizeX;
		m_Sprites[ 1 ].SetScaleX( scl );
		m_Sprites[ 4 ].SetScaleX( scl );
		m_Sprites[ 7 ].SetScaleX( scl );

		scl = spriteWidth[ 2 ] < m_BaseSizeX ?
				( float ) spriteWidth[ 2 ] / m_BaseSizeX : 1.f;
		m_Sprites[ 2 ].SetScaleX( scl );
		m_Sprites[ 5 ].SetScaleX( scl );
		m_Sprites[ 8 ].SetScaleX( scl );

		scl = spriteHeight[ 0 ] < m_BaseSizeY ?
				( float ) spriteHeight[ 0 ] / m_BaseSizeY : 1.f;
		m_Sprites[ 0 ].SetScaleY( scl );
		m_Sprites[ 1 ].SetScaleY( scl );
		m_Sprites[ 2 ].SetScaleY( scl );

		scl = spriteHeight[ 1 ] <= 0 ?
				0.f : ( float ) spriteHeight[ 1 ] / m_BaseSizeY;
		m_Sprites[ 3 ].SetScaleY( scl );
		m_Sprites[ 4 ].SetScaleY( scl );
		m_Sprites[ 5 ].SetScaleY( scl );

		scl = spriteHeight[ 2 ] < m_BaseSizeY ?
				( float ) spriteHeight[ 2 ] / m_BaseSizeY : 1.f;
		m_Sprites[ 6 ].SetScaleY( scl );
		m_Sprites[ 7 ].SetScaleY( scl );
		m_Sprites[ 8 ].SetScaleY( scl );

		// 現在の座標をもとに再計算
		SetPosition( m_PosX, m_PosY );
	}

	/**
	 * 横幅のサイズを取得する
	 */
	public int GetWidth() {
		return m_HalfSizeX << 1;
	}

	/**
	 * 高さのサイズを取得する
	 */
	public int GetHeight() {
		return m_HalfSizeY << 1;
	}

	/**
	 * 真中の座標を取得する(X)
	 */
	public int GetMiddlePositionX() {
		return m_HalfSizeX;
	}

	/**
	 * 真中の座標を取得する(Y)
	 */
	public int GetMiddlePositionY() {
		return m_HalfSizeY;
	}

	// DISP_FLAGを指定する
	public void	SetDispFlag(int flag) {
		Init();
		for( int i = 0; i < m_Sprites.length; ++ i ) {
			m_Sprites[ i ].SetDispFlag( flag );
		}
	}
	// DISP_FLAGを取得する
	public int GetDispFlag(){
		// Reads only sprite 0, since the setter gives all nine the same flag; returns 0 before the
		// grid exists.
		return m_Sprites != null ? m_Sprites[0].GetDispFlag() : 0;
	}
	// 表示優先度を指定する 0が最優先
	public void	SetPriority(int pri) {
		Init();
		for( int i = 0; i < m_Sprites.length; ++ i ) {
			m_Sprites[ i ].SetPriority( pri );
		}
	}
	// スクリーンのXの位置を指定する
	public void	SetPositionX(float x) {
		SetPosition( x, m_PosY );
	}
	// スクリーンのXの位置を取得する
	public float GetPositionX(){
		// The frame's centre, as given to SetPosition; the middle position is half the size.
		return m_PosX;
	}
	// スクリーンのYの位置を指定する
	public void	SetPositionY(float y) {
		SetPosition( m_PosX, y );
	}
	// スクリーンのYの位置を取得する
	public float GetPositionY(){
		return m_PosY;
	}
	// 変換の原点となるスクリーンの座標を指定する
	public void SetPosition( float x, float y ) {
		Init();

		m_PosX = x;
		m_PosY = y;

		// アンカ指定の分もXY座標をずらす
		float posx = - m_HalfSizeX + x;
		// The top-left corner is the centre minus half the size; the second column starts after
		// sprite 0's width and the third after sprite 1's, and rows follow sprites 0 and 3 the
		// same way.
		float posy = - m_HalfSizeY + y;
		float posx2 = posx + m_Sprites[ 0 ].GetSizeX();
		float posy2 = posy + m_Sprites[ 0 ].GetSizeY();
		float posx3 = posx2 + m_Sprites[ 1 ].GetSizeX();
		float posy3 = posy2 + m_Sprites[ 3 ].GetSizeY();

		m_Sprites[ 0 ].SetPosition( posx, posy );
		m_Sprites[ 1 ].SetPosition( posx2, posy );
		m_Sprites[ 2 ].SetPosition( posx3, posy );
		m_Sprites[ 3 ].SetPosition( posx, posy2 );
		m_Sprites[ 4 ].SetPosition( posx2, posy2 );
		m_Sprites[ 5 ].SetPosition( posx3, posy2 );
		m_Sprites[ 6 ].SetPosition( posx, posy3 );
		m_Sprites[ 7 ].SetPosition( posx2, posy3 );
		m_Sprites[ 8 ].SetPosition( posx3, posy3 );
	}
	// 変換のScaleを取得する
	public float GetScaleX(){
		// Fixed at 1, because resizing goes through SetSize, which scales the cells rather than
		// the frame.
		return 1.f;
	}
	// 変換のScaleを取得する
	public float GetScaleY(){
		return 1.f;
	}
	// 表示する画像のテクスチャのページ番号を指定する(※ページ番号はエクスポートしたときに表示されたペインよみ0．．N-1)
	public void	SetTexturePage(int texPage) {
		Init();
		for( int i = 0; i < m_Sprites.length; ++ i ) {
			m_Sprites[ i ].SetTexturePage( texPage );
		}
	}
	// 表示する画像のテクスチャの位置を指定する
	public void	SetTexturePosition(int x, int y) {
		Init();

		// 両隣の画素が入らないように、1ドット開ける
		int[] texPosX = new int[] {
			x + 1,
			x + 1 + m_BaseSizeX,
			x + 1 + m_BaseSizeX + m_BaseSizeX,
		};
		// Cells sit side by side starting one pixel inside (x, y); with base 16 and x 0 the
		// columns start at 1, 17 and 33.
		int[] texPosY = new int[] {
				y + 1,
				y + 1 + m_BaseSizeY,
				y + 1 + m_BaseSizeY + m_BaseSizeY,
		};

		m_Sprites[ 0 ].SetTexturePosition( texPosX[ 0 ], texPosY[ 0 ] );
		m_Sprites[ 1 ].SetTexturePosition( texPosX[ 1 ], texPosY[ 0 ] );
		m_Sprites[ 2 ].SetTexturePosition( texPosX[ 2 ], texPosY[ 0 ] );
		m_Sprites[ 3 ].SetTexturePosition( texPosX[ 0 ], texPosY[ 1 ] );
		m_Sprites[ 4 ].SetTexturePosition( texPosX[ 1 ], texPosY[ 1 ] );
		m_Sprites[ 5 ].SetTexturePosition( texPosX[ 2 ], texPosY[ 1 ] );
		m_Sprites[ 6 ].SetTexturePosition( texPosX[ 0 ], texPosY[ 2 ] );
		m_Sprites[ 7 ].SetTexturePosition( texPosX[ 1 ], texPosY[ 2 ] );
		m_Sprites[ 8 ].SetTexturePosition( texPosX[ 2 ], texPosY[ 2 ] );
	}
	// 色を指定する
	public void	SetColor(int color) {
		Init();
		for( int i = 0; i < m_Sprites.length; ++ i ) {
			m_Sprites[ i ].SetColor( color );
		}
	}
}
