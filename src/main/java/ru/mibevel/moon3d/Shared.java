/*
 * Holds app-wide settings and the currently shown date in static fields, loaded from the default
 * SharedPreferences. initPrefs binds the preferences once and fills the fields. updatePreferences
 * rereads them later, and saveDate persists curDate when the save-date option is on.
 */
package ru.mibevel.moon3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class Shared {

	public static final String SETTINGS_UPDATE = "ru.mibevel.moon3d.Shared.SETTINGS_UPDATE";
	
	public static Calendar curDate = Calendar.getInstance();

	public static int screenWidth;

	public static boolean
		exploring = false,
		hdpi = true,
		upsideDown = false,
		restoreDate = false,
		rotationLaunch = false;

	public static String graphicsQuality = "HIGH";
	/**
	 * Must name a MoonWidgetProvider.WidgetText constant, since the widget converts it with
	 * valueOf.
	 */
	public static String widgetText = "NONE";

	public static boolean dayOfWeek = false;

	private static final String
		HEMISPHERE        = "hemisphere",
		SAVE_DATE         = "save_date",
		SAVED_DATE        = "saved_date",
		ROTATION_LAUNCH   = "rotation_launch",
		GRAPHICS_QUALITY  = "graphics_quality",
		WIDGET_TEXT       = "widget_text",
		DAY_OF_WEEK       = "day_of_week";
	
	private static SharedPreferences prefs;

	private Shared() {
	}

	public static void initPrefs( Context context ) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences( context );
			updatePreferences();
		}
	}

	public static void updatePreferences() {
		if (prefs != null) {
			
			// Any value other than SOUTHERN, including a missing one, leaves the image upright.
			upsideDown =
				prefs.getString(
					HEMISPHERE, "NORTHERN" ).equals( "SOUTHERN" );
			restoreDate = prefs.getBoolean( SAVE_DATE, false );
			rotationLaunch = prefs.getBoolean( ROTATION_LAUNCH, false );
			graphicsQuality = prefs.getString( GRAPHICS_QUALITY, "HIGH" );
			widgetText = prefs.getString( WIDGET_TEXT, "NONE" );
			dayOfWeek = prefs.getBoolean( DAY_OF_WEEK, false );
			
			if (restoreDate) {
				// With restore on, curDate jumps to the saved time, or to now when none was saved.
				Shared.curDate.setTimeInMillis(
					prefs.getLong( SAVED_DATE, System.currentTimeMillis() ) );
			}
		}
	}

	public static void saveDate() {
		// Relies on initPrefs having run first, because prefs is used here without a null check.
		if (Shared.restoreDate) {
			prefs.edit().putLong(
				SAVED_DATE,
				Shared.curDate.getTimeInMillis() ).commit();
		}
	}
}
