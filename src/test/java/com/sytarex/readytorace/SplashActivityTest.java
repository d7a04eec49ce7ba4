package com.sytarex.readytorace;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;

import com.sytarex.readytorace.alarm.AlarmService;
import com.sytarex.readytorace.model.Schedule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static phone.Phone.await;
import static phone.Phone.runStartedServices;
import static phone.Phone.startFromLauncher;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static final String SCHEDULE = "{\"schedule\": ["
            + "{\"track\": \"Barber\", \"class\": \"Superbike\", \"session_type\": \"Race\", \"session_num\": 2, \"session_time\": \"2099-05-23T14:00:00Z\"},"
            + "{\"track\": \"Barber\", \"class\": \"KTM\", \"session_type\": \"Race\", \"session_num\": 0, \"session_time\": \"2099-05-22T14:00:00Z\"},"
            + "{\"track\": \"Sonoma\", \"class\": \"Superbike\", \"session_type\": \"Race\", \"session_num\": 1, \"session_time\": \"2001-06-10T14:00:00Z\"}]}";

    @Rule public MockWebServer server = new MockWebServer();

    @Before public void pointAtServer() {
        System.setProperty("readytorace.server", "http://127.0.0.1:" + server.getPort());
    }

    @Test public void storesSessionsArmsAlarmsAndOpensMain() throws Exception {
        server.enqueue(new MockResponse().setBody(SCHEDULE));
        Activity splash = startFromLauncher();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("/schedule.json", server.takeRequest().getPath());
        List<Schedule> stored = Schedule.listAll(ReadyToRaceApplication.db);
        assertEquals(3, stored.size());
        assertEquals("Sonoma", stored.get(0).getTrack());
        assertEquals("KTM", stored.get(1).getRaceClass());
        assertEquals(Long.valueOf(2), stored.get(2).getSessionNum());
        Intent populate = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(AlarmService.POPULATE, populate.getAction());
        runStartedServices();
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        assertEquals(stored.get(1).getSessionTime(), shadowOf(am).getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test public void failedCallOpensMainAtOnceWithNothingStored() throws Exception {
        server.shutdown();
        Activity splash = startFromLauncher();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Schedule.listAll(ReadyToRaceApplication.db).size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }
}
