/*
 * Draws a scrolling, multi-layer tile map from a packed byte array, using a pool of sprites just
 * large enough to cover the screen. Init reads the header: little-endian map width and height at
 * 0x08 and 0x0C, then chip width, chip height, layer count and bit depth at 0x10 to 0x13. Chip
 * numbers follow from 0x14, layer by layer and row by row. SetMapPosition moves the view and calls
 * Update, which reloads chip numbers into the pool only when the top-left chip changes and
 * otherwise just shifts the sprites. The static helpers read, write and join arrays in this
 * layout.
 */
package jp.ne.belvalor.library;

//[マップスプライトクラス]
public class TileSprite
{
	/**
	 * Must be called before Init, because Init does nothing while the manager is null.
	 */
	public void SetManager( IApliManager Mgr )
	{
		m_Manager = Mgr;
	}
	/**
	 * After this, Update and the setters skip all sprite work until Init allocates a new pool.
	 */
	public void Release()
	{
		if ( m_Manager != null )
		{
			m_Manager.release( m_Sprites );
		}
		m_Sprites = null;
	}

	/**
	 * The view is two chips larger than the screen in each direction, so partly visible chips at
	 * both edges are covered; a 480x320 screen with 16x16 chips gives 32x22 sprites per layer.
	 * nPriSpC is the priority step between layers.
	 */
	public void Init( byte[] pMapData, int nScrWidth, int nScrHeight, int nPriSpC )
    {
		if ( m_Manager != null && pMapData != null )
		{
			m_MapData = pMapData;
			m_MapSizeX = GetInt( m_MapData, 0x08 );
			m_MapSizeY = GetInt( m_MapData, 0x0C );
			m_ChipSizeX = m_MapData[0x10];
			m_ChipSizeY = m_MapData[0x11];
		
			m_PriorityInterval = nPriSpC;
			m_MapWidth  = nScrWidth / m_ChipSizeX + 2;
			m_MapHeight = nScrHeight / m_ChipSizeY + 2;
			m_LayerNum  = m_MapData[0x12];
			m_Is8Bit    = ( m_MapData[0x13] == 8 );

			m_Color		= 0xFFFFFFFF;
			// -1 marks the pool as stale, so the next Update rebuilds it unless the computed top
			// offset happens to equal -1.
			m_NowTopOfs = -1;
			// By default only the largest chip value and out-of-map cells are skipped.
			m_InvalidChipNo = m_Is8Bit ? 0xFF : 0xFFFF;
		
			// Hands any pool from an earlier Init back to the manager; the new slots start null
			// and are filled lazily by Update.
			Release();
			int nSize = m_MapWidth*m_MapHeight*m_LayerNum;	
			m_Sprites = new Sprite[nSize];
		}
    }
	/**
	 * Makes the next Update rebuild even if the top-left chip has not moved, for example after
	 * SetMapChipNo changed a visible cell.
	 */
	public void ForceUpdate()
	{
		m_NowTopOfs = -1;
	}
    public void Update()
    {
    	if ( m_Sprites != null )
    	{
	    	// With MapPosX 40 and 16-pixel chips, nOfsX is 2 and nBaseOfsX is -8, so the first
	    	// column starts 8 pixels left of the view origin.
	    	int nOfsX = (int)( m_MapPosX / m_ChipSizeX );
	    	int nOfsY = (int)( m_MapPosY / m_ChipSizeY );
	    	int nNewTopOfs = nOfsY*m_MapSizeX + nOfsX;
	    	
	    	float nBaseOfsX = -(m_MapPosX%m_ChipSizeX);
	    	float nBaseOfsY = -(m_MapPosY%m_ChipSizeY);
	    	if ( m_NowTopOfs != nNewTopOfs )
			{
	    		int nLayer,x,y;
				int nSprtNo = 0;
				for( nLayer=0;nLayer<m_LayerNum;nLayer++ )
				{
			    	// This is the byte address of the view's top-left chip in this layer. For a
			    	// 100x50 8-bit map with layer 1 and top offset 205, it is 0x14+5000+205.
			    	int nPtrA = 0x14 + ((nLayer*m_MapSizeX*m_MapSizeY)+nNewTopOfs)*(m_Is8Bit?1:2);
			    	for( y=0;y<m_MapHeight;y++ )
			    	{
			    		boolean bNotEnableY = !(y+nOfsY>=0 && y+nOfsY<m_MapSizeY );
				    	for( x=0;x<m_MapWidth;x++ )
				    	{
				    		int nChipNo;
				    		// Cells outside the map take m_InvalidChipNo, so they are hidden and
				    		// never read.
				    		if ( !bNotEnableY && x+nOfsX>=0 && x+nOfsX<m_MapSizeX )
				    		{
					    		if ( m_Is8Bit )
					    		{
						    		nChipNo = (m_MapData[nPtrA]&0xFF);
					    		}
					    		else
					    		{
					    			nChipNo = GetShort( m_MapData, nPtrA );
					    		}
				    		}
				    		else
				    		{
				    			nChipNo = m_InvalidChipNo;
				    		}
				    		
				    		// Chip numbers at or above m_InvalidChipNo are not drawn.
				    		if ( nChipNo < m_InvalidChipNo )
				    		{
				    			// A sprite is created the first time its slot shows a drawable
				    			// chip and is only hidden after that. Its per-cell offset is set
				    			// once through SetMiddlePosition, which is why every sprite later
				    			// gets the same SetPosition value.
				    			if ( m_Sprites[nSprtNo] == null )
				    			{
 					    			m_Sprites[nSprtNo] = new Sprite();
				    				m_Sprites[nSprtNo].SetPriority( m_Priority+m_PriorityInterval*nLayer );
						    		m_Sprites[nSprtNo].SetWH( m_ChipSizeX, m_ChipSizeY );
						    		m_Sprites[nSprtNo].SetTexturePage( m_TexPage );
						    		m_Sprites[nSprtNo].SetMiddlePosition( -x*m_ChipSizeX, -y*m_ChipSizeY );
						    		m_Sprites[nSprtNo].SetColor( m_Color );
				    				m_Manager.add( m_Sprites[nSprtNo] );
				    			}
					    		if ( m_Is8Bit )
					    		{	
						    		// An 8-bit chip indexes a sheet 16 chips wide, so with
						    		// 16-pixel chips 0x23 maps to texture (48, 32). A 16-bit chip
						    		// uses the low byte for the column and the high byte for the
						    		// row, so 0x0102 maps to (32, 16).
						    		m_Sprites[nSprtNo].SetTexturePosition( (nChipNo&0x0F)*m_ChipSizeX, (nChipNo>>4)*m_ChipSizeY );
					    		}
					    		else
					    		{
						    		m_Sprites[nSprtNo].SetTexturePosition( (nChipNo&0xFF)*m_ChipSizeX, (nChipNo>>8)*m_ChipSizeY );
					    		}
					    		m_Sprites[nSprtNo].SetDispFlag( m_DispFlag );
					    		m_Sprites[nSprtNo].SetPosition( nBaseOfsX - m_PosX, nBaseOfsY - m_PosY );
				    		}
				    		else
				    		{
				    			if ( m_Sprites[nSprtNo] != null )
				    			{
					    			// Bit 0x80 hides the sprite without removing it; SetDispFlag
					    			// keeps this bit on each sprite.
					    			m_Sprites[nSprtNo].SetDispFlag( m_DispFlag | 0x80 );
					    		}
				    		}
				    		nSprtNo++;
				    		nPtrA += (m_Is8Bit?1:2);
				    	}
			    		// Moves past the map columns outside the view to the same column on the
			    		// next row; a 100-wide map with a 32-wide view skips 68 chips.
			    		nPtrA += (m_MapSizeX-m_MapWidth)*(m_Is8Bit?1:2);
			    	}
				}
				m_NowTopOfs = nNewTopOfs;
			}
	    	else
	    	{	//トップ変わらない場合はスプライトの位置だけ変更
	    		// Sub-chip scrolling needs only the shared offset, because the chip contents are
	    		// unchanged.
	    		for( int n=0;n<m_Sprites.length;n++ )
	    		{
	    			if ( m_Sprites[n] != null )
	    			{
	    				m_Sprites[n].SetPosition( nBaseOfsX - m_PosX, nBaseOfsY - m_PosY );
	    			}
	    		}
	    	}
    	}
    }
    
