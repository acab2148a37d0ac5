/*
 * Drives MonthActivity through Robolectric and checks its 6 × 7 calendar grid, month flipping with
 * the D-pad keys, taps on days, and each cell's phase image and syzygy mark. The helpers compute
 * the grid's dates on their own: dateOf starts from the 1st of Shared.curDate's month and steps
 * back to the locale's first day of the week, and cell maps an index to a row and column. open
 * reaches the month through MoonActivity's menu, so the activity gets the same Intent a user's tap
 * would start.
 */
package ru.mibevel.moon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MonthActivityTest extends AppTest {

	// Opens the month from MoonActivity's menu, as a user does
	private MonthActivity open() {
		MoonActivity moon = Robolectric.buildActivity(MoonActivity.class).setup().get();
		shadowOf(moon).clickMenuItem(R.id.month_mode);
		Intent intent = shadowOf(moon).getNextStartedActivity();
		return Robolectric.buildActivity(MonthActivity.class, intent).setup().get();
	}

	private static View cell(MonthActivity a, int i) {
		ViewGroup table = (ViewGroup) a.findViewById(R.id.calendar);
		// Index i is row i / 7 and column i % 7, so cell 20 is row 2, column 6.
		return ((ViewGroup) table.getChildAt(i / 7)).getChildAt(i % 7);
	}

	// The date of cell i: the grid starts on the locale's first day of the week
	private static Calendar dateOf(int i) {
		Calendar c = (Calendar) Shared.curDate.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Noon is used here, and the syzygy test takes 12 hours off cell 0 to get its midnight.
		c.set(Calendar.HOUR_OF_DAY, 12);
		// If the 1st is a Wednesday (DAY_OF_WEEK 4) and weeks start on Sunday (1), the offset is
		// (4 - 1 + 7) % 7 = 3, so cell 0 is three days before the 1st.
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7) + i);
		return c;
	}

	private static void tap(View cell) {
		cell.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		cell.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
	}

	private static String text(View cell) {
		return ((TextView) cell.findViewById(R.id.date)).getText().toString();
	}

	@Test
	public void theMonthShowsItsDaysFlipsAndOpensTheMoonOnATappedDay() {
		Shared.curDate = atPhase(1.3);
		int today = Shared.curDate.get(Calendar.DAY_OF_MONTH);
		MonthActivity a = open();
		assertEquals(app.getString(R.string.info_month), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Six rows of seven days always hold a month: the 1st is in cells 0 to 6, and 6 + 31 = 37
		// is below 42.
		assertEquals(6, ((ViewGroup) a.findViewById(R.id.calendar)).getChildCount());
		int first = 0;
		// first ends as the cell holding the 1st of the month.
		while (dateOf(first).get(Calendar.DAY_OF_MONTH) != 1)
			first++;
		for (int i = 0; i < 42; i++) {
			View cell = cell(a, i);
			Calendar date = dateOf(i);
			assertEquals(Integer.toString(date.get(Calendar.DAY_OF_MONTH)), text(cell));
			boolean in = date.get(Calendar.MONTH) == Shared.curDate.get(Calendar.MONTH);
			ImageView img = (ImageView) cell.findViewById(R.id.phase);
			assertEquals(in, img.getDrawable() != null);
			// Only days of the shown month have a phase image, and only today's cell among them is
			// highlighted.
			int bg = in && date.get(Calendar.DAY_OF_MONTH) == today ? R.color.selected : R.color.not_selected;
			assertEquals(app.getColor(bg), ((ColorDrawable) cell.getBackground()).getColor());
		}
		// Cell 41 always falls after the month ends, by the same count, so its number takes the
		// out-of-month colour.
		assertEquals(app.getColor(R.color.out), ((TextView) cell(a, 41).findViewById(R.id.date)).getCurrentTextColor());

		// The next month, then back
		SimpleDateFormat month = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
		Calendar next = (Calendar) Shared.curDate.clone();
		next.add(Calendar.MONTH, 1);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// The right key moves one month on and shows the new month in a toast.
		assertEquals(month.format(next.getTime()), ShadowToast.getTextOfLatestToast());
		int days = 0;
		for (int i = 0; i < 42; i++)
			if (((ImageView) cell(a, i).findViewById(R.id.phase)).getDrawable() != null)
				days++;
		// The cells with a phase image number exactly the days of the new month.
		assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), days);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(month.format(Shared.curDate.getTime()), ShadowToast.getTextOfLatestToast());

		// A tap on the 2nd opens the moon on it
		tap(cell(a, first + 1));
		// After moving back, a tap on cell first + 1 sets Shared.curDate to the 2nd and starts
		// MoonActivity.
		assertEquals(2, Shared.curDate.get(Calendar.DAY_OF_MONTH));
		Intent moon = shadowOf(a).getNextStartedActivity();
		assertEquals(MoonActivity.class.getName(), moon.getComponent().getClassName());

		// A pan there moves the date, not the day the cell holds
		pan(Robolectric.buildActivity(MoonActivity.class, moon).setup().get(),
			Shared.screenWidth * 0.9f, Shared.screenWidth * 0.6f);
		// A pan from 0.9 to 0.6 of the width is -0.3 w, which MoonActivity turns into 0.3 × 30 = 9
		// days later: 2 + 9 = 11.
		assertEquals(11, Shared.curDate.get(Calendar.DAY_OF_MONTH));
		tap(cell(a, first + 1));
		// The cell still holds the 2nd, so tapping it sets the date back regardless of the pan.
		assertEquals(2, Shared.curDate.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void withRotationLaunchATapMovesTheHighlightAndArrowsCountFromIt() {
		Shared.curDate = atPhase(1.3);
		// With rotation launch on, a tap moves the highlight without starting MoonActivity, and
		// the next arrow counts from the tapped day's month.
		Shared.rotationLaunch = true;
		MonthActivity a = Robolectric.buildActivity(MonthActivity.class).setup().get();
		Calendar twoOn = (Calendar) Shared.curDate.clone();
		twoOn.add(Calendar.MONTH, 2);

		// The next month, a day in it, then the month after that
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Cell 20 is always in the shown month: with the 1st in cells 0 to 6 it holds day 15 to
		// 21.
		tap(cell(a, 20));
		assertEquals(app.getColor(R.color.selected), ((ColorDrawable) cell(a, 20).getBackground()).getColor());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(twoOn.getTime()),
			ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syzygyMarksAndPhaseFramesFollowTheCalendar() throws Exception {
		MonthActivity a = open();
		// The activity's phase frames, read by reflection, are compared by identity with each
		// cell's bitmap.
		Bitmap[] frames = (Bitmap[]) get(a, "bitmaps");
		// The days of the new and full moons around the month
		long midnight = dateOf(0).getTimeInMillis() - 12 * 3600000L;
		Set<String> syzygies = new HashSet<String>();
		// From the first syzygy after that midnight, steps of half a month collect each new and
		// full moon day within the 42 days as yyyy-MM-dd strings.
		for (long t = Math.min(LunarCalendar.getNextFullMoon(midnight), LunarCalendar.getNextNewMoon(midnight));
				t < midnight + 42 * 24 * 3600000L; t += MONTH / 2)
			syzygies.add(String.format("%tF", t));

		for (int i = 0; i < 42; i++) {
			Calendar date = dateOf(i);
			if (date.get(Calendar.MONTH) != Shared.curDate.get(Calendar.MONTH))
				continue;
			View cell = cell(a, i);
			// A day's number has a background exactly when a syzygy falls on that day.
			assertEquals(String.format("%tF", date), syzygies.contains(String.format("%tF", date)),
				cell.findViewById(R.id.date).getBackground() != null);
			// The expected frame is phase × PHASES rounded, with the top value wrapping to 0, so a
			// phase just under 1 shares frame 0 with phase 0.
			int frame = Math.round(LunarCalendar.getPhase(date.getTimeInMillis()) * MonthActivity.PHASES) % MonthActivity.PHASES;
			assertSame(frames[frame], ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.phase)).getDrawable()).getBitmap());
		}
	}
}
