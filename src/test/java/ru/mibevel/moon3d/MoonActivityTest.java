/*
 * Tests MoonActivity under Robolectric: the date panel texts and a pan in phase mode, the sun
 * direction the renderer computes from the phase, turning and zooming in exploration mode, and
 * which menu items are shown and what they start. Dates come from AppTest.atPhase, so the expected
 * texts are formatted from the reference full moon and month length with the same DateUtils flags
 * the activity uses.
 */
package ru.mibevel.moon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoonActivityTest extends AppTest {

	private MoonActivity open() {
		return Robolectric.buildActivity(MoonActivity.class).setup().get();
	}

	private String text(MoonActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String day(long time, int flags) {
		return DateUtils.formatDateTime(app, time, flags);
	}

	@Test
	public void phaseModeShowsTheDateAndAPanMovesIt() {
		// Phase 0.01 is just past a full moon, so the name is full moon and the first syzygy ahead
		// is the new moon half a month after the reference.
		Shared.curDate = atPhase(0.01);
		long start = Shared.curDate.getTimeInMillis();
		MoonActivity a = open();

		int dateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
		int nextFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
		assertEquals(day(start, dateFlags), text(a, R.id.date));
		assertEquals("Full moon", text(a, R.id.phase));
		// The new moon comes first, then the full moon
		assertEquals(day(REFERENCE + MONTH / 2, nextFlags), text(a, R.id.next_date));
		assertEquals(day(REFERENCE + MONTH, nextFlags), text(a, R.id.next_after_next_date));
		assertEquals(R.drawable.small_new, shadowOf(((ImageView) a.findViewById(R.id.next_phase)).getDrawable()).getCreatedFromResId());
		// The phase-mode guidance shows on the first open, since AppTest clears the modes seen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Half the screen to the left is half a month later
		pan(a, Shared.screenWidth * 0.9f, Shared.screenWidth * 0.4f);
		// The pan is -0.5 w, so days = 0.5 w × 30 / w = 15.
		long later = start + 15 * DateUtils.DAY_IN_MILLIS;
		assertEquals(later, Shared.curDate.getTimeInMillis());
		assertEquals(day(later, dateFlags), text(a, R.id.date));
		// Half a month on the name is new moon, and the next syzygy becomes the full moon a month
		// after the reference.
		assertEquals("New moon", text(a, R.id.phase));
		assertEquals(day(REFERENCE + MONTH, nextFlags), text(a, R.id.next_date));
		assertEquals(R.drawable.small_full, shadowOf(((ImageView) a.findViewById(R.id.next_phase)).getDrawable()).getCreatedFromResId());

		// and back to the right, earlier
		pan(a, Shared.screenWidth * 0.1f, Shared.screenWidth * 0.3f);
		// A pan of +0.2 w gives -0.2 × 30 = -6 days.
		assertEquals(later - 6 * DateUtils.DAY_IN_MILLIS, Shared.curDate.getTimeInMillis());
	}

	@Test
	public void theSunFollowsThePhase() {
		MoonActivity.MoonRenderer r = open().renderer;
		// The GL callbacks are called by hand with null GL; the renderer uses static GLES10 calls,
		// not the gl argument.
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 480, 800);

		// Each row is phase, expected sun x and sun z, from x = -sin(2π phase) and z = cos(2π
		// phase); at 0.75, x = -sin(1.5π) = 1 and z = 0.
		double[][] phaseAndSun = {
			{ 0, 0, 1 },    // full: from the viewer
			{ 0.5, 0, -1 }, // new: from behind
			{ 0.75, 1, 0 }, // first quarter: from the right
		};
		for (double[] p : phaseAndSun) {
			Shared.curDate = atPhase(p[0]);
			r.onDrawFrame(null);
			assertEquals(p[1], r.sun.x, 0.01);
			assertEquals(p[2], r.sun.z, 0.01);
		}
	}

	@Test
	public void explorationTurnsAndZoomsTheMoon() {
		MoonActivity a = open();
		long date = Shared.curDate.getTimeInMillis();
		shadowOf(a).clickMenuItem(R.id.exploration_mode);
		assertTrue(Shared.exploring);
		assertEquals(app.getString(R.string.toast_exploring), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.info_exploring),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A 100 px pan to the right turns the moon by 100 × 180 / screenWidth degrees and leaves
		// the date alone.
		pan(a, 100, 200);
		assertTrue(a.renderer.rotation > 0);
		assertEquals(date, Shared.curDate.getTimeInMillis());

		// Spreading two fingers brings the moon closer, but not nearer than its bound
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// A second pointer 100 px from the first starts the pinch.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 200, 300));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300, 220, 300));
		// The span grows from 100 to 120, a factor of 1.2, so the distance becomes 4 / 1.2.
		assertEquals(MoonActivity.DISTANCE / 1.2f, a.renderer.distance, 0.01);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300, 400, 300));
		// A spread to 400 px would bring the camera below NEAR, where the clamp holds it.
		assertEquals(MoonActivity.NEAR, a.renderer.distance, 0);
		assertEquals(date, Shared.curDate.getTimeInMillis());

		shadowOf(a).clickMenuItem(R.id.phase_mode);
		assertFalse(Shared.exploring);
		// Leaving exploration faces the moon to the viewer again.
		assertEquals(0, a.renderer.rotation, 0);
		assertEquals(app.getString(R.string.toast_phase), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenuOffersTheOtherModeAndStartsTheOtherScreens() {
		MoonActivity a = open();
		// The menu callbacks are called directly on a RoboMenu to read each item's visibility.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.exploration_mode).isVisible());
		assertFalse(menu.findItem(R.id.phase_mode).isVisible());
		assertTrue(menu.findItem(R.id.month_mode).isVisible());

		Shared.exploring = true;
		// Exploring hides its own item, and rotation launch hides the month item.
		Shared.rotationLaunch = true;
		a.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.exploration_mode).isVisible());
		assertTrue(menu.findItem(R.id.phase_mode).isVisible());
		assertFalse(menu.findItem(R.id.month_mode).isVisible());

		// Clicks go to onOptionsItemSelected, which starts each screen; info shows the exploring
		// guidance because exploring is still set.
		shadowOf(a).clickMenuItem(R.id.month_mode);
		assertEquals(MonthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.info);
		assertEquals(app.getString(R.string.info_exploring),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