    //マップスプライト取得
    public Sprite GetMapSprite( int nX, int nY, int nLayer )
    {
    	Sprite sprt = null;
    	if ( nX >= 0 && nY >= 0 && nX < m_MapSizeX && nY < m_MapSizeY )
    	{
    		// This is only meaningful after Update. It returns null for cells outside the view and
    		// for cells whose sprite was never created.
    		int nViewX = nX-m_NowTopOfs%m_MapSizeX;
    		int nViewY = nY-m_NowTopOfs/m_MapSizeX;
    		if ( nViewX >= 0 && nViewY >= 0 && nViewX < m_MapWidth && nViewY < m_MapHeight )
    		{
    			// The index follows the slot order that Update fills: layer, then row, then
    			// column.
    			int nSprtNo = m_MapWidth*nLayer*m_MapHeight + nViewY*m_MapWidth + nViewX;
    			sprt = m_Sprites[nSprtNo];
    		}
    	}
    	return sprt;
    }
    //マップチップNo取得(画面座標)
    public int GetMapChipNo( float fPositionX, float fPositionY, int nLayer )
    {	//座標→座標(0,0)から何チップ目かの座標に変換
    	// The position is cast to int before dividing, so 40.7 with 16-pixel chips gives chip 2,
    	// and -10.5 gives -10/16 = 0 rather than -1.
    	return GetMapChipNo( (int)fPositionX/m_ChipSizeX,  (int)fPositionY/m_ChipSizeY, nLayer );
    }
    //マップチップNo取得(座標)
    public int GetMapChipNo( int nX, int nY, int nLayer )
    {
    	// Cells outside the map return 0xFF, whatever m_InvalidChipNo is.
    	int nChipNo = 0xFF;
    	if ( nX >= 0 && nY >= 0 && nX < m_MapSizeX && nY < m_MapSizeY )
    	{
    		// Same addressing as in Update: header, then whole layer planes, then row and column,
    		// scaled by the chip byte width.
    		int nPtrA = 0x14+((nLayer*m_MapSizeX*m_MapSizeY)+m_MapSizeX*nY+nX)*(m_Is8Bit?1:2);
    		if ( m_Is8Bit )
    		{
	    		nChipNo = (m_MapData[nPtrA]&0xFF);
    		}
    		else
    		{
    			nChipNo = GetShort( m_MapData, nPtrA );
    		}
    	}
    	return nChipNo;
    }
    //マップチップNo設定(座標)
    public void SetMapChipNo( int nX, int nY, int nLayer, int nData, int nForceFlag )
    {
    	if ( nX >= 0 && nY >= 0 && nX < m_MapSizeX && nY < m_MapSizeY )
    	{
    		int nPtrA = 0x14+((nLayer*m_MapSizeX*m_MapSizeY)+m_MapSizeX*nY+nX)*(m_Is8Bit?1:2);
    		if ( m_Is8Bit )
    		{
    			// 1 ANDs the value in, 2 ORs it in, and any other flag overwrites it. Sprites are
    			// not refreshed here; a rebuild after ForceUpdate shows the change.
    			if ( nForceFlag == 1 )
    			{
    				m_MapData[nPtrA] &= nData;
    			}
    			else if ( nForceFlag == 2 )
    			{
    				m_MapData[nPtrA] |= nData;
    			}
    			else
    			{
    				m_MapData[nPtrA] = (byte)nData;
    			}
    		}
    		else
    		{
    			if ( nForceFlag == 1 )
    			{
    				AndShort( m_MapData, nPtrA, nData );
    			}
    			else if ( nForceFlag == 2 )
    			{
    				OrShort( m_MapData, nPtrA, nData );
    			}
    			else
    			{
    				SetShort( m_MapData, nPtrA, nData );
    			}
    		}
    	}
    }
    
