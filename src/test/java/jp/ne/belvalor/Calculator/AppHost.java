/*
 * Drives MainActivity under Robolectric for the game tests. The constructor builds the activity,
 * takes the manager from the static IApliManager.gApliManager and makes the surface calls a GL
 * thread would. Each wait pumps frames, each one drawing once and then running the main looper's
 * queued work, while the manager's frame thread ticks on its own clock. Touches are built as
 * MotionEvents from virtual positions, and the game's private state is read by reflection.
 */
package jp.ne.belvalor.Calculator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import glstandin.GL10StandIn;
import jp.ne.belvalor.library.FaderSprite;
import jp.ne.belvalor.library.IApliManager;
import jp.ne.belvalor.library.RenderOgl;
import jp.ne.belvalor.library.TaskElement;

/**
 * The start example: runs MainActivity under Robolectric and does the host's part, the GL thread
 * (surface created, changed to 640x1136, frames drawn) and the touch screen. A virtual position
 * (x, y) is the screen pixel (x + 320, y + 568).
 */
public class AppHost {
	public final ActivityController<MainActivity> controller;
	public final IApliManager manager;
	public final RenderOgl render;
	private final GL10 gl = GL10StandIn.create();
	private long downTime;

	public AppHost() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		manager = IApliManager.gApliManager;
		render = manager.getRender();
		render.onSurfaceCreated(gl, null);
		render.onSurfaceChanged(gl, 640, 1136);
	}

	/** One GL frame, then the main thread's queued work. */
	public void frame() {
		render.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
		// The pause lets the frame thread tick between two draws.
		try { Thread.sleep(10); } catch (InterruptedException e) { }
	}

	public void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 seconds with a failed assertion naming what was awaited.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			frame();
		}
	}

	/** Draws frames for about ms milliseconds of the frame thread's time. */
	public void hold(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) frame();
	}

	public void touch(int action, int x, int y) {
		// The down time is kept, so the MOVE and UP that follow share it.
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x + 320, y + 568, 0);
		render.onTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Each touch state is held for 200 ms, so frame-thread ticks see it before the next one.
		hold(200);
		touch(MotionEvent.ACTION_UP, x, y);
		hold(200);
	}

	public void drag(int fromX, int fromY, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		hold(200);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		hold(200);
		touch(MotionEvent.ACTION_UP, toX, toY);
		hold(200);
	}

	public ApliMain apli() {
		// Reads the manager's task list by reflection and walks it without its lock.
		for (TaskElement task : this.<List<TaskElement>>field(manager, "m_Tasks")) {
			if (task instanceof ApliMain) return (ApliMain) task;
		}
		return null;
	}

	public int step() {
		// Only the low byte of m_Step counts.
		return this.<Integer>field(apli(), "m_Step") & 0xFF;
	}

	@SuppressWarnings("unchecked")
	public <T> T field(Object owner, String name) {
		// Walks up the superclasses so inherited private fields are found; the first match from
		// the subclass up wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Waits until ApliMain is at the step and its fade is over. */
	public AppHost at(int step) {
		waitFor("step " + step, () -> apli() != null && step() == step
				&& !this.<FaderSprite>field(apli(), "m_Fader").IsFade());
		return this;
	}

	public void close() {
		controller.pause().stop().destroy();
	}
}
