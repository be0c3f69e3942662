package jp.ne.belvalor.library;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

/******************************************************************************************************
//
 * 	@brief		ムービー再生用クラス
 *
******************************************************************************************************/
public class MoviePlayer
{
	protected static GameActivity m_Application;

	protected static LinearLayout m_VideoLayout;

	protected boolean m_VideoInit;
	protected boolean m_VideoReady;
	protected boolean m_VideoPlaying;
	protected VideoView m_View;

	/*
	 * コンストラクタ
	 */
	public MoviePlayer(final GameActivity application, final ViewGroup baseLayout){

		m_Application = application;
		m_VideoInit = false;

		// The view is built on the handler's thread. Until this runs m_View is null and
		// m_VideoInit is false.
		m_Application.m_handler.post(new Runnable(){
			public void run(){
				m_View = new VideoView(m_Application);
				m_View.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
					public void onPrepared(MediaPlayer mediaplayer){ m_VideoReady = true; }
				});
				m_View.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					public void onCompletion(MediaPlayer mediaplayer){  m_VideoPlaying = false;	}
				});

				// The layout is static and shared by all players. It goes in at index 0 of the
				// base layout, behind the other children.
				if(m_VideoLayout == null){
					m_VideoLayout = new LinearLayout(m_Application);
					m_VideoLayout.setGravity(Gravity.CENTER);
					baseLayout.addView(m_VideoLayout, 0);
				}
				m_VideoLayout.addView(m_View);

				m_VideoInit = true;
			}
		});
	}

	/*
	 * ムービーファイルのセット
	 * @param	Uri		ファイルのUri
	 */
	public void SetMovie(final Uri uri){
		// Cleared at once on the caller's thread. onPrepared sets it again for the new source.
		m_VideoReady = false;
		m_Application.m_handler.post(new Runnable(){
			public void run(){ m_View.setVideoURI(uri); }
		});
	}

	/*
	 * ムービーファイルのセット
	 * @param	String	ファイルのフルパス
	 */
	public void SetMovie(final String path){
		m_VideoReady = false;
		m_Application.m_handler.post(new Runnable(){
			public void run(){ m_View.setVideoPath(path); }
		});
	}

	/*
	 * ムービーがオープン可能かを取得
	 * @return	bool	ムービーのオープン状態
	 */
	public boolean IsMovieReady(){ return m_VideoReady; }

	/*
	 * ムービーが再生中か調べる
	 * @return	bool	再生中ならｔｒｕｅ
	 */
	public boolean IsMoviePlaying(){ return m_VideoPlaying; }

	/*
	 * ムービーの再生位置を取得
	 * @return	int		再生位置（ミリ秒）
	 */
	public int GetCurrentPosition(){

		// This returns 0 until the movie is prepared.
		return (m_VideoReady) ? m_View.getCurrentPosition(): 0;
	}

	/*
	 * ムービーの再生位置を変更
	 * @param	int		指定開始位置（ミリ秒）
	 */
	public void SeekTo(int msec){

		if(m_VideoReady) m_View.seekTo(msec);
	}

	/*
	 * ムービーの再生開始
	 */
	public void PlayMovie(){
		if(m_VideoReady)
		{
			// Set before start. The completion listener clears it.
			m_VideoPlaying = true;
			m_View.start();
		}
	}

	/*
	 * ムービーの再生停止
	 */
	public void StopMovie(){
		// This pauses rather than stops, so the position is kept. Before the movie is prepared
		// (or the view exists) nothing plays.
		if(m_VideoReady) m_View.pause();
		m_VideoPlaying = false;
	}

	/*
	 * ムービーの表示切替
	 * @param	bool	表示するかどうか
	 */
	public void DispMovie(final boolean disp){

		// Checked when the runnable runs, after the constructor's, so a call before the view
		// exists still takes effect.
		m_Application.m_handler.post(new Runnable(){
			public void run(){
				if(m_VideoInit)  m_View.setVisibility((disp)?View.VISIBLE:View.GONE);
			}
		});
	}

	/*
	 * ムービーファイルのクローズ
	 */
	public void ReleaseMovie(){
		if(m_VideoInit){
			m_VideoInit = false;
			m_VideoReady = false;
			m_VideoPlaying = false;
			m_View.stopPlayback();

			m_Application.m_handler.post(new Runnable(){
				public void run(){
					m_VideoLayout.removeView(m_View);
					// The last view has gone, so the shared layout is removed. The next
					// constructor builds a new one.
					if(m_VideoLayout.getChildCount() == 0){
						((ViewGroup)m_VideoLayout.getParent()).removeView(m_VideoLayout);
						m_VideoLayout = null;
					}
				}
			});
		}
		else{
			// Before the constructor's runnable has built the view: release once it has.
			m_Application.m_handler.post(new Runnable(){
				public void run(){ if(m_VideoInit)  ReleaseMovie(); }
			});
		}
	}
}