    /**
     * Takes effect at the next rebuild, where chips at or above this value, and out-of-map cells,
     * are hidden.
     */
    public void SetInvalidChipNo( int nChipNo )
    {
    	m_InvalidChipNo = nChipNo;
    }
    
    public void SetDispFlag( int nFlag )
    {
    	// Only the low 7 bits are taken, because bit 0x80 is reserved for Update's per-sprite
    	// hiding, which is kept here.
    	m_DispFlag = nFlag&0x7F;
    	if ( m_Sprites != null )
    	{
        	for( int n=0;n<m_Sprites.length;n++ )
        	{
        		if ( m_Sprites[n] != null )
        		{
        			m_Sprites[n].SetDispFlag( (m_Sprites[n].GetDispFlag()&0x80)|m_DispFlag  );
        		}
        	}
    	}
    }
    /**
     * Recomputes each sprite's layer from its slot index, so every layer stays one interval above
     * the layer before it.
     */
    public void SetPriority( int nPriority )
    {
    	m_Priority = nPriority;
    	if ( m_Sprites != null )
    	{
    		int nSize = m_MapWidth*m_MapHeight;
        	for( int n=0;n<m_Sprites.length;n++ )
        	{
        		if ( m_Sprites[n] != null )
        		{
        			// Each W*H sprites form a layer; layer n gets the base priority plus n intervals,
        			// as Update creates it.
        			m_Sprites[n].SetPriority( nPriority+m_PriorityInterval*(n/nSize) );
        		}
        	}
    	}
    }
    /**
     * The value is pushed to existing sprites; sprites created later read the field when Update
     * creates them.
     */
    public void SetTexturePage( int nTPage )
    {
    	m_TexPage = nTPage;
    	if ( m_Sprites != null )
    	{
        	for( int n=0;n<m_Sprites.length;n++ )
        	{
        		if ( m_Sprites[n] != null )
        		{
        			m_Sprites[n].SetTexturePage( nTPage );
        		}
        	}
    	}
    }
    /**
     * Same as SetTexturePage: existing sprites are updated now, and new sprites take m_Color when
     * created.
     */
    public void SetColor( int nColor )
    {
    	m_Color = nColor;
    	if ( m_Sprites != null )
    	{
        	for( int n=0;n<m_Sprites.length;n++ )
        	{
        		if ( m_Sprites[n] != null )
        		{
        			m_Sprites[n].SetColor( nColor );
        		}
        	}
    	}
    }
    /**
     * Only stores the screen offset; sprites move at the next Update.
     */
    public void SetPosition( float fPosX, float fPosY )
    {
    	m_PosX = fPosX;
    	m_PosY = fPosY;
    }
    
