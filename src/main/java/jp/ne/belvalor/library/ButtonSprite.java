/*
 * Turns sprites into touch buttons; each slot holds a Sprite or NinePatchSprite with texture
 * coordinates for its normal, pressed and disabled looks. Run needs SetManager and Alloc to have
 * been called first. Each call reads touch 0 from the manager's renderer and records the slot hit
 * on touch-down. On touch-up it sets the result to the slot under the release point, then rewrites
 * texture offsets when something changed. The result stays until ResetResult; LockToggle and
 * OnceSelect change how the pressed look and the release are handled.
 */
package jp.ne.belvalor.library;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ButtonSprite {
	private IApliManager	m_Manager;
	private boolean	m_InputEnable;	//入力可不可
	private boolean	m_Lock;			//選択状態維持
	private boolean	m_Refresh;		//更新フラグ 
	/**
	 * -1 while nothing is held; otherwise the slot hit at touch-down, which shows its pressed look
	 * until release.
	 */
	private int		m_PushingSprtNo;//押されている画像
	/**
	 * -1 until a release. After that it is the slot under the release point, which can differ from
	 * the pressed slot or be -1.
	 */
	private int		m_Result;		//選択結果
	/**
	 * When true, releasing neither sets a result nor clears the held slot, so the first pressed
	 * button stays pressed until ResetResult.
	 */
	private boolean	m_OnceSelect;	//選択のみ
	
	/**
	 * Indexed by setting ID; null entries are skipped by both drawing and hit tests.
	 */
	private ButtonInfo[] 	m_PushCheckSprt;//ボタン情報
	
	public ButtonSprite(){}
	
	/** 選択結果取得 @retval -1 ボタン未選択  */
	public int GetResult(){ return m_Result; }
	/** ボタン選択中 */
	public boolean IsPushingButton(){ return m_PushingSprtNo >= 0; }
	/** 選択結果リセット */
	public void ResetResult(){
		// Clears both values so the next touch-down starts a new selection; with OnceSelect on,
		// this is the only way a held slot is cleared.
		m_Result = -1;
		m_PushingSprtNo = -1;
	}
	
	public void SetManager( IApliManager mgr ){
		m_Manager = mgr;
	}
	
	/**
	 * 確保
	 * @param maxNum 選択項目
	 */
	public void Alloc(int maxNum){
		// Drops all earlier buttons and state, but m_Lock and m_OnceSelect keep their values.
		m_PushCheckSprt = new ButtonInfo[maxNum];
		m_Result		= -1;
		m_PushingSprtNo	= -1;
		m_InputEnable	= true;
		m_Refresh		= true;		
	}
	
	/**
	 * セット
	 * @param index		設定ID 
	 * @param sprt		Sprite
	 * @param u1		押されていない時のU座標
	 * @param v1		押されていない時のV座標
	 * @param u2		押されている時のU座標
	 * @param v2		押されている時のV座標
	 * @param u3		無効時のU座標
	 * @param v3		無効時のV座標
	 */
	public void Set( int index,Sprite sprt,int u1,int v1,int u2,int v2,int u3,int v3){
		// Indexes at or past the array length are ignored.
		if(( m_PushCheckSprt != null ) && ( m_PushCheckSprt.length > index )){
			m_PushCheckSprt[index] = new ButtonInfo( sprt, u1, v1, u2, v2, u3, v3 );
			m_Refresh = true;
		}
	}
	
	/**
	 * セット
	 * @param index		設定ID 
	 * @param sprt		Sprite
	 * @param u1		押されていない時のU座標
	 * @param v1		押されていない時のV座標
	 * @param u2		押されている時のU座標
	 * @param v2		押されている時のV座標
	 */
	public void Set( int index,Sprite sprt,int u1,int v1,int u2,int v2){
		if(( m_PushCheckSprt != null ) && ( m_PushCheckSprt.length > index )){
			m_PushCheckSprt[index] = new ButtonInfo( sprt, u1, v1, u2, v2 );
			m_Refresh = true;
		}
	}
	
	
	/**
	 * セット
	 * @param index		設定ID 
	 * @param sprt		NinePatchSprite
	 * @param u1		押されていない時のU座標
	 * @param v1		押されていない時のV座標
	 * @param u2		押されている時のU座標
	 * @param v2		押されている時のV座標
	 */
	public void Set( int index,NinePatchSprite sprt,int u1,int v1,int u2,int v2){
		if(( m_PushCheckSprt != null ) && ( m_PushCheckSprt.length > index )){
			m_PushCheckSprt[index] = new ButtonInfo( sprt, u1, v1, u2, v2 );
			m_Refresh = true;
		}
	}
	
	/**
	 * Scales only the hit box, not the drawn sprite, around the sprite's middle point; the slot
	 * must already have been set.
	 */
	public void SetAdjustScale( int index,float scaleX,float scaleY ){
		if(( m_PushCheckSprt != null ) && ( m_PushCheckSprt.length > index )){
			m_PushCheckSprt[index].m_AdjustScaleX = scaleX;
			m_PushCheckSprt[index].m_AdjustScaleY = scaleY;
		}		
	}
	
	/**
	 * イネーブル取得
	 * @param index		設定ID
	 * @return true ： イネーブル 
	 */
	public boolean IsEnable( int index ){
		return (( m_PushCheckSprt != null ) && ( m_PushCheckSprt.length > index )) ? 
					(m_PushCheckSprt[index].m_Enable):( false );
	}
	
	/**
	 * イネーブルセット
	 * @param index		設定ID
	 * @param enable	true : 選択可 
	 */
	public void SetEnable( int index,boolean enable ){
		if(( m_PushCheckSprt != null ) && ( m_PushCheckSprt.length > index )){
			// Marks a refresh so the next Run switches the slot between its disabled and normal
			// texture.
			m_PushCheckSprt[index].m_Enable = enable;
			m_Refresh = true;
		}
	}

	/**
	 * 入力許可
	 * @param enable true 入力許可 
	 */
	public void InputEnable( boolean enable ){
		m_InputEnable = enable;
	}
	
	/**
	 * 選択しつづけのセット
	 * @param lock true 選択状態維持
	 */
	public void LockToggle( boolean lock ){
		m_Lock = lock;
	}

	/**
	 * 一度の選択しか出来無くするセット
	 * @param once true タッチアップ時に選択結果を確定しない
	 */
	public void OnceSelect( boolean once ){
		m_OnceSelect = once;
	}
	
	/**
	 * 選択確認
	 * @return -1 選択の無し
	 */
	public int Run(){
		
		
		// With input disabled the frame counts as no touch, so a held button is released here and
		// a result is taken at the touch-up position.
		boolean isTouch = (m_InputEnable) ? (m_Manager.getRender().isTouch(0)):(false);
		
		if( m_PushingSprtNo < 0 ){
			if( isTouch ){
				// A touch-down on empty space gives -1, so nothing is held.
				m_PushingSprtNo = HitCheck( m_Manager.getRender().getTouchDownPosX(0), m_Manager.getRender().getTouchDownPosY(0) );
				m_Refresh = true;
			}	
		}
		else {
			if(( !isTouch ) && ( !m_OnceSelect )){
				// The result is the button under the release point. Pressing one button and
				// releasing over another selects the second, and releasing over no button gives
				// -1.
				m_Result = HitCheck( m_Manager.getRender().getTouchUpPosX(0), m_Manager.getRender().getTouchUpPosY(0) );
				m_PushingSprtNo = -1;
				m_Refresh = true;
			}
		}
			
		// Texture offsets are rewritten only after a state change, not on every call.
		if( m_Refresh ){
			int nNum = m_PushCheckSprt.length;
			
			for( int loop = 0;loop < nNum;loop ++ ){
				if( m_PushCheckSprt[loop] != null ){
					if( m_PushCheckSprt[loop].m_Enable ){
						// The held slot shows its pressed look, and with lock on so does the last
						// result; every other enabled slot shows its normal look.
						if( (m_PushingSprtNo != loop) &&
							((!m_Lock) || ( m_Result != loop ))){
							// A slot uses m_NSprt whenever m_Sprt is null.
							if ( m_PushCheckSprt[loop].m_Sprt != null) {
								m_PushCheckSprt[loop].m_Sprt.SetTexturePosition(
									m_PushCheckSprt[loop].m_Data[0], m_PushCheckSprt[loop].m_Data[1] );
							} else {
								m_PushCheckSprt[loop].m_NSprt.SetTexturePosition(
								m_PushCheckSprt[loop].m_Data[0], m_PushCheckSprt[loop].m_Data[1] );
							}
						}
						else {
							if ( m_PushCheckSprt[loop].m_Sprt != null) {
								m_PushCheckSprt[loop].m_Sprt.SetTexturePosition(
									m_PushCheckSprt[loop].m_Data[2], m_PushCheckSprt[loop].m_Data[3] );
							} else {							
								m_PushCheckSprt[loop].m_NSprt.SetTexturePosition(
									m_PushCheckSprt[loop].m_Data[2], m_PushCheckSprt[loop].m_Data[3] );
							}
						}
					}
					else {
						// Disabled slots use the third coordinate pair, which equals the normal
						// pair when the slot was set without u3, v3.
						if ( m_PushCheckSprt[loop].m_Sprt != null) {						
							m_PushCheckSprt[loop].m_Sprt.SetTexturePosition(
								m_PushCheckSprt[loop].m_Data[4], m_PushCheckSprt[loop].m_Data[5] );
						} else {
							m_PushCheckSprt[loop].m_NSprt.SetTexturePosition(
								m_PushCheckSprt[loop].m_Data[4], m_PushCheckSprt[loop].m_Data[5] );
						}
					}
				}
			}
			
			m_Refresh = false;
		}

		return m_Result;
	}
	
	/**
	 * 押された物の確認	
	 */
	private int HitCheck( int nTouchX,int nTouchY ){	
		int nNum = m_PushCheckSprt.length;
		
		// When buttons overlap, the lowest index wins. A disabled button can't be selected.
		for( int loop = 0;loop < nNum;loop ++ ){
			if( m_PushCheckSprt[loop] != null && m_PushCheckSprt[loop].m_Enable ){
				if ( m_PushCheckSprt[loop].m_Sprt != null) {
					if( HitCheck( m_PushCheckSprt[loop].m_Sprt,nTouchX,nTouchY,
						m_PushCheckSprt[loop].m_AdjustScaleX,
						m_PushCheckSprt[loop].m_AdjustScaleY )){
						return loop; 
					}
				} else {
					if( HitCheck( m_PushCheckSprt[loop].m_NSprt,nTouchX,nTouchY,
						m_PushCheckSprt[loop].m_AdjustScaleX,
						m_PushCheckSprt[loop].m_AdjustScaleY )){
						return loop; 
					}
				}
			}
		}
		
		return -1;
	}

	/**
	 * Sprite版	
	 */
	//========================================================
	public static boolean HitCheck( Sprite sprt,int nTouchX,int nTouchY,float scaleX,float scaleY ){
		boolean nResult = false;
		
		// Only sprites whose display flag is 0 can be hit; any other flag makes the button
		// untouchable.
		if(( sprt != null ) && ( sprt.GetDispFlag() == 0 )){
			Matrix mat = new Matrix();
			RectF  src = new RectF();

			// Translating and then pre-scaling means the local rectangle is first scaled about the
			// middle point, then moved to the sprite position.
			mat.setTranslate( sprt.GetPositionX(), sprt.GetPositionY() );
			mat.preScale( sprt.GetScaleX() * scaleX, sprt.GetScaleY() * scaleY );
		
			// Example: position (100,200), middle (16,16), size 32x32, sprite scale 1 and adjust
			// scale 2 give local x -16..16. Scaling makes that -32..32 and the move makes it
			// 68..132, with y running 168..232.
			src.left   = -sprt.GetMiddlePositionX();
			src.right  = src.left + sprt.GetWidth();
			src.top    = -sprt.GetMiddlePositionY();
			src.bottom = src.top + sprt.GetHeight();
			
			//変換する
			mat.mapRect(src);
			
			// All four edges count as inside.
			if( src.left <= nTouchX ){
				if( nTouchX <= src.right ){
					if( src.top <= nTouchY ){
						if( nTouchY <= src.bottom ){
							nResult = true;
						}
					}
				}
			}
		}
		
		return nResult;
	}

	/**
	 * NinePatchSprite版	
	 */
	//========================================================
	public static boolean HitCheck( NinePatchSprite sprt,int nTouchX,int nTouchY,float scaleX,float scaleY ){
		// Same test as the Sprite version, using the NinePatchSprite's position, scale, middle
		// point and size.
		boolean nResult = false;
		
		if(( sprt != null ) && ( sprt.GetDispFlag() == 0 )){
			Matrix mat = new Matrix();
			RectF  src = new RectF();

			mat.setTranslate( sprt.GetPositionX(), sprt.GetPositionY() );
			mat.preScale( sprt.GetScaleX() * scaleX, sprt.GetScaleY() * scaleY );
		
			src.left   = -sprt.GetMiddlePositionX();
			src.right  = src.left + sprt.GetWidth();
			src.top    = -sprt.GetMiddlePositionY();
			src.bottom = src.top + sprt.GetHeight();
			
			//変換する
			mat.mapRect(src);
			
			if( src.left <= nTouchX ){
				if( nTouchX <= src.right ){
					if( src.top <= nTouchY ){
						if( nTouchY <= src.bottom ){
							nResult = true;
						}
					}
				}
			}
		}
		
		return nResult;
	}	
	/**
	 * ボタン情報
	 */
	private class ButtonInfo {
		public Sprite 				m_Sprt;		//Sprite
		public NinePatchSprite 	m_NSprt;	//NinePatchSprite
		public boolean				m_Enable;	//有効無効
		public int[]				m_Data;		//選択無しU,V 選択U,V 無効U,V
		
		/**
		 * Multipliers on the hit box only; each slot starts at 1.0.
		 */
		public float				m_AdjustScaleX;	//感知拡張
		public float				m_AdjustScaleY;//感知拡張

		public ButtonInfo( Sprite sprt,int u1,int v1,int u2,int v2 ){
			m_Sprt	= sprt;	
			m_NSprt	= null;
			m_Enable 	= true;
			m_Data   	= new int[6];
			m_Data[0]	= u1;m_Data[1] = v1;
			// Without disabled coordinates, the disabled look reuses the normal coordinates.
			m_Data[4]	= m_Data[0];		
			m_Data[5]	= m_Data[1];
			m_Data[2]	= u2;m_Data[3] = v2;
			m_AdjustScaleX	= 1.0f;
			m_AdjustScaleY	= 1.0f;
		}			

		public ButtonInfo( Sprite sprt,int u1,int v1,int u2,int v2,int u3,int v3 ){
			m_Sprt		= sprt;	
			m_NSprt				= null;
			m_Enable 	= true;
			m_Data   	= new int[6];
			m_Data[0]	= u1;m_Data[1] = v1;
			m_Data[4]	= u3;m_Data[5] = v3;		
			m_Data[2]	= u2;m_Data[3] = v2;
			m_AdjustScaleX	= 1.0f;
			m_AdjustScaleY	= 1.0f;
		}

		public ButtonInfo( NinePatchSprite sprt,int u1,int v1,int u2,int v2 ){
			m_Sprt	= null;
			m_NSprt			= sprt;	
			m_Enable 	= true;
			m_Data   	= new int[6];
			m_Data[0]	= u1;m_Data[1] = v1;
			m_Data[4]	= m_Data[0];		
			m_Data[5]	= m_Data[1];
			m_Data[2]	= u2;m_Data[3] = v2;
			m_AdjustScaleX	= 1.0f;
			m_AdjustScaleY	= 1.0f;
		}		
	}
	
}
