/*
 * A GLSurfaceView that is its own renderer: it maps a fixed virtual screen of 1136 by 640 units
 * (swapped in portrait) onto the largest centred viewport that fits the surface, with the origin
 * at the centre and Y pointing down, and hands each frame's drawing to IApliManager.gApliManager.
 * Key and touch callbacks record state into bit masks and three touch slots, in the same virtual
 * coordinates, using the offset and scale saved by onSurfaceChanged. buttonProc is the per-frame
 * step that turns that raw state into press and release edges and ends one-shot touch flags.
 */
package jp.ne.belvalor.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderOgl extends GLSurfaceView
						implements GLSurfaceView.Renderer {

	/**
	 * Each KEY_ value is a bit index: a held key sets bit 1 << KEY_x in m_nButton and in the
	 * derived masks.
	 */
	public final static int	KEY_0			= 0;
	public final static int	KEY_1			= 1;
	public final static int	KEY_2			= 2;
	public final static int	KEY_3			= 3;
	public final static int	KEY_4			= 4;
	public final static int	KEY_5			= 5;
	public final static int	KEY_6			= 6;
	public final static int	KEY_7			= 7;
	public final static int	KEY_8			= 8;
	public final static int	KEY_9			= 9;

	public final static int	KEY_ASTERISK	= 10;
	public final static int	KEY_POUND		= 11;
	public final static int	KEY_CLEAR		= 32;
	public final static int	KEY_UP			= 17;
	public final static int	KEY_DOWN		= 19;
	public final static int	KEY_LEFT		= 16;
	public final static int	KEY_RIGHT		= 18;
	public final static int	KEY_SELECT		= 20;
	public final static int	KEY_SOFT1		= 21;
	public final static int	KEY_SOFT2		= 22;

	public final static int	KEY_IAPP		= 24;

	/**
	 * One tracked finger: m_nId is the pointer id, or -1 when the slot is free. The Down and Up
	 * flags are one-frame events cleared by buttonProc, UpPos/UpTime hold the latest position and
	 * are also updated while moving, and Prev holds the position at the last buttonProc.
	 */
	class	TouchInput {

		public int		m_nId;

		public boolean	m_bIsTouch;

		public boolean	m_bTouchDown;
		public int		m_nTouchDownPosX;
		public int		m_nTouchDownPosY;
		public long		m_nTouchDownTime;

		public int		m_nTouchPrevPosX;
		public int		m_nTouchPrevPosY;
		public long		m_nTouchPrevTime;

		public boolean	m_bTouchUp;
		public int		m_nTouchUpPosX;
		public int		m_nTouchUpPosY;
		public long		m_nTouchUpTime;
	}

	// 端末の比率
	public final static int	DISPLY_LONG_SIDE  = 1136;	// 長い方の長さ
	/**
	 * Virtual screen size in drawing and touch units; landscape uses LONG by SHORT, portrait the
	 * reverse.
	 */
	public final static int	DISPLY_SHORT_SIDE = 640;	// 短い方の長さ
	public final static int	DISPLY_INFO_BAR   = 40;		// 通知エリアの長さ
	public final static int	DISPLY_LONG_ASPE  = 16;		// 長い方の比率
	public final static int	DISPLY_SHORT_ASPE = 9;		// 短い方の比率

	/**
	 * Keys newly pressed at the last buttonProc, that is set in m_nButton but not in m_nOldButton.
	 */
	protected int				m_nTrigerButton;
	/**
	 * Keys newly released at the last buttonProc.
	 */
	protected int				m_nTrigerUpButton;
	/**
	 * m_nButton as it was at the last buttonProc, kept for edge detection.
	 */
	protected int				m_nOldButton;
	/**
	 * Live key mask, changed directly by key events and by setDigitalButton.
	 */
	protected int				m_nButton;
	protected int				m_nRepeatButton;
	protected TouchInput[]		m_TouchInfo;

	/**
	 * Pixel origin of the viewport inside the surface, subtracted from raw touch coordinates.
	 */
	protected float				m_nOffsetTX;			// タッチ座標のオフセット
	protected float				m_nOffsetTY;			// タッチ座標のオフセット
	/**
	 * Virtual units per device pixel, the inverse of the viewport scale.
	 */
	protected float				m_nOffsetSX;			// タッチ座標の拡大率
	protected float				m_nOffsetSY;			// タッチ座標の拡大率

	/**
	 * Set once onSurfaceChanged has run; nothing here sets it back to false.
	 */
	protected boolean			m_Ready = false;
	protected boolean			m_IsLandScape;

	/**
	 * true leaves Back to the normal view handling; false makes onKeyDown capture it into
	 * m_BackButtonPressed.
	 */
	protected boolean			m_BackButtonEnable = true;
	protected boolean			m_BackButtonPressed;


	/*--------------------------
	生成
	--------------------------*/
	public RenderOgl( Context context ) {
		super( context );

		setFocusableInTouchMode( true );
		setKeepScreenOn( true );
		// RGBA at 8 bits each with no depth or stencil buffer; with the translucent holder format
		// and a clear alpha of zero, the surface can show what lies behind it.
		setEGLConfigChooser( 8, 8, 8, 8, 0, 0 );
		getHolder().setFormat( PixelFormat.TRANSLUCENT );
		setRenderer( this );
		setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );	// 自分からGLSurfaceView.requestRender()でも呼んだ時に初めて呼ばれる
		resetAllInfomation();
	}

	@Override
	public void onDrawFrame( GL10 gl ) {
		// All drawing lives in the global manager; this view only supplies the GL context.
		IApliManager.gApliManager.onDrawFrame( gl );
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int nWidth, int nHeight ) {
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();

		float viewWidth;
		float viewHeight;
		float viewWidth2;
		float viewHeight2;
		// Orientation is decided only from the surface size.
		m_IsLandScape = ( nWidth > nHeight );
		if( m_IsLandScape ) {
			viewWidth = DISPLY_LONG_SIDE;
			viewHeight = DISPLY_SHORT_SIDE;
			viewWidth2 = DISPLY_LONG_SIDE >> 1;
			viewHeight2 = DISPLY_SHORT_SIDE>> 1;
		}
		else {
			viewWidth = DISPLY_SHORT_SIDE;
			viewHeight = DISPLY_LONG_SIDE;
			viewWidth2 = DISPLY_SHORT_SIDE >> 1;
			viewHeight2 = DISPLY_LONG_SIDE>> 1;
		}
		// 画面中央を原点とし、Y軸は下向き
		GLU.gluOrtho2D(gl, -viewWidth2, viewWidth2, viewHeight2, -viewHeight2 );

		// Example, landscape 1920x1080: scaleX 1.690 and scaleY 1.6875, so the smaller 1.6875 wins
		// and the viewport is 1917 by 1080 at (1, 0).
		float scaleX = nWidth / viewWidth; 
		float scaleY = nHeight / viewHeight; 
		float scale = scaleX < scaleY ? scaleX : scaleY;
		int viewWidth3 = (int) ( viewWidth * scale );
		int viewHeight3 = (int) ( viewHeight * scale );

		// Inverted so touch handling can multiply pixels into virtual units; e.g. 1/1.6875 ≈
		// 0.593.
		scale = 1.f / scale;
		int posX = ( nWidth - viewWidth3 ) >> 1;
		int posY = ( nHeight - viewHeight3 ) >> 1;
		
		
		gl.glViewport( posX, posY, viewWidth3, viewHeight3 );
		m_nOffsetTX = posX;
		m_nOffsetTY = posY;
		m_nOffsetSX = scale;
		m_nOffsetSY = scale;
		
		// 縦横とも拡大率が0.5倍以下ならテクスチャの倍率を2にする
		MediaImageElement.textureScale = scaleX <= 0.5f && scaleY <= 0.5f ? 2 : 1;

		// isReady reports true only after the projection and the touch mapping are in place.
		m_Ready = true;
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
		// GL state belongs to the EGL context, which GLSurfaceView may recreate, so all of it is
		// set again on each creation, and the image element gets the new GL handle before ReCreate
		// runs at the end.
		MediaImageElement.SetOpenGl( gl );


		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glDisable( GL10.GL_DITHER );

		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );

		gl.glFrontFace( GL10.GL_CW );		// 時計回りが正面
		gl.glDisable( GL10.GL_CULL_FACE );	// ポリゴンカリング

		gl.glShadeModel(GL10.GL_FLAT);		// スムーズに塗らない
		gl.glEnable( GL10.GL_BLEND );	 	// GL_BLENDを有効にする
		gl.glEnable( GL10.GL_ALPHA_TEST );
		// Standard alpha blending: the source is weighted by its alpha and the destination by one
		// minus it.
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );

		// Clears to fully transparent black, matching the translucent surface format.
		gl.glClearColor( 0, 0, 0, 0 );

		MediaImageElement.ReCreate();
	}

	/*--------------------------
	OpenGLの準備が出来ているかを返す
	--------------------------*/
	public boolean isReady(){
		return m_Ready;
	}

	/*--------------------------
	横持ちの時trueを返す
	--------------------------*/
	public boolean isLandscape(){
		return m_IsLandScape;
	}

	/*--------------------------
	全体の拡大率を返す
	--------------------------*/
	public float getScale(){
		// Returns the pixel-to-virtual factor, 0.593 in the 1920x1080 example, not the 1.6875
		// drawing scale.
		return m_nOffsetSX;
	}

	/*--------------------------
	タッチ位置のオフセットを返す
	--------------------------*/
	public float getOffsetX(){
		return m_nOffsetTX;
	}
	public float getOffsetY(){
		return m_nOffsetTY;
	}

	/*--------------------------
	ボタンとタッチ情報のリセット
	--------------------------*/
	public void resetAllInfomation() {

		// ボタン情報を初期化
		m_nButton				= 0;
		m_nTrigerButton			= 0;
		m_nTrigerUpButton		= 0;
		m_nOldButton			= 0;
		m_nRepeatButton			= 0;

		// Only three slots, so a fourth finger's down finds no free slot and is ignored.
		m_TouchInfo = new TouchInput[ 3 ];	// 3 touch position
		for( int i = 0; i < m_TouchInfo.length; ++i ) {

			m_TouchInfo[ i ] = new TouchInput();
			m_TouchInfo[ i ].m_nId				= - 1;		// 無効な値

			m_TouchInfo[ i ].m_bIsTouch			= false;

			m_TouchInfo[ i ].m_bTouchDown		= false;
			m_TouchInfo[ i ].m_nTouchDownPosX	= 0;
			m_TouchInfo[ i ].m_nTouchDownPosY	= 0;
			m_TouchInfo[ i ].m_nTouchDownTime	= 0L;

			m_TouchInfo[ i ].m_nTouchPrevPosX	= 0;
			m_TouchInfo[ i ].m_nTouchPrevPosY	= 0;
			m_TouchInfo[ i ].m_nTouchPrevTime	= 0L;

			m_TouchInfo[ i ].m_bTouchUp			= false;
			m_TouchInfo[ i ].m_nTouchUpPosX		= 0;
			m_TouchInfo[ i ].m_nTouchUpPosY		= 0;
			m_TouchInfo[ i ].m_nTouchUpTime		= 0L;
		}
	}


	/*--------------------------
	ボタン情報の取得・設定
	--------------------------*/
	public void setDigitalButton( int nButton ) {
		 // Replaces the whole mask, overriding any keys held through onKeyDown.
		 m_nButton = nButton;
	}

	/*--------------------------
	ボタン情報の取得・設定
	--------------------------*/
	public int getDigitalButton() {
		return m_nButton;
	}

	/*--------------------------
	シングルボタン情報の取得
	--------------------------*/
	public int getDigitalSingleButton() {
		return m_nTrigerButton;
	}

	/*--------------------------
	シングルボタン情報の取得
	--------------------------*/
	public int getDigitalSingleUpButton() {
		return m_nTrigerUpButton;
	}

	/*--------------------------
	リピートボタン情報の取得
	--------------------------*/
	public int getDigitalRepeatButton() {
		return m_nRepeatButton;
	}

	/*--------------------------
	タッチ情報の取得
	--------------------------*/
	public int getTouchInfoCount() {
		return m_TouchInfo.length;
	}

	public boolean isTouch( int nId ) {

		// nId is a slot index from 0 to getTouchInfoCount()-1, not a pointer id; any other value
		// throws ArrayIndexOutOfBoundsException.
		return m_TouchInfo[ nId ].m_bIsTouch;
	}

	public boolean isTouchDown( int nId ) {

		return m_TouchInfo[ nId ].m_bTouchDown;
	}

	public int getTouchDownPosX( int nId  ) {

		return m_TouchInfo[ nId ].m_nTouchDownPosX;
	}

	public int getTouchDownPosY( int nId ) {

		return m_TouchInfo[ nId ].m_nTouchDownPosY;
	}

	public long getTouchDownTime( int nId ) {

		return m_TouchInfo[ nId ].m_nTouchDownTime;
	}

	public boolean isTouchUp( int nId ) {

		return m_TouchInfo[ nId ].m_bTouchUp;
	}

	public int getTouchUpPosX( int nId  ) {

		return m_TouchInfo[ nId ].m_nTouchUpPosX;
	}

	public int getTouchUpPosY( int nId ) {

		return m_TouchInfo[ nId ].m_nTouchUpPosY;
	}

	public long getTouchUpTime( int nId ) {

		return m_TouchInfo[ nId ].m_nTouchUpTime;
	}

	public long getTouchingTime( int nId ) {

		// The up time follows moves, so while held this is the time from the press to the latest
		// move, and 0 right after a press with no move.
		return m_TouchInfo[ nId ].m_nTouchUpTime - m_TouchInfo[ nId ].m_nTouchDownTime;
	}

	public int getTouchPrevPosX( int nId  ) {

		return m_TouchInfo[ nId ].m_nTouchPrevPosX;
	}

	public int getTouchPrevPosY( int nId ) {

		return m_TouchInfo[ nId ].m_nTouchPrevPosY;
	}

	public long getTouchPrevTime( int nId ) {

		return m_TouchInfo[ nId ].m_nTouchPrevTime;
	}

	/*--------------------------
	Backボタンの操作を有効にするか
	--------------------------*/
	public void SetBackButtonCheck( boolean flag) {
		// Inverted: passing true captures Back into IsBackButtonPressed; either way any earlier
		// press is forgotten.
		m_BackButtonEnable	= !flag;
		m_BackButtonPressed	= false;
	}

	/*--------------------------
	Backボタンが押されたかチェック
	--------------------------*/
	public boolean IsBackButtonPressed() {
		// Stays true until the next SetBackButtonCheck, as nothing else clears it.
		return m_BackButtonPressed;
	}

	/*--------------------------
	コンバートするキーコード
	--------------------------*/
	protected int getConvertedKeycode( int keycode ) {
		
		// -1 for a key with no KEY_ bit, which then sets and clears none.
		int	key = -1;
		switch( keycode ) {
			case KeyEvent.KEYCODE_0:		key = KEY_0;			break;
			case KeyEvent.KEYCODE_1:		key = KEY_1;			break;
			case KeyEvent.KEYCODE_2:		key = KEY_2;			break;
			case KeyEvent.KEYCODE_3:		key = KEY_3;			break;
			case KeyEvent.KEYCODE_4:		key = KEY_4;			break;
			case KeyEvent.KEYCODE_5:		key = KEY_5;			break;
			case KeyEvent.KEYCODE_6:		key = KEY_6;			break;
			case KeyEvent.KEYCODE_7:		key = KEY_7;			break;
			case KeyEvent.KEYCODE_8:		key = KEY_8;			break;
			case KeyEvent.KEYCODE_9:		key = KEY_9;			break;
			case KeyEvent.KEYCODE_DPAD_LEFT:		key = KEY_LEFT;			break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:		key = KEY_RIGHT;			break;
			case KeyEvent.KEYCODE_DPAD_UP:			key = KEY_UP;			break;
			case KeyEvent.KEYCODE_DPAD_DOWN:		key = KEY_DOWN;			break;
			case KeyEvent.KEYCODE_DPAD_CENTER:		key = KEY_SELECT;		break;
			
		}

		return key;
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {

		boolean	flag = true;
		// Backの時だけチェックONがあれば
		if(  ( keyCode == KeyEvent.KEYCODE_BACK && !m_BackButtonEnable )){
			m_BackButtonPressed	= true;
			flag = true;	// handled, so the activity doesn't run its own Back
		}
		else {
			int key = getConvertedKeycode( keyCode );
			if ( key >= 0 ) m_nButton |= ( 1 << key );
			flag = super.onKeyDown( keyCode, event );
		}
		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		int key = getConvertedKeycode( keyCode );
		// Clears only the released key's bit, leaving other held keys set.
		if ( key >= 0 ) m_nButton &= ~( 1 << key );

		return super.onKeyUp( keyCode, event );
	}

	@Override
	public boolean onTouchEvent( MotionEvent e ) {
		int action = e.getAction();
		int pointCount = e.getPointerCount();
		int pointIndex = e.getActionIndex();

		// 下位8ビットでアクションの種類だけを取り出す
		switch( action & MotionEvent.ACTION_MASK ){
			case MotionEvent.ACTION_DOWN:				// 一点目
			case MotionEvent.ACTION_POINTER_DOWN:		// 二点目以降
			{
				for( int i = 0; i < m_TouchInfo.length; ++ i ) {
					// The first free slot takes the new finger, and its down, prev and up values
					// all start at the press point and time.
					if( m_TouchInfo[ i ].m_nId == - 1 ) {
						// Pixel to virtual: remove the viewport origin, scale, then subtract half
						// the virtual size so the centre is 0; in the 1920x1080 example pixel
						// (960, 540) becomes about (568 - 568, 320 - 320) = (0, 0).
						int nPosX = ( int ) ( ( e.getX( pointIndex ) - m_nOffsetTX ) * m_nOffsetSX );
						int nPosY = ( int ) ( ( e.getY( pointIndex ) - m_nOffsetTY ) * m_nOffsetSY );
						nPosX -= ( m_IsLandScape ? DISPLY_LONG_SIDE : DISPLY_SHORT_SIDE ) >> 1;
						nPosY -= ( m_IsLandScape ? DISPLY_SHORT_SIDE : DISPLY_LONG_SIDE ) >> 1;

						m_TouchInfo[ i ].m_nId				= e.getPointerId( pointIndex );

						m_TouchInfo[ i ].m_bIsTouch			= true;

						m_TouchInfo[ i ].m_bTouchDown		= true;
						m_TouchInfo[ i ].m_nTouchDownPosX	= nPosX;
						m_TouchInfo[ i ].m_nTouchDownPosY	= nPosY;
						m_TouchInfo[ i ].m_nTouchDownTime	= System.currentTimeMillis();

						m_TouchInfo[ i ].m_nTouchPrevPosX	= nPosX;
						m_TouchInfo[ i ].m_nTouchPrevPosY	= nPosY;
						m_TouchInfo[ i ].m_nTouchPrevTime	= m_TouchInfo[ i ].m_nTouchDownTime;

						m_TouchInfo[ i ].m_nTouchUpPosX		= nPosX;
						m_TouchInfo[ i ].m_nTouchUpPosY		= nPosY;
						m_TouchInfo[ i ].m_nTouchUpTime		= m_TouchInfo[ i ].m_nTouchDownTime;
						break;
					}
				}
			}
			break;

			case MotionEvent.ACTION_MOVE:				// 触れた状態での移動
			{
				// Each pointer in the event is matched to its slot by id; only the Up position and
				// time change, so the movement since the last buttonProc is Up minus Prev.
				for( int i = 0; i < pointCount; ++i ) {
					int id = e.getPointerId( i );
					for( int j = 0; j < m_TouchInfo.length; ++ j ) {
						if( m_TouchInfo[ j ].m_nId == id ) {
							int nPosX = ( int ) ( ( e.getX( i ) - m_nOffsetTX ) * m_nOffsetSX );
							int nPosY = ( int ) ( ( e.getY( i ) - m_nOffsetTY ) * m_nOffsetSY );
							nPosX -= ( m_IsLandScape ? DISPLY_LONG_SIDE : DISPLY_SHORT_SIDE ) >> 1;
							nPosY -= ( m_IsLandScape ? DISPLY_SHORT_SIDE : DISPLY_LONG_SIDE ) >> 1;

							m_TouchInfo[ j ].m_nTouchUpPosX		= nPosX;
							m_TouchInfo[ j ].m_nTouchUpPosY		= nPosY;
							m_TouchInfo[ j ].m_nTouchUpTime		= System.currentTimeMillis();
							break;
						}
					}
				}
			}
			break;

			case MotionEvent.ACTION_UP:					// 一点目が離された
			{
				int id = e.getPointerId( pointIndex );
				for( int i = 0; i < m_TouchInfo.length; ++ i ) {
					// The last finger leaving means no touch remains, so every slot loses
					// m_bIsTouch, while only the matching slot gets the release flag and position.
					m_TouchInfo[ i ].m_bIsTouch	= false;

					if( m_TouchInfo[ i ].m_nId == id ) {							// 同じ番号（指）だった
						int nPosX = ( int ) ( ( e.getX( pointIndex ) - m_nOffsetTX ) * m_nOffsetSX );
						int nPosY = ( int ) ( ( e.getY( pointIndex ) - m_nOffsetTY ) * m_nOffsetSY );
						nPosX -= ( m_IsLandScape ? DISPLY_LONG_SIDE : DISPLY_SHORT_SIDE ) >> 1;
						nPosY -= ( m_IsLandScape ? DISPLY_SHORT_SIDE : DISPLY_LONG_SIDE ) >> 1;

						m_TouchInfo[ i ].m_bIsTouch			= false;

						m_TouchInfo[ i ].m_bTouchUp			= true;
						m_TouchInfo[ i ].m_nTouchUpPosX		= nPosX;
						m_TouchInfo[ i ].m_nTouchUpPosY		= nPosY;
						m_TouchInfo[ i ].m_nTouchUpTime		= System.currentTimeMillis();
					}
				}
			}
			break;

			case MotionEvent.ACTION_POINTER_UP:			// 二点目以降が離された
			{
				int id = e.getPointerId( pointIndex );
				for( int i = 0; i < m_TouchInfo.length; ++ i ) {
					// Only the lifted finger's slot is marked; it stays taken until buttonProc
					// sees m_bTouchUp and frees it.
					if( m_TouchInfo[ i ].m_nId == id ) {							// 同じ番号（指）だった
						int nPosX = ( int ) ( ( e.getX( pointIndex ) - m_nOffsetTX ) * m_nOffsetSX );
						int nPosY = ( int ) ( ( e.getY( pointIndex ) - m_nOffsetTY ) * m_nOffsetSY );
						nPosX -= ( m_IsLandScape ? DISPLY_LONG_SIDE : DISPLY_SHORT_SIDE ) >> 1;
						nPosY -= ( m_IsLandScape ? DISPLY_SHORT_SIDE : DISPLY_LONG_SIDE ) >> 1;

						m_TouchInfo[ i ].m_bIsTouch			= false;

						m_TouchInfo[ i ].m_bTouchUp			= true;
						m_TouchInfo[ i ].m_nTouchUpPosX		= nPosX;
						m_TouchInfo[ i ].m_nTouchUpPosY		= nPosY;
						m_TouchInfo[ i ].m_nTouchUpTime		= System.currentTimeMillis();
						break;
					}
				}
			}
			break;

			// A cancelled gesture ends every touch, with no release to read.
			case MotionEvent.ACTION_CANCEL:
			{
				// Slots are freed at once without m_bTouchUp, so no release is reported for them.
				for( int i = 0; i < m_TouchInfo.length; ++ i ) {
					m_TouchInfo[ i ].m_bIsTouch	= false;
					m_TouchInfo[ i ].m_nId		= - 1;
				}
			}
			break;

			default:
			break;
		}


		// Returning true keeps the view receiving the rest of each gesture after ACTION_DOWN.
		return true;
	}

	/*--------------------------
	ボタン情報の更新
	--------------------------*/
	public void buttonProc()
	{
		// Edges come from the XOR of the old and new masks: old 0110 and new 0011 give changed
		// 0101, pressed 0001 (AND new) and released 0100 (AND old).
		m_nTrigerButton		= m_nOldButton ^ m_nButton;
		m_nTrigerButton		&= m_nButton;
		m_nTrigerUpButton	= m_nOldButton ^ m_nButton;
		m_nTrigerUpButton	&= m_nOldButton;

		m_nOldButton		= m_nButton;

		for( int i = 0; i < m_TouchInfo.length; ++ i ) {

			// Prev catches up with the latest position, so the next Up minus Prev is the movement
			// since this call.
			m_TouchInfo[ i ].m_nTouchPrevPosX	= m_TouchInfo[ i ].m_nTouchUpPosX;
			m_TouchInfo[ i ].m_nTouchPrevPosY	= m_TouchInfo[ i ].m_nTouchUpPosY;
			m_TouchInfo[ i ].m_nTouchPrevTime	= m_TouchInfo[ i ].m_nTouchUpTime;

			// Slots are freed only here, so a released slot's data stays readable until this call.
			if( m_TouchInfo[ i ].m_bTouchUp ) {
				m_TouchInfo[ i ].m_nId				= - 1;		// 無効な値
			}

			// Touch Down/Up flags set by events stay visible until this call clears them, while
			// the key edge masks are only computed here, so callers must read touch flags before
			// buttonProc and key edges after it.
			m_TouchInfo[ i ].m_bTouchDown		= false;
			m_TouchInfo[ i ].m_bTouchUp			= false;
		}
	}
}