    public void SetMapPosition( float fPosX, float fPosY )
    {
    	m_MapPosX = fPosX;
    	m_MapPosY = fPosY;
        // Calls Update so the new scroll position shows at once.
        Update();
    }
    
    public int GetMapSizeX()
    {	//マップのサイズ
    	return m_MapSizeX;
    }
    public int GetMapSizeY()
    {	//マップのサイズ
    	return m_MapSizeY;
    }
    
    public float GetMapPositionX()
    {	//現在のマップの座標
    	return m_MapPosX;
    }
    public float GetMapPositionY()
    {	//現在のマップの座標
    	return m_MapPosY;
    }
    
    public int GetMapChipSizeWidth()
    {
    	return m_ChipSizeX;
    }
    public int GetMapChipSizeHeight()
    {
    	return m_ChipSizeY;
    }
    
	//static
    public static int GetInt( byte[] pData, int nOfs )
    {
    	int nWk = 0;
    	// Little-endian; masking with 0xFF stops sign extension. The bytes 10 00 00 00 give 16.
    	nWk += (pData[nOfs+0]&0xFF)<<0;
    	nWk += (pData[nOfs+1]&0xFF)<<8;
    	nWk += (pData[nOfs+2]&0xFF)<<16;
    	nWk += (pData[nOfs+3]&0xFF)<<24;
    	return nWk;
    }
    public static int GetShort( byte[] pData, int nOfs )
    {
    	int nWk = 0;
    	nWk += (pData[nOfs+0]&0xFF)<<0;
    	nWk += (pData[nOfs+1]&0xFF)<<8;
    	return nWk;
    }
    public static void SetInt( byte[] pData, int nOfs, int nData )
    {
    	pData[nOfs+0] = (byte)((nData>>0)&0xFF);
    	pData[nOfs+1] = (byte)((nData>>8)&0xFF);
    	pData[nOfs+2] = (byte)((nData>>16)&0xFF);
    	pData[nOfs+3] = (byte)((nData>>24)&0xFF);
    }
    public static void SetShort( byte[] pData, int nOfs, int nData )
    {
    	pData[nOfs+0] = (byte)((nData>>0)&0xFF);
    	pData[nOfs+1] = (byte)((nData>>8)&0xFF);
    }
    /**
     * ANDing byte by byte equals a 16-bit AND on the little-endian value; OrShort works the same
     * way.
     */
    public static void AndShort( byte[] pData, int nOfs, int nData )
    {
    	pData[nOfs+0] &= (byte)((nData>>0)&0xFF);
    	pData[nOfs+1] &= (byte)((nData>>8)&0xFF);
    }
    public static void OrShort( byte[] pData, int nOfs, int nData )
    {
    	pData[nOfs+0] |= (byte)((nData>>0)&0xFF);
    	pData[nOfs+1] |= (byte)((nData>>8)&0xFF);
    }
    
