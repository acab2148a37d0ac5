/*
 * Shows the preferences screen and, while it is in the foreground, passes each preference change
 * on: Shared refreshes its values and a SETTINGS_UPDATE broadcast goes out. The listener is
 * registered in onResume and removed in onPause, so it only forwards changes made while this
 * screen is resumed.
 */
package ru.mibevel.moon3d;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Shared.initPrefs(this);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	// Every change reaches Shared and the widgets
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The key is not used, so the same update and broadcast follow a change to any preference.
		Shared.updatePreferences();
		sendBroadcast(new Intent(Shared.SETTINGS_UPDATE));
	}
}
