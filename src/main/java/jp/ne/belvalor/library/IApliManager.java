/*
 * Runs a game loop on its own thread and feeds the GL thread what to draw. Each tick it measures
 * elapsed time in 1/60-second units, runs the registered tasks in task-level order and then asks
 * the view to render. On the GL thread, onDrawFrame first applies the image loads and releases
 * queued by loadImage and releaseImage, then paints the draw elements sorted by priority. Tasks,
 * handlers, draw elements and queued images can change from either thread, so each has its own
 * lock, and the loops walk array copies. Activity lifecycle calls pause the loop and pass named
 * events to the registered handlers.
 */
package jp.ne.belvalor.library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The running game: owns the layout and the RenderOgl, runs the tasks on its frame thread and
 * paints the draw elements on the GL thread.
 */
public class IApliManager implements Runnable
{
	/**
	 * Set by the constructor, so it always points at the most recently constructed manager.
	 */
	public static IApliManager gApliManager;

	public GameActivity m_application;
	public FrameLayout m_BaseLayout;

	private RenderOgl m_Render;
	/**
	 * endThread writes this on another thread and the frame loop polls it, hence volatile; m_Ended
	 * turns true only once run() has left, even when a task threw.
	 */
	private volatile boolean m_EndRequest;
	private volatile boolean m_Ended;
	private volatile boolean m_Pause;

	/**
	 * Each tick sleeps 1000 / m_FrameRate ms, so 60 gives 16 ms; the rate must be positive.
	 */
	private int m_FrameRate = 60;
	/**
	 * Upper bound on one tick's sync count, so tasks never jump by more than this many 1/60 s
	 * after a stall.
	 */
	private int m_LimitSyncCount = 60;
	/**
	 * Elapsed 1/60-second units for the current tick; tasks read it through getSyncCount.
	 */
	private int m_SyncCount;

	private final ArrayList<TaskElement> m_Tasks = new ArrayList<TaskElement>();
	/**
	 * Receivers of lifecycle events through Callback; addHandler accepts any task, whether or not
	 * it is also in m_Tasks.
	 */
	private final ArrayList<TaskElement> m_Handlers = new ArrayList<TaskElement>();
	private final ArrayList<DrawElement> m_Draws = new ArrayList<DrawElement>();
	/**
	 * Set when the draw list changes; the sort itself waits for the next onDrawFrame.
	 */
	private boolean m_DrawSort;

	// GLスレッドで読み込む画像 (スロットごと); RELEASE はテクスチャの解放待ち
	private static final byte[] RELEASE = new byte[0];
	/**
	 * Per-slot inbox for the GL thread: a non-null entry is a pending load, the RELEASE instance a
	 * pending release, and onDrawFrame empties every slot. This array is also the lock for the two
	 * arrays below. Slots run 0..19.
	 */
	private final byte[][] m_ImageData = new byte[20][];
	private final int[] m_ImageUnique = new int[20];
	private final Bitmap.Config[] m_ImageFormat = new Bitmap.Config[20];

	private final Random m_Random = new Random();

	/**
	 * Lower levels run first; Arrays.sort on objects is stable, so tasks of equal level keep their
	 * order in m_Tasks.
	 */
	private static final Comparator<TaskElement> TASK_LEVEL = new Comparator<TaskElement>() {
		public int compare(TaskElement a, TaskElement b) { return a.GetTaskLevel() - b.GetTaskLevel(); }
	};
	private static final Comparator<DrawElement> DRAW_PRIORITY = new Comparator<DrawElement>() {
		public int compare(DrawElement a, DrawElement b) { return a.GetPriority() - b.GetPriority(); }
	};

	/**
	 * The view and media are set up before the frame thread starts, so its first tick never sees
	 * them missing.
	 */
	public IApliManager(GameActivity activity)
	{
		gApliManager = this;
		m_application = activity;

		m_BaseLayout = new FrameLayout(activity);
		m_Render = new RenderOgl(activity);
		m_BaseLayout.addView(m_Render);
		activity.setContentView(m_BaseLayout);

		MediaSoundElement.InitSound(16);
		MediaImageElement.InitTextureIds();

		new Thread(this).start();
	}

	///////////////////////////////////////////////////////////////////////////////
	//  フレームスレッド
	///////////////////////////////////////////////////////////////////////////////
	public void run()
	{
		try
		{
			frames();
		}
		finally
		{
			// A task that throws ends the frames, and onDestroy still sees the thread end.
			m_Ended = true;
		}
	}