    public static int GetMapSizeX( byte[] pData )
    {
    	return GetInt( pData, 0x08 );
    }
    public static int GetMapSizeY( byte[] pData )
    {
    	return GetInt( pData, 0x0C );
    }
    
    //マップ結合(同じタイプのマップであること)
    public static byte[] CombineMapData( byte[] pDataA, byte[] pDataB, int nFlag )
    {
    	// Returns null if either input is null or if chip size, layer count or bit depth differ.
    	// nFlag 0 joins B to the right of A, and any other value joins B below A; a 10x8 A and a
    	// 6x12 B joined side by side give 16x12.
    	byte[] pComb = null;
    	int x,y,l;
		if ( pDataA != null && pDataB != null )
		{
			int nMapSizeXA = GetInt( pDataA, 0x08 );
			int nMapSizeYA = GetInt( pDataA, 0x0C );
			int nChipSizeXA = pDataA[0x10];
			int nChipSizeYA = pDataA[0x11];
			int nLayerA  = pDataA[0x12];
			boolean bIs8BitA  = ( pDataA[0x13] == 8 );
	
			int nMapSizeXB = GetInt( pDataB, 0x08 );
			int nMapSizeYB = GetInt( pDataB, 0x0C );
			int nChipSizeXB = pDataB[0x10];
			int nChipSizeYB = pDataB[0x11];
			int nLayerB  = pDataB[0x12];
			boolean bIs8BitB    = ( pDataB[0x13] == 8 );
			
			if ( nChipSizeXA != nChipSizeXB || nChipSizeYA != nChipSizeYB ||
				 nLayerA != nLayerB ||
				 bIs8BitA != bIs8BitB )
			{	//チップサイズ・レイヤー数・ビット数が同じじゃないと連結無理
				return pComb;
			}
			
			int nMapSizeX,nMapSizeY,nSize;
			if ( nFlag == 0 )
			{	//横に連結
				nMapSizeX = nMapSizeXA+nMapSizeXB;
				//縦は大きい方
				nMapSizeY = (nMapSizeYA>nMapSizeYB)?nMapSizeYA:nMapSizeYB;
			}
			else
			{	//縦に連結
				nMapSizeX = (nMapSizeXA>nMapSizeXB)?nMapSizeXA:nMapSizeXB;
				nMapSizeY = nMapSizeYA+nMapSizeYB;
			}
			nSize = nMapSizeX*nMapSizeY*nLayerA;
			if ( bIs8BitB == true )
			{
				nSize = 0x14+nSize;
			}
			else
			{
				nSize = 0x14+nSize*2;
			}
			// The new array is zero-filled, so cells covered by neither map hold chip 0, such as
			// rows 8 to 11 of columns 0 to 9 in the 16x12 example.
			pComb = new byte[nSize];

			for( int n=0;n<0x14;n++ )
			{	//ヘッダはデータAからコピー
				pComb[n] = pDataA[n];
			}

			// The header is copied from A and then given the combined size.
			SetInt( pComb, 0x08, nMapSizeX );
			SetInt( pComb, 0x0C, nMapSizeY );
			
			//データA貼りつけ
			int nPtrA = 0x14;
			int nPtrC;
			for( l=0;l<nLayerA;l++ )
			{
				// A is placed at the origin of each layer. The source pointer runs on across
				// layers because source layers are contiguous, and each row skips nMapSizeX minus
				// A's width.
				nPtrC = 0x14 + l*nMapSizeX*nMapSizeY*(bIs8BitB?1:2);
				for(y=0;y<nMapSizeYA;y++)
				{
				  for (x=0;x<nMapSizeXA;x++)
				  {
				    if (bIs8BitB == true)
				    {
					  pComb[nPtrC] = pDataA[nPtrA];
				      nPtrC+=1;
				      nPtrA+=1;
				    }
				    else
				    {
					  SetShort( pComb, nPtrC, GetShort(pDataA,nPtrA) );
				      nPtrC+=2;
				      nPtrA+=2;
				    }
				  }
				  if (bIs8BitB == true)
				  {
				    nPtrC+=nMapSizeX-nMapSizeXA;
				  }
				  else
				  {
				    nPtrC+=(nMapSizeX-nMapSizeXA)*2;
				  }
				}
			}
			//データB貼りつけ
			nPtrA = 0x14;
			for( l=0;l<nLayerA;l++ )
			{
				nPtrC = 0x14 + l*nMapSizeX*nMapSizeY*(bIs8BitA?1:2);
				if ( nFlag == 0 )
				{
					// B starts at column nMapSizeXA when joined side by side, or at row nMapSizeYA
					// when stacked.
					nPtrC += nMapSizeXA*(bIs8BitA?1:2);
				}
				else
				{
					nPtrC += nMapSizeX*nMapSizeYA*(bIs8BitA?1:2);
				}
				for(y=0;y<nMapSizeYB;y++)
				{
					for (x=0;x<nMapSizeXB;x++)
					{
						if (bIs8BitA == true)
						{
							pComb[nPtrC] = pDataB[nPtrA];
							nPtrC+=1;
							nPtrA+=1;
						}
						else
						{
							SetShort( pComb, nPtrC, GetShort(pDataB,nPtrA) );
							nPtrC+=2;
							nPtrA+=2;
						}
					}
					if (bIs8BitA == true)
					{
						nPtrC+=nMapSizeX-nMapSizeXB;
					}
					else
					{
						nPtrC+=(nMapSizeX-nMapSizeXB)*2;
					}
				}
			}
		}
		return pComb;
    }
    
