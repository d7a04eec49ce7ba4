/*
 * Tests the weekly refresh from boot. The boot broadcast must set an exact alarm for the next
 * Thursday at noon, aimed at DataRefreshReceiver. Firing that alarm must store the fetched
 * schedule, arm session alarms and set the refresh again.
 */
package com.sytarex.readytorace.background;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sytarex.readytorace.ReadyToRaceApplication;
import com.sytarex.readytorace.alarm.AlarmReceiver;
import com.sytarex.readytorace.model.Schedule;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.sytarex.readytorace.SplashActivityTest.SCHEDULE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static phone.Phone.await;
import static phone.Phone.runStartedServices;

@RunWith(RobolectricTestRunner.class)
public class DataRefreshTest {

    @Rule public MockWebServer server = new MockWebServer();

    @Test public void bootSetsThursdayNoonRefreshThatStoresChangedSchedule() throws Exception {
        System.setProperty("readytorace.server", "http://127.0.0.1:" + server.getPort());
        server.enqueue(new MockResponse().setBody(SCHEDULE));
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receivers before their services are run.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        ScheduledAlarm refresh = alarms.peekNextScheduledAlarm();
        assertEquals(DataRefreshReceiver.class.getName(), shadowOf(refresh.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, refresh.getWindowLengthMs());
        // Starting from tomorrow makes the expected day strictly after today, so on a Thursday it
        // lands a week later.
        LocalDate thursday = LocalDate.now().plusDays(1);
        while (thursday.getDayOfWeek() != DateTimeConstants.THURSDAY) {
            thursday = thursday.plusDays(1);
        }
        assertEquals(thursday, new DateTime(refresh.getTriggerAtMs()).toLocalDate());
        // The refresh is set for noon.
        assertEquals(12, new DateTime(refresh.getTriggerAtMs()).getHourOfDay());

        alarms.fireAlarm(refresh);
        // The second service start comes from the asynchronous response, so the test waits for
        // both.
        await(() -> shadowOf(app).getAllStartedServices().size() == 2);
        runStartedServices();

        assertEquals(3, Schedule.listAll(ReadyToRaceApplication.db).size());
        // Three alarms: the refresh and the two future sessions; Sonoma is in the past.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // The clock has not reached the fired time, so the refresh is set again for the same
        // Thursday noon, within a minute.
        assertEquals(refresh.getTriggerAtMs(), alarms.getScheduledAlarms().get(0).getTriggerAtMs(), 60000);
        // The next alarm is a session reminder.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarms.getScheduledAlarms().get(1).operation).getSavedIntent().getComponent().getClassName());
    }
}