	private void frames()
	{
		// last advances by whole sync units rather than to now, so the leftover fraction counts
		// next tick: 25 ms elapsed gives sync 1, last moves by 16.67 ms and 8.33 ms carry over.
		long last = System.nanoTime();
		while (!m_EndRequest)
		{
			// An interrupt only cuts the sleep short; elapsed time is measured from nanoTime, so
			// the sleep only paces the loop.
			try { Thread.sleep(1000 / m_FrameRate); } catch (InterruptedException e) { }

			long now = System.nanoTime();
			// While paused or before the view is ready no task runs, and last follows now so the
			// idle time is not counted after resume.
			if (m_Pause || !m_Render.isReady())
			{
				last = now;
				continue;
			}

			// 前フレームからの経過時間 (1/60秒単位)
			int sync = (int)((now - last) * 60 / 1000000000L);
			// Past the cap the backlog is dropped: with the default 60, a 2 s stall gives sync
			// 120, cut to 60, and last jumps to now.
			if (sync > m_LimitSyncCount)
			{
				sync = m_LimitSyncCount;
				last = now;
			}
			else
			{
				last += sync * 1000000000L / 60;
			}
			m_SyncCount = sync;

			// A sorted copy per tick: tasks added during the tick first run on the next one.
			TaskElement[] tasks = tasks();
			Arrays.sort(tasks, TASK_LEVEL);
			for (TaskElement task : tasks)
			{
				// A task released earlier in this tick is still in the copy; release sets its
				// deleting flag, which skips it here.
				if (!task.IsDeleting() && task.IsRunnable()) task.Run();
			}

			// Buttons and sound work after the tasks with the same sync; the paint happens later
			// on the GL thread.
			m_Render.buttonProc();
			MediaSoundElement.SoundProc(sync);
			m_Render.requestRender();
		}

		// Cleanup runs on the frame thread after the loop: every remaining task gets TaskEnd, then
		// sound and images are disposed.
		for (TaskElement task : tasks()) release(task);
		MediaSoundElement.Dispose();
		MediaImageElement.DisposeAllImage();
	}

	// タスクは実行中にも追加・解放されるので写しを回す
	private TaskElement[] tasks()
	{
		synchronized (m_Tasks)
		{
			return m_Tasks.toArray(new TaskElement[0]);
		}
	}

	public void setFrameRate(int rate) { m_FrameRate = rate; }
	public void setLimitSyncCount(int count) { m_LimitSyncCount = count; }
	public int getSyncCount() { return m_SyncCount; }

	/**
	 * Only a request: the loop notices it after its current sleep and tick, and isEndThread turns
	 * true only after the cleanup has run.
	 */
	public void endThread() { m_EndRequest = true; }
	public boolean isEndThread() { return m_Ended; }

	///////////////////////////////////////////////////////////////////////////////
	//  ライフサイクル
	///////////////////////////////////////////////////////////////////////////////
	public void pause()
	{
		// The tick in progress still finishes; the next one runs no task.
		m_Pause = true;
		MediaSoundElement.SystemPause(true);
		callHandlers("pause", null);
	}

	public void resume()
	{
		m_Pause = false;
		MediaSoundElement.SystemPause(false);
		callHandlers("resume", null);
	}

	public void newIntent(Intent intent)
	{
		callHandlers("newIntent", intent);
	}

	public boolean activityResult(int requestCode, int resultCode, Intent data)
	{
		// Handlers get an Object[] of boxed requestCode, boxed resultCode and the Intent; the
		// result is true when any handler returned true.
		return callHandlers("activityResult", new Object[] { requestCode, resultCode, data });
	}

	/**
	 * Every handler gets the event even after one has taken it; the copy lets a handler add or
	 * remove handlers during its call.
	 */
	private boolean callHandlers(String type, Object param)
	{
		TaskElement[] handlers;
		synchronized (m_Handlers)
		{
			handlers = m_Handlers.toArray(new TaskElement[0]);
		}
		boolean taken = false;
		for (TaskElement handler : handlers)
		{
			if (handler.Callback(type, param)) taken = true;
		}
		return taken;
	}

	public void addHandler(TaskElement task)
	{
		// A task already registered is not added twice.
		synchronized (m_Handlers) { if (!m_Handlers.contains(task)) m_Handlers.add(task); }
	}