    /**
     * Receives each new sprite and, on Release, the whole pool.
     */
    private IApliManager m_Manager;
    
    /**
     * Scroll position in map pixels; it sets the top-left chip and the sub-chip shift.
     */
    private float m_MapPosX;
    private float m_MapPosY;
    
    /**
     * Screen offset subtracted from every sprite position.
     */
    private float m_PosX;
    private float m_PosY;
    
    private int   m_DispFlag;
    private int   m_Color;
    
    private int   m_Priority;
    
    private int   m_PriorityInterval;
    
    private int   m_TexPage;
    
    /**
     * Pool indexed layer*W*H + y*W + x, where W and H are m_MapWidth and m_MapHeight; a slot is
     * null until its cell first shows a drawable chip.
     */
    private Sprite[] m_Sprites;
    
    private int   m_InvalidChipNo;
    
    private int   m_MapSizeX;
    private int   m_MapSizeY;
    private int   m_ChipSizeX;
    private int   m_ChipSizeY;
    /**
     * View size in chips, the screen size divided by the chip size plus 2.
     */
    private int   m_MapWidth;
    private int   m_MapHeight;
    private int   m_LayerNum;
    private boolean m_Is8Bit;    
    /**
     * Linear index of the top-left chip of the last rebuilt view; -1 means stale.
     */
    private int   m_NowTopOfs;
    
    /**
     * The caller's array itself, so SetMapChipNo writes into it.
     */
    private byte[]   m_MapData;
};
