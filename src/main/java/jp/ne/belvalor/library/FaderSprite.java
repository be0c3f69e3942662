/*
 * Fades the screen with a full-screen Sprite at priority 5000 whose alpha moves between 0 and 255
 * over a set time. TaskStart builds and registers the sprite, sized to the current orientation.
 * SetFade starts a fade, and Run advances the timer by the manager's sync count until the fade
 * ends. TaskEnd releases the sprite, so SetFade and SetFadeColor need TaskStart to have run first.
 */
package jp.ne.belvalor.library;

public class FaderSprite extends TaskElement {
	
	private int[]	m_FadeColor;   	//フェード色
	private int		m_FadeStatus;	//フェードステータス {0=>フェード無し;1=>フェードイン;2=>フェードアウト}
	private int		m_FadeNowTimer;	//フェード経過時間
	private int		m_FadeTotalTimer;//フェード時間
	private Sprite	m_Fade;			//フェードSprite

	public FaderSprite( IApliManager mgr ) {
		mgr.add( this );
	}

	//Task関連 ----------------------------------------------------------
	public int GetTaskLevel(){ return 0; }
	public boolean IsRunnable(){ return true; }
	public void TaskStart(){
		//フェードスプライト
		m_Fade              = new Sprite();
		m_Fade.SetPriority( 5000 );
		m_Fade.SetDispFlag( 0 );
		
		if(m_Manager.getRender().isLandscape()){
			m_Fade.SetWH( RenderOgl.DISPLY_LONG_SIDE,RenderOgl.DISPLY_SHORT_SIDE );
			m_Fade.SetMiddlePosition( RenderOgl.DISPLY_LONG_SIDE/2,RenderOgl.DISPLY_SHORT_SIDE/2 );			
		} else {
			m_Fade.SetWH( RenderOgl.DISPLY_SHORT_SIDE,RenderOgl.DISPLY_LONG_SIDE );
			m_Fade.SetMiddlePosition( RenderOgl.DISPLY_SHORT_SIDE/2,RenderOgl.DISPLY_LONG_SIDE/2 );
		}
		m_Fade.SetPosition( 0.0f,0.0f );
		// Starts fully opaque black, so the screen stays covered until a fade-in runs.
		m_Fade.SetColor( 255,0,0,0 );

		m_FadeColor = new int[3]; //フェードカラー
		m_FadeColor[0]=0;
		m_FadeColor[1]=0;
		m_FadeColor[2]=0;
		
		m_Manager.add( m_Fade );
	
		m_FadeStatus = 0;
	}
	public boolean TaskEnd(){
		m_FadeStatus = 0;
		
		if( m_Fade != null ){
			m_Manager.release( m_Fade );
			m_Fade = null;
			m_FadeColor = null;
		}
		
		return true;
	}

	public void Run(){
		if( IsFade() ){
			// The timer counts sync ticks, and SetFade converts seconds to the same unit at 60 per
			// second.
			m_FadeNowTimer += m_Manager.getSyncCount();
			
			if(  m_FadeNowTimer >= m_FadeTotalTimer ){
				// At the end, alpha lands exactly on 0 for a fade-in or 255 for a fade-out, and
				// the status goes back to 0.
				m_Fade.SetColor( ( m_FadeStatus == 1 ) ? ( 0 ) : ( 255 ),
								m_FadeColor[0],m_FadeColor[1],m_FadeColor[2]  );
				m_FadeStatus = 0;
			}
			else {
				// Alpha is linear in elapsed ticks: 30 of 60 ticks gives 7650/60 = 127, which a
				// fade-in turns into 255-127 = 128.
				int colTmp = ( m_FadeNowTimer ) * 255 / m_FadeTotalTimer;  //アルファ値はバイト値
				colTmp = ( m_FadeStatus == 1 ) ? ( 255 - colTmp ) : ( colTmp );
				m_Fade.SetColor( colTmp,m_FadeColor[0],m_FadeColor[1],m_FadeColor[2]  );
			}
		}
	}
	
	/** フェードイン */
	public void FadeIn( float time ){ SetFade( true,time ); }
	/** フェードアウト */
	public void FadeOut( float time ){ SetFade( false,time ); }
	/** フェードセット */	
	public void SetFade( boolean isIn,float time ){
		m_FadeStatus = ( isIn ) ? ( 1 ):( 2 );
		// Converts seconds to ticks at 60 per second, so 0.5 gives 30. A time under 1/60 gives 0,
		// and the next Run then ends the fade at once.
		m_FadeTotalTimer = (int)(time * 60.0f);
		m_FadeNowTimer = 0;

		// Sets the starting alpha right away, before Run first advances the fade.
		m_Fade.SetColor(isIn ? (255) : (0), m_FadeColor[0],
				m_FadeColor[1], m_FadeColor[2]);
	}

	/** フェード色リセット */
	public void SetFadeColor( int r,int g,int b ){
		m_FadeColor[0]=r;
		m_FadeColor[1]=g;
		m_FadeColor[2]=b;
	}
	/** フェード色リセット2 @param rgb フェード色 */
	public void SetFadeColor( int rgb ){
		// Unpacks 0xRRGGBB and ignores higher bits; the new colour takes effect at the next
		// SetColor call in Run or SetFade.
		SetFadeColor((rgb>>16)&0xFF,(rgb>>8)&0xFF,(rgb)&0xFF);}

	/** フェード中？ */	
	public boolean IsFade(){ return m_FadeStatus != 0; }
	
}
