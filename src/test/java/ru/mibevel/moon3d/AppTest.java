package ru.mibevel.moon3d;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shared and ModeDetector hold static state, and Robolectric keeps its class loader between tests,
 * so each test starts as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void newProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		set(Shared.class, "prefs", null);
		set(ModeDetector.class, "modes", 0);
		Shared.curDate = Calendar.getInstance();
		Shared.exploring = false;
		Shared.initPrefs(app);
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Object get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	// A touch event with a pointer at each (x, y) pair
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// One finger across the screen from fromX to toX
	static void pan(Activity a, float fromX, float toX) {
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, 200));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, 200));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, 200));
	}

	// The time of day a phase after the reference full moon
	static Calendar atPhase(double phase) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(REFERENCE + (long) (phase * MONTH));
		return c;
	}

	static final long MONTH = 2551442800L;
	static final long REFERENCE = java.util.Date.UTC(111, 6, 15, 6, 40, 0) + 190 * MONTH;
}
