/*
 * Checks that changing a setting on the screen re-arms alarms. It reaches SettingsActivity through
 * the main menu as a user would, changes timing, and follows the POPULATE start to the alarm it
 * sets.
 */
package com.sytarex.readytorace;

import android.app.AlarmManager;
import android.content.Intent;
import android.preference.ListPreference;

import com.sytarex.readytorace.alarm.AlarmService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import static com.sytarex.readytorace.alarm.AlarmServiceTest.HOUR;
import static com.sytarex.readytorace.alarm.AlarmServiceTest.session;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static phone.Phone.runStartedServices;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule public MockWebServer server = new MockWebServer();

    @Test public void settingChangedOnScreenReArmsAlarms() throws Exception {
        // The standings fetch on the main screen goes to the mock server rather than the default
        // one.
        System.setProperty("readytorace.server", "http://127.0.0.1:" + server.getPort());
        // Three hours ahead, so an alarm an hour early is still in the future.
        long sessionTime = System.currentTimeMillis() + 3 * HOUR;
        session("Barber", sessionTime, "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        // The intent that the menu item started is used to build the settings screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();

        ((ListPreference) settings.findPreference("timing")).setValueIndex(4);

        Intent populate = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(AlarmService.POPULATE, populate.getAction());
        // Runs the queued service so its alarms reach the shadow alarm manager.
        runStartedServices();
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertEquals(sessionTime - HOUR, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
    }
}
