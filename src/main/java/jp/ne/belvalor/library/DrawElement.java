/*
 * Base class for drawable items managed by IApliManager. It holds a draw priority with a change
 * flag, a unique ID, a linked flag and a deleting flag, and leaves the display flag, calculation
 * and painting to subclasses. Release only reaches the manager after SetManager has given it one.
 */
package jp.ne.belvalor.library;

public abstract class DrawElement {
	private int		m_Priority;		//優先度
	private boolean m_PriorityChange;//優先度更新フラグ
	private int		m_Unique;		//固有identifier
	private boolean	m_IsLinked;		//リンク時のTrue
	private boolean	m_Deleting;		//削除処理実行中フラグ
	protected IApliManager	m_Manager;	//管理クラス
	
	/** システムセット @param mgr マネージャ */
	public void SetManager( IApliManager mgr ){	m_Manager = mgr; }
	/** スタック解放 */
	public void Release(){ if( m_Manager != null ){ m_Manager.release( this );}}


	/** 削除処理実行中 */
	public void Deleting(){ m_Deleting = true; }
	/** 削除処理実行中 @return 削除処理中はtrue */
	public boolean IsDeleting(){ 
		return m_Deleting; 
		}

	/** 優先度セット */
	public void SetPriority( int priority ){
		// Only a real change raises the flag, so setting the same value again leaves it untouched;
		// once raised it stays set until ResetPriorityChangeFlag.
		if( m_Priority != priority ){
			m_Priority = priority;
			m_PriorityChange = true;
		}
	}
	
	/** 一括優先セット */
	public static void SetPriority( DrawElement[] elem,int priority ){
		// A null array counts as empty.
		int nNum = ( elem != null ) ? ( elem.length ):( 0 );
			
		for( int loop = 0;loop < nNum;loop ++ ){
			elem[loop].SetPriority( priority );
		}
	}
	
	/** 優先度取得 */
	public int GetPriority(){ return m_Priority; }
	/** 優先度更新フラグリセット */
	public void ResetPriorityChangeFlag(){ m_PriorityChange = false; }
	/** 優先度更新フラグ取得 */
	public boolean GetPriorityChangeFlag(){ return m_PriorityChange; }
	
	/** 固有ID設定 */
	public void SetUnique(int unique){ m_Unique = unique;	}
	/** 固有ID取得 */
	public int GetUnique(){ return m_Unique; }

	/** リンクフラグセット trueの時はリンク中 */
	public void SetLinkedFlag( boolean isLinked ){ m_IsLinked = isLinked; }
	/** リンクフラグゲット */	
	public boolean GetLinkedFlag(){ return m_IsLinked; } 

	/** 表示フラグ取得 */
	public abstract int GetDispFlag();
	/** 演算 */
	public abstract int Calculation();
	/** 描画 */	
	public abstract void Paint(Object gl);
	

}