	public void releaseHandler(TaskElement task)
	{
		synchronized (m_Handlers) { m_Handlers.remove(task); }
	}

	///////////////////////////////////////////////////////////////////////////////
	//  タスク
	///////////////////////////////////////////////////////////////////////////////
	public void add(TaskElement task)
	{
		// The manager is set before the task can be seen in the list, and TaskStart runs on the
		// caller's thread outside the lock.
		task.SetManager(this);
		synchronized (m_Tasks) { m_Tasks.add(task); }
		task.TaskStart();
	}

	/**
	 * Only a task actually in the list gets SetDeleting and TaskEnd, so a second release does
	 * nothing.
	 */
	public void release(TaskElement task)
	{
		boolean linked;
		synchronized (m_Tasks) { linked = m_Tasks.remove(task); }
		if (linked)
		{
			task.SetDeleting();
			task.TaskEnd();
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//  描画
	///////////////////////////////////////////////////////////////////////////////
	public void add(DrawElement elem)
	{
		// The linked flag is read and set under the lock, so an element already linked is never
		// added twice.
		synchronized (m_Draws)
		{
			if (elem.GetLinkedFlag()) return;
			elem.SetManager(this);
			elem.SetLinkedFlag(true);
			m_Draws.add(elem);
			m_DrawSort = true;
		}
	}

	public void release(DrawElement elem)
	{
		// Null is ignored; an element that was never linked still gets Deleting and is unlinked.
		if (elem == null) return;
		synchronized (m_Draws)
		{
			elem.Deleting();
			elem.SetLinkedFlag(false);
			m_Draws.remove(elem);
		}
	}

	public void release(DrawElement[] elems)
	{
		if (elems == null) return;
		for (DrawElement elem : elems) release(elem);
	}

	public RenderOgl getRender() { return m_Render; }

	// GLスレッドから呼ばれる
	public void onDrawFrame(GL10 gl)
	{
		// Queued images are applied before painting, so this frame already draws with them; a load
		// followed by a release before this frame ends up as a release only, because releaseImage
		// overwrites the entry.
		synchronized (m_ImageData)
		{
			for (int slot = 0; slot < m_ImageData.length; slot++)
			{
				// Compared by identity: only the RELEASE instance means release, and any other
				// array, even an empty one, is loaded.
				if (m_ImageData[slot] == RELEASE)
				{
					MediaImageElement.ReleaseImage(slot);
				}
				else if (m_ImageData[slot] != null)
				{
					MediaImageElement.SetImage(m_ImageData[slot], slot, m_ImageUnique[slot], m_ImageFormat[slot]);
				}
				m_ImageData[slot] = null;
			}
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// The lock is held through sort and paint, so add and release from the frame thread wait
		// until this frame is painted.
		synchronized (m_Draws)
		{
			for (DrawElement elem : m_Draws)
			{
				// Every changed element has its flag reset, and one sort covers all of them.
				if (elem.GetPriorityChangeFlag())
				{
					elem.ResetPriorityChangeFlag();
					m_DrawSort = true;
				}
			}
			if (m_DrawSort)
			{
				Collections.sort(m_Draws, DRAW_PRIORITY);
				m_DrawSort = false;
			}
			for (DrawElement elem : m_Draws)
			{
				// Calculation runs for every element each frame; a nonzero result skips Paint for
				// this frame only.
				if (elem.Calculation() == 0) elem.Paint(gl);
			}
		}
	}

	/**
	 * A direct buffer in native byte order, 4 bytes per float, rewound to position 0 so a reader
	 * starts at the first value.
	 */
	public static FloatBuffer makeFloatBuffer(float[] values)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public static ShortBuffer makeShortBuffer(short[] values)
	{
		ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	///////////////////////////////////////////////////////////////////////////////
	//  画像
	///////////////////////////////////////////////////////////////////////////////
	public void loadImage(byte[] data, int slot, int unique, Bitmap.Config format)
	{
		synchronized (m_ImageData)
		{
			m_ImageData[slot] = data;
			m_ImageUnique[slot] = unique;
			m_ImageFormat[slot] = format;
		}
	}

	/**
	 * A pending load's unique number wins over the current image's; a pending release gives the 0
	 * that releaseImage stored; a slot with no image gives 0.
	 */
	public int getImageUnique(int slot)
	{
		synchronized (m_ImageData)
		{
			if (m_ImageData[slot] != null) return m_ImageUnique[slot];
		}
		MediaImageElement image = MediaImageElement.GetImageElement(slot);
		return (image != null) ? image.GetUnique() : 0;
	}

	/**
	 * False while anything is pending for the slot, a release included.
	 */
	public boolean isReadyImage(int slot)
	{
		synchronized (m_ImageData)
		{
			if (m_ImageData[slot] != null) return false;
		}
		MediaImageElement image = MediaImageElement.GetImageElement(slot);
		return image != null && image.IsReady();
	}

	// テクスチャは次のフレームでGLスレッドが解放する (それまで準備中、番号は0)
	public void releaseImage(int slot)
	{
		synchronized (m_ImageData)
		{
			m_ImageData[slot] = RELEASE;
			m_ImageUnique[slot] = 0;
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//  データ
	///////////////////////////////////////////////////////////////////////////////
	public byte[] getRawResourceData(String name)
	{
		return getRawResourceData(name, 0, 0);
	}

	/**
	 * The name is looked up as a raw resource of the app's package; any failure, including a name
	 * with no such resource, gives null.
	 */
	public byte[] getRawResourceData(String name, int offset, int size)
	{
		int id = m_application.getResources().getIdentifier(name, "raw", m_application.getPackageName());
		try
		{
			return readStream(m_application.getResources().openRawResource(id), offset, size);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// size 0 は最後まで読む
	public byte[] getAssetResourceData(String name, int offset, int size)
	{
		try
		{
			return readStream(m_application.getAssets().open(name), offset, size);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * skipBytes may skip less than asked, so it loops, and a skip of 0 means the offset is past
	 * the end. Size 0 reads everything left in 8 KB chunks: offset 4 on a 10-byte stream gives its
	 * last 6 bytes. Otherwise readFully needs exactly size bytes and throws EOFException when
	 * fewer remain. The stream is closed in every case.
	 */
	private static byte[] readStream(InputStream in, int offset, int size) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		try
		{
			while (offset > 0)
			{
				int skipped = data.skipBytes(offset);
				if (skipped <= 0) throw new IOException("offset past the end");
				offset -= skipped;
			}
			if (size == 0)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = data.read(buf)) > 0) out.write(buf, 0, n);
				return out.toByteArray();
			}
			byte[] bytes = new byte[size];
			data.readFully(bytes);
			return bytes;
		}
		finally
		{
			data.close();
		}
	}

	public String getFilePath()
	{
		return m_application.getFilesDir().getPath();
	}

	public byte[] file2data(String path)
	{
		File file = new File(path);
		if (!file.isFile()) return null;
		try
		{
			// An empty file gives size 0, which readStream treats as read to the end, so the
			// result is an empty array.
			return readStream(new FileInputStream(file), 0, (int)file.length());
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Creates or overwrites the file; any IOException gives false.
	 */
	public boolean data2file(byte[] data, String path)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	// リトルエンディアン (配列の外は0)
	public static void setByte2Int(byte[] data, int ofs, int value)
	{
		// 0x12345678 at ofs 0 is written as 78 56 34 12; bytes that would fall past the array are
		// dropped.
		for (int i = 0; i < 4 && ofs + i < data.length; i++) data[ofs + i] = (byte)(value >> (i * 8));
	}

	public static int getByte2Int(byte[] data, int ofs)
	{
		int value = 0;
		// Missing high bytes read as 0: the two bytes 34 12 at the end of the array give 0x1234.
		for (int i = 0; i < 4 && ofs + i < data.length; i++) value |= (data[ofs + i] & 0xFF) << (i * 8);
		return value;
	}

	// 0～n-1
	public int getRandomInt(int n)
	{
		// n must be positive.
		return m_Random.nextInt(n);
	}

	// min～maxから重複しないcount個
	public int[] getRandomIntArray(int min, int max, int count)
	{
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int n = min; n <= max; n++) numbers.add(n);
		Collections.shuffle(numbers, m_Random);
		int[] result = new int[count];
		for (int i = 0; i < count; i++) result[i] = numbers.get(i);
		return result;
	}

	public void launcherBrowser(final String url, int flags)
	{
		// Posted to the activity's handler, so startActivity runs on the thread of that handler's
		// looper and not on the frame thread.
		m_application.m_handler.post(new Runnable() {
			public void run() {
				m_application.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	// このフレームワークはダイアログを出さないので結果はない(0)
	public static int getDialogResult()
	{
		return 0;
	}
}
