/*
 * Drives SettingsActivity as a user would, opening it from MoonActivity's settings menu item. It
 * checks that each changed preference reaches Shared's fields, a placed widget and the moon
 * screen. A second test checks that the chosen date comes back after newProcess only when
 * save_date was on at the moment MoonActivity paused.
 */
package ru.mibevel.moon3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

public class SettingsActivityTest extends AppTest {

	@Test
	public void settingsReachSharedTheScreensAndTheWidget() {
		View widget = MoonWidgetProviderTest.placeWidget(app);
		ActivityController<MoonActivity> moon = Robolectric.buildActivity(MoonActivity.class).setup();
		shadowOf(moon.get()).clickMenuItem(R.id.settings);
		// Builds the settings screen from the intent that the menu click actually started, so the
		// real navigation path is tested.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class,
			shadowOf(moon.get()).getNextStartedActivity()).setup().get();

		((ListPreference) s.findPreference("hemisphere")).setValue("SOUTHERN");
		((ListPreference) s.findPreference("graphics_quality")).setValue("LOW");
		((ListPreference) s.findPreference("widget_text")).setValue("VISIBILITY");
		((CheckBoxPreference) s.findPreference("day_of_week")).setChecked(true);
		((CheckBoxPreference) s.findPreference("rotation_launch")).setChecked(true);
		((CheckBoxPreference) s.findPreference("save_date")).setChecked(true);
		// setValue and setChecked store the values and notify listeners. Idling then runs whatever
		// those post to the main looper, including the widget redraw checked below.
		shadowOf(Looper.getMainLooper()).idle();

		// Choosing the SOUTHERN hemisphere is expected to set upsideDown.
		assertTrue(Shared.upsideDown && Shared.dayOfWeek && Shared.rotationLaunch && Shared.restoreDate);
		assertEquals("LOW", Shared.graphicsQuality);
		assertEquals(Math.round(LunarCalendar.getVisibility(System.currentTimeMillis()) * 100) + "%",
			MoonWidgetProviderTest.widgetText(widget));

		// Back on the moon, the date has its weekday
		moon.pause().resume();
		String weekday = DateUtils.formatDateTime(app, Shared.curDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);
		assertTrue(((TextView) moon.get().findViewById(R.id.date)).getText().toString().contains(weekday));
	}

	@Test
	public void theDateComesBackOnlyWithSaveDate() throws Exception {
		Calendar chosen = atPhase(0.5);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("save_date", true).commit();
		Shared.updatePreferences();
		// A clone, so later changes to Shared.curDate cannot alter the expected value.
		Shared.curDate = (Calendar) chosen.clone();
		// The date is expected to be saved when the activity pauses.
		Robolectric.buildActivity(MoonActivity.class).setup().pause();
		newProcess();
		assertEquals(chosen.getTimeInMillis(), Shared.curDate.getTimeInMillis());

		// Without it, a date chosen later is not saved
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("save_date", false).commit();
		Shared.updatePreferences();
		// atPhase(3) gives a different date, which must not overwrite the saved one.
		Shared.curDate = atPhase(3);
		Robolectric.buildActivity(MoonActivity.class).setup().pause();
		// save_date is turned back on before the restart so that a restore is attempted. It must
		// still yield the first date, since nothing was saved at this pause.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("save_date", true).commit();
		newProcess();
		assertEquals(chosen.getTimeInMillis(), Shared.curDate.getTimeInMillis());
	}
}
