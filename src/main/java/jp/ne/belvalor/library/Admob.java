/*
 * Shows a smart-banner ad inside the manager's base layout, as a task with no per-frame work.
 * InitAdMobView creates and loads the view once. Disp shows or hides it, Callback passes pause and
 * resume to it, and TaskEnd removes it through Relese. View creation, display changes and teardown
 * are posted to the application's handler, so they run in the order they were posted.
 */
package jp.ne.belvalor.library;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** 
 * AdMob表示制御
 */
public class Admob extends TaskElement {
	public static final String TaskName = "AdmobTask";
	
	/** AdMobビュー */
	private AdView		m_adMobView;
	
	/** 初期化フラグ */
	private boolean		m_Init;
	
	/** コンストラクタ */
	public Admob( IApliManager mgr ) {
		mgr.add( this );
	}
	
	/** タスクレベル取得 */
	public int GetTaskLevel(){ return 0; }
	
	/**
	 * Reports that this task has no per-frame work; Run is empty.
	 */
	public boolean IsRunnable(){ return false; }
	/** 開始 */
	public void TaskStart(){
		m_Init = false;
	}

	/** 終了 */
	public boolean TaskEnd(){
		Relese();
		return true;
	}
	/** 動作 */	
	public void Run(){}

	public boolean IsInit(){ return m_Init; }
	
	/**
	 * 初期化
	 */
	public void InitAdMobView(final String unitID,final int gravity) {
		// m_Init is set right after posting, before the view exists, so IsInit can be true while
		// m_adMobView is still null; the null checks in Disp, Callback and Relese cover that
		// window.
		if( !m_Init ){
			SetTaskName( TaskName );

			m_Manager.m_application.m_handler.post(new Runnable() {
				public void run() {
					m_adMobView = new AdView(m_Manager.m_application);
					// 広告ユニットIDを設定
					m_adMobView.setAdUnitId( unitID );
					
					// 広告サイズを設定する
					m_adMobView.setAdSize(AdSize.SMART_BANNER);
					m_adMobView.setBackgroundColor(Color.TRANSPARENT);
					
					// 広告取得時に広告を表示しない
					m_adMobView.setVisibility(View.GONE);
					
					// 広告をレイアウトに追加する
					m_Manager.m_BaseLayout.addView(
						m_adMobView,
						new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT,
							gravity));

					// 広告リクエストを作成する
					m_adMobView.loadAd(new AdRequest.Builder().build());
				}
			});
			
			m_Init = true;

			// Adds this object to the manager's handler list; Relese takes it off again with
			// releaseHandler.
			m_Manager.addHandler(this);
		}
	}
	
	
	
	/**
	 * 解放
	 */
	public void Relese() {
		m_Manager.m_application.m_handler.post(new Runnable() {
	        public void run() {
				// The null check makes a second release, or a release before the view was built,
				// leave the layout unchanged.
				if ( m_adMobView != null) {
					m_adMobView.destroy();
					
					m_Manager.m_BaseLayout.removeView(m_adMobView);
					
					m_adMobView = null;
				}
			}
		});
		
		// The handler is unregistered at once, while the view teardown waits for the posted
		// runnable to run.
		m_Manager.releaseHandler( this );
	}
	
	/**
	 * 表示/非表示
	 */
	public void Disp(final boolean bDisp) {
		m_Manager.m_application.m_handler.post(new Runnable() {
	        public void run() {
				// 広告を表示
				if (m_adMobView != null) {
					// Hiding uses INVISIBLE, which keeps the view's layout space, unlike the GONE
					// set when the view is created.
					m_adMobView.setVisibility(bDisp ? View.VISIBLE
													: View.INVISIBLE);
				}
			}
	    });
	}

	/** ハンドラー */
	public boolean Callback(String type,Object param) {
		if (type.equals("pause")) {
			// 広告の一時停止
			if ( m_adMobView != null) {
				m_adMobView.pause();
			}
		} else if (type.equals("resume")) {
			// 広告の再開
			if( m_adMobView != null){
				m_adMobView.resume();
			}
		}
		// Returns false for every event type.
		return false;
	}
}
