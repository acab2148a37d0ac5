/*
 * Tests that a widget placed through Robolectric's widget manager shows the moon's phase name,
 * visibility percentage or next syzygy date, as the "widget_text" preference selects, and that
 * tapping its image opens MoonActivity. placeWidget and widgetText are static so that
 * SettingsActivityTest can reuse them. choose commits the preference, reloads Shared and
 * broadcasts SETTINGS_UPDATE so that a widget already placed redraws. Each broadcast is followed
 * by idling the main looper, because Robolectric delivers it there and the views are read only
 * afterwards.
 */
package ru.mibevel.moon3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class MoonWidgetProviderTest extends AppTest {

	// Places a widget and updates it as the launcher does
	static View placeWidget(android.content.Context app) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MoonWidgetProvider.class, R.layout.widget);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
			.setClass(app, MoonWidgetProvider.class)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Runs the provider's update before the widget's view is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return widgets.getViewFor(id);
	}

	static String widgetText(View widget) {
		return ((TextView) widget.findViewById(R.id.text)).getText().toString();
	}

	// Sets the widget's text as the settings do
	private void choose(String text) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("widget_text", text).commit();
		// Shared keeps its own copies of the preferences, so it reloads them after the commit.
		Shared.updatePreferences();
		// The widget is already placed, so only this broadcast makes it redraw. The tests keep
		// reading the same View and expect the new text in it.
		app.sendBroadcast(new Intent(Shared.SETTINGS_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPlacedWidgetShowsTodaysMoonAndFollowsTheSettings() {
		choose("PHASE");
		View widget = placeWidget(app);
		long now = System.currentTimeMillis();
		assertEquals(LunarCalendar.getPhaseName(app.getResources(), now), widgetText(widget));
		ImageView image = (ImageView) widget.findViewById(R.id.image);
		// The expected image index is the phase scaled by PHASES and rounded. The modulo folds the
		// top value back to the first image: with 30 phases, a rounded 30 becomes 0. The drawable
		// is matched by the resource its bitmap was created from.
		assertEquals(MonthActivity.phaseIDs[Math.round(LunarCalendar.getPhase(now) * MonthActivity.PHASES) % MonthActivity.PHASES],
			shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());

		choose("VISIBILITY");
		// Visibility appears as a whole percentage, so 0.427 becomes 43, shown as "43%".
		assertEquals(Math.round(LunarCalendar.getVisibility(now) * 100) + "%", widgetText(widget));

		// The click fires the widget's intent, and the next started activity is checked.
		image.performClick();
		assertEquals(MoonActivity.class.getName(),
			shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOtherWidgetTexts() {
		View widget = placeWidget(app);
		// This test has chosen no widget_text before this point, and the text is then empty.
		assertEquals("", widgetText(widget));
		choose("SYZYGY");
		long now = System.currentTimeMillis();
		// SYZYGY shows whichever comes first, the next full moon or the next new moon, in the
		// device's short date format.
		assertEquals(DateFormat.getDateFormat(app).format(
			Math.min(LunarCalendar.getNextFullMoon(now), LunarCalendar.getNextNewMoon(now))), widgetText(widget));
	}
}
