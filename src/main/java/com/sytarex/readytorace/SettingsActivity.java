/*
 * Shows the preferences from R.xml.preferences and listens to their store for the whole life of
 * the screen; every change, whatever its key, starts AlarmService with POPULATE.
 */
package com.sytarex.readytorace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sytarex.readytorace.alarm.AlarmService;

/**
 * The settings screen for the preferences that AlarmService and AlarmReceiver read. A change
 * re-arms the alarms, so it takes effect at once.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override protected void onDestroy() {
        // Unregistered before super.onDestroy so a destroyed screen no longer starts the service.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored: any change starts the same POPULATE run.
        startService(new Intent(this, AlarmService.class).setAction(AlarmService.POPULATE));
    }
}
