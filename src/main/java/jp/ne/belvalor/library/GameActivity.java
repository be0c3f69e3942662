/*
 * Hosts the game as a full-screen activity that passes lifecycle events to an IApliManager and
 * runs one background worker thread for HTTP transfers. A caller starts a transfer with ReadHttp,
 * which stores the request fields and wakes the worker; the worker's run loop calls http2data
 * outside the monitor, then clears the request. Callers poll IsAccess until it turns false, then
 * read GetAccessData, GetAccessDataSize and GetError. The activity's monitor guards the handover
 * of a request, and onDestroy stops both the worker and the manager's thread.
 */
package jp.ne.belvalor.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class GameActivity extends Activity implements Runnable
{
	// ゲーム用表示ハンドラ
	public Handler m_handler = new Handler();

	// 起動時処理
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // ステータスバー表示を無効
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルバー表示を無効
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 半透明にする
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // The request fields are reset before the worker starts, so its first check finds no
        // request and it waits.
        m_accessData = null;
        m_accessPath = null;
        m_accessType = 0;

		// アプリマネージャー
        m_manager = new IApliManager(this);

		// 非同期アクセス用スレッド
        m_bIsRunning = true;
        // A single worker serves every ReadHttp call, so only one transfer can be in flight at a
        // time.
        m_accessThread = new Thread(this);
        m_accessThread.start();
	}

	// アプリ終了時処理
	public synchronized void onDestroy()
	{
		// スレッド終了
		m_bIsRunning = false;
		// Clearing the type also stops a transfer that is still reading, at its next read.
		m_accessType = 0;
        // Wakes the worker if it is blocked in wait(), so it sees m_bIsRunning false and leaves
        // its loop.
        notifyAll();

		if (m_manager != null)
		{
			// The loop repeats until the manager reports that its thread has ended, calling
			// endThread again on each pass.
			while (m_manager.isEndThread()==false)
			{
				try
				{
					m_manager.endThread();
					// wait releases this monitor for up to 100 ms, so the worker can still enter
					// its synchronized blocks and finish.
					wait(100);
				} catch (InterruptedException e) { }
			}
			m_manager = null;
		}

		super.onDestroy();
	}

	// ポーズ
	@Override
	protected void onPause()
	{
		super.onPause();
		if (m_manager != null) m_manager.pause();
	}

	//再開
	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_manager != null) m_manager.resume();
	}

	//新しいインテントの受信
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (m_manager != null) m_manager.newIntent(intent);
    }

	//他アプリ復帰
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The manager gets the result first, and the base class handles it only when there is no
		// manager or the manager returns false.
		if (m_manager==null || m_manager.activityResult(requestCode, resultCode, data)==false)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 非同期アクセス用スレッド
	private volatile boolean m_bIsRunning;
	private Thread m_accessThread;
    private IApliManager m_manager;

	/**
	 * The worker waits under the monitor and transfers outside it, so ReadHttp refuses at once and
	 * onDestroy does not wait for a transfer. The unsynchronized CancelAccess can act during a
	 * transfer; ReadHttp still refuses until that transfer's copy has stopped.
	 */
	public void run()
	{
		while (m_bIsRunning)
		{
			synchronized (this)
			{
				// The request is checked first, so a notifyAll sent before the wait is not lost.
				if (m_accessType == 0 && m_bIsRunning)
				{
					try {wait();} catch (InterruptedException e) { }
				}

				if (m_bIsRunning==false) break;

				// A request cancelled before the worker wakes leaves the type at 0, so it is
				// dropped without any transfer.
				m_accessBusy = (m_accessType != 0);
			}

			if (m_accessBusy)
			{
				// Runs without the lock, so ReadHttp and IsAccess can return while the network
				// call blocks.
				http2data();
				synchronized (this)
				{
					// IsAccess turns false only now, after every result field is set, so a poller
					// never reads half-written results.
					m_accessType = 0;
					m_accessBusy = false;
				}
			}
		}

		m_accessThread = null;
		m_accessData = null;
		m_accessUrl = null;
	}

	private void http2data()
	{
    	HttpURLConnection con = null;
    	InputStream in = null;
    	OutputStream ou = null;
		byte[] data = new byte[16384];

		try
		{
			// URLに接続
	        URL url = new URL(m_accessUrl);
	        con = (HttpURLConnection)url.openConnection();

	        con.setDoInput(true);

	        // A non-null post body makes the request a POST; otherwise it is a GET.
	        if (m_accessPost != null)
	        {
	        	// POST
		        con.setDoOutput(true);
		        con.setRequestMethod("POST");
	        	con.connect();

                // リクエストボディの送信
                OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
                osw.write(m_accessPost);
                osw.flush();
                osw.close();
	        }
	        else
	        {
	        	// GET
		        con.setRequestMethod("GET");
	        	con.connect();
	        }

			in = con.getInputStream();

	        // A null path collects the body in memory for GetAccessData; otherwise it is written
	        // to that file and GetAccessData stays null.
	        if (m_accessPath == null)
	        {
	        	ou = new ByteArrayOutputStream();
	        }
	        else
	        {
	            ou = new FileOutputStream(m_accessPath);
	        }

			while (true)
			{
		        int size;

    			size = in.read(data);
    			// read returns -1 at end of stream; a cancel or shutdown is noticed here, after
    			// the current 16 KiB read returns.
    			if (size <= 0 || m_accessType==0 || !m_bIsRunning)
    			{
    				break;
    			}

	        	ou.write(data, 0, size);
	        	ou.flush();

	        	m_accessBytes += size;
			}

			ou.close();
			in.close();
			con.disconnect();

			// An empty body and a cancelled transfer both report failure the same way, through a
			// bare Exception in m_accessError.
			if (m_accessBytes == 0 || m_accessType==0)
			{
				m_accessError = new Exception();
				m_accessData = null;
			}
			else if (m_accessPath == null)
			{
				m_accessData = ((ByteArrayOutputStream)ou).toByteArray();
			}
		}
		catch (Exception e)
		{
			m_accessError = e;
			m_accessData = null;

			try
			{
				if (con!=null) con.disconnect();
				if (in!=null) in.close();
				if (ou!=null) ou.close();
			}
			catch (Exception e2)
			{
			}
		}
	}

    protected void AddTask(TaskElement task)
    {
        if (m_manager!=null)
        {
            m_manager.add(task);
        }
    }

	// 非同期アクセス処理
	private volatile int 	m_accessType;		// 0:なし 1:HTTP
	private boolean	m_accessBusy;		// ワーカーが転送中 (キャンセル後も写しが止まるまで)
	private String	m_accessUrl;
	private String 	m_accessPath;
	private String 	m_accessPost;
	private long	m_accessBytes;
	private byte[]	m_accessData;
	private Exception	m_accessError;

	// アクセス中か
	public boolean IsAccess()
	{
		return (m_accessType != 0);
	}

	// リードしたバイト数を取得
	public long GetAccessDataSize()
	{
		return m_accessBytes;
	}

	// バイトデータを取得
	public byte[] GetAccessData()
	{
		return m_accessData;
	}

	// 例外を取得
	public Exception GetError()
	{
		return m_accessError;
	}

	// アクセスキャンセル
	public void CancelAccess()
	{
		// Clears only the type; a running transfer stops at its next read, and ReadHttp keeps
		// refusing until m_accessBusy drops.
		m_accessType = 0;
	}

	// HTTPアクセスの開始（非同期）
	public synchronized boolean ReadHttp(String url, String filePath, String post)
	{
		boolean result = true;
		// Refuses while a request is pending or the worker is still copying, even after
		// CancelAccess.
		if (m_accessType != 0 || m_accessBusy)
		{
			result = false;
		}
		else
		{
			m_accessUrl = url;
			m_accessPath = filePath;
			m_accessPost = post;
			// Results from the previous transfer are cleared before the type is set, so a poller
			// never pairs old data with a new request.
			m_accessBytes = 0;
			m_accessData = null;
			m_accessError = null;
			m_accessType = 1;
			notifyAll();
		}

		return result;
	}
}
