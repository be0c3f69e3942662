/*
 * Exercises the manager behind the game loop. Tasks passed to add are started on the spot and then
 * run every frame in level order, and draw elements are painted in priority order. Image pages,
 * resources and saved game data are also loaded through the manager. The inner Task and Element
 * classes append to a shared log that the tests read. Task.Run runs off the test thread, so reads
 * and writes of the log lock on it, and count gives a locked tally.
 */
package jp.ne.belvalor.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.belvalor.Calculator.ApliMain;
import jp.ne.belvalor.Calculator.AppHost;
import jp.ne.belvalor.Calculator.GameDatas;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	private final AppHost host = new AppHost();
	private final List<String> log = new ArrayList<String>();

	@After
	public void close() {
		host.close();
	}

	/**
	 * A task that logs its start and each run, can sleep to make frames slow, and records the
	 * highest sync count the manager reported while it ran.
	 */
	private class Task extends TaskElement {
		final String name;
		final int level;
		int sleep;
		int maxSync;

		Task(String name, int level) {
			this.name = name;
			this.level = level;
		}

		public void TaskStart() { log.add(name + " start"); }
		public int GetTaskLevel() { return level; }
		public boolean IsRunnable() { return true; }
		public void Run() {
			synchronized (log) { log.add(name); }
			// Written on the running thread and read by waitFor's poll with no lock; the test only
			// waits for it to pass zero.
			maxSync = Math.max(maxSync, m_Manager.getSyncCount());
			try { Thread.sleep(sleep); } catch (InterruptedException e) { }
		}
	}

	/**
	 * A draw element whose Calculation result decides whether it is painted: 0 means paint, and
	 * any other value skips it.
	 */
	private class Element extends DrawElement {
		final String name;
		final int calculation;

		Element(String name, int priority, int calculation) {
			this.name = name;
			this.calculation = calculation;
			SetPriority(priority);
		}

		public int GetDispFlag() { return 0; }
		public int Calculation() { return calculation; }
		public void Paint(Object gl) { log.add(name); }
	}

	@Test
	public void tasksStartWhenAddedAndRunEachFrameByLevel() {
		Task late = new Task("late", 5);
		Task early = new Task("early", 1);
		host.manager.add(late);
		// TaskStart runs inside add, before any frame.
		assertEquals(Arrays.asList("late start"), log);
		host.manager.add(early);
		host.waitFor("three frames", () -> late.maxSync > 0 && count("late") >= 3);
		synchronized (log) {
			int first = log.indexOf("early");
			// Level 1 runs before level 5 each frame and nothing runs between them, so "late"
			// directly follows the first "early".
			assertTrue(first < log.indexOf("late"));
			assertEquals("late", log.get(first + 1));
		}

		// After release the task runs no more, and its count holds over 300 ms.
		host.manager.release(late);
		int runs = count("late");
		host.hold(300);
		assertEquals(runs, count("late"));
	}

	private int count(String name) {
		synchronized (log) {
			int n = 0;
			for (String entry : log) if (entry.equals(name)) n++;
			return n;
		}
	}

	@Test
	public void syncCountsAreCappedByTheLimit() {
		host.at(12);
		Task slow = new Task("slow", 0);
		slow.sleep = 300;
		host.manager.add(slow);
		host.waitFor("a slow frame", () -> count("slow") >= 3);
		// A task sleeping 300 ms per run slows the frames; the sync count it sees climbs but stops
		// at 6.
		assertEquals(6, slow.maxSync);
	}

	@Test
	public void elementsArePaintedByPriorityWhileTheyCalculateZero() {
		host.at(12);
		// Existing draw elements are released first, so the log holds only this test's names.
		host.manager.release(host.<ArrayList<DrawElement>>field(host.manager, "m_Draws").toArray(new DrawElement[0]));
		Element top = new Element("top", 9, 0);
		host.manager.add(top);
		host.manager.add(new Element("bottom", 1, 0));
		host.manager.add(new Element("hidden", 0, 1));
		host.manager.add(new Element("middle", 5, 0));
		host.frame();
		// "hidden" returns 1 from Calculation and is never painted; the rest go by ascending
		// priority: 1, 5, 9.
		assertEquals(Arrays.asList("bottom", "middle", "top"), log);

		log.clear();
		// A priority change takes effect on the next frame: 3 now sorts between 1 and 5.
		top.SetPriority(3);
		host.frame();
		assertEquals(Arrays.asList("bottom", "top", "middle"), log);
	}

	@Test
	public void aReleasedPagePaintsUntexturedAndItsSlotReloadsForGood() {
		ApliMain apli = host.at(12).apli();
		Sprite sprite = new Sprite();
		sprite.SetDispFlag(0);
		sprite.SetWH(64, 64);
		sprite.SetTexturePage(2);
		host.manager.add(sprite);
		// The released page is collected only after its slot has loaded another.
		Object released = MediaImageElement.GetImageElement(2);
		// Holding released keeps the old page reachable across the reload; until the new load
		// finishes the page isn't ready and its texture id reads 0.
		apli.ImageLoad(2, 0);
		assertFalse(host.manager.isReadyImage(2));
		host.frame();
		assertEquals(0, MediaImageElement.GetTextureId(2));

		apli.ImageLoad(2, 2);
		host.frame();
		int texture = MediaImageElement.GetTextureId(2);
		assertNotEquals(0, texture);
		// Dropping the last reference and forcing a collection must not take the new texture away
		// with the old page.
		released = null;
		System.gc();
		System.runFinalization();
		assertEquals(texture, MediaImageElement.GetTextureId(2));
		assertTrue(host.manager.isReadyImage(2));
	}

	@Test
	public void resourcesAreReadByNameAndRange() {
		byte[] tdat = host.manager.getRawResourceData("tdat");
		// Offset 100 and length 50 return bytes 100 to 149 of the whole resource.
		byte[] page = host.manager.getRawResourceData("tdat", 100, 50);
		assertArrayEquals(Arrays.copyOfRange(tdat, 100, 150), page);
		// Offset and length 0 read the whole asset; a missing asset gives null rather than an
		// exception.
		byte[] index = host.manager.getAssetResourceData("sound_idx.bin", 0, 0);
		assertArrayEquals("Kods".getBytes(), Arrays.copyOf(index, 4));
		assertArrayEquals(Arrays.copyOfRange(index, 8, 12), host.manager.getAssetResourceData("sound_idx.bin", 8, 4));
		assertNull(host.manager.getAssetResourceData("missing.bin", 0, 0));
	}

	@Test
	public void gameDataSurvivesSaveThenLoad() {
		host.at(12);
		GameDatas.Get().m_Score = 1234;
		GameDatas.Get().m_SoundMute = true;
		GameDatas.Save();
		// Create(null) resets to defaults, so the values seen after Load can only have come from
		// the save.
		GameDatas.Create(null);
		assertEquals(0, GameDatas.Get().m_Score);
		GameDatas.Load();
		assertEquals(1234, GameDatas.Get().m_Score);
		assertTrue(GameDatas.Get().m_SoundMute);

		// A 3-byte buffer also leaves the defaults in place.
		GameDatas.Create(new byte[] { 1, 2, 3 });
		assertEquals(0, GameDatas.Get().m_Score);
	}
}
