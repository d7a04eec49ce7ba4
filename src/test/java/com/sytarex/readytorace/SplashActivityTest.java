/*
 * Tests the schedule fetch that SplashActivity runs at launch and the refresh rules in
 * processScheduleNetworkResponse. A new body is stored with its SHA-256, and the same body again
 * returns false. A changed body replaces the rows, keeps each session's disabled flag and cancels
 * armed alarms. Broken or missing answers leave stored rows alone. Each test points the app at its
 * own MockWebServer and queues the bodies it will serve, in order.
 */
package com.sytarex.readytorace;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytarex.readytorace.alarm.AlarmService;
import com.sytarex.readytorace.model.Schedule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.Phone.await;
import static phone.Phone.runStartedServices;
import static phone.Phone.startFromLauncher;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Three sessions. listAll orders them by time, so the past Sonoma race comes first, then the
     * KTM race, then the Superbike race a day later; only the last two can be armed.
     */
    public static final String SCHEDULE = "{\"schedule\": ["
            + "{\"track\": \"Barber\", \"class\": \"Superbike\", \"session_type\": \"Race\", \"session_num\": 2, \"session_time\": \"2099-05-23T14:00:00Z\"},"
            + "{\"track\": \"Barber\", \"class\": \"KTM\", \"session_type\": \"Race\", \"session_num\": 0, \"session_time\": \"2099-05-22T14:00:00Z\"},"
            + "{\"track\": \"Sonoma\", \"class\": \"Superbike\", \"session_type\": \"Race\", \"session_num\": 1, \"session_time\": \"2001-06-10T14:00:00Z\"}]}";

    @Rule public MockWebServer server = new MockWebServer();
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    AlarmManager am = app.getSystemService(AlarmManager.class);

    /**
     * Set before each test so every fetch the app builds goes to this test's server.
     */
    @Before public void pointAtServer() {
        System.setProperty("readytorace.server", "http://127.0.0.1:" + server.getPort());
    }

    @Test public void storesSessionsArmsAlarmsAndOpensMain() throws Exception {
        server.enqueue(new MockResponse().setBody(SCHEDULE));
        Activity splash = startFromLauncher();
        // The fetch is asynchronous, so the test waits for the splash screen to start the next
        // activity.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("/schedule.json", server.takeRequest().getPath());
        List<Schedule> stored = Schedule.listAll(ReadyToRaceApplication.db);
        assertEquals(3, stored.size());
        assertEquals("Sonoma", stored.get(0).getTrack());
        assertEquals("KTM", stored.get(1).getRaceClass());
        assertEquals(Long.valueOf(2), stored.get(2).getSessionNum());
        Intent populate = shadowOf(app).peekNextStartedService();
        assertEquals(AlarmService.POPULATE, populate.getAction());
        runStartedServices();
        // Two alarms, not three: the Sonoma session is in the past.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        // The earliest alarm fires exactly at the KTM start, so with no timing setting there is no
        // offset.
        assertEquals(stored.get(1).getSessionTime(), shadowOf(am).getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test public void newScheduleReplacesRowsKeepsDisabledFlagsAndCancelsAlarms() throws Exception {
        // One changed track name gives a different body and so a different hash.
        String newSchedule = SCHEDULE.replace("Sonoma", "Road America");
        for (String body : new String[] {SCHEDULE, SCHEDULE, newSchedule}) {
            server.enqueue(new MockResponse().setBody(body));
        }

        assertTrue(processFetchedSchedule());
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(SCHEDULE.getBytes());
        // The stored hash is the standard Base64 of the SHA-256 digest of the raw body.
        assertEquals(java.util.Base64.getEncoder().encodeToString(sha), prefs.getString("schedule_SHA", null));
        Schedule ktm = Schedule.listAll(ReadyToRaceApplication.db).get(1);
        ktm.setAlarmMatch("false");
        ktm.persist(ReadyToRaceApplication.db);
        // The same body again returns false and leaves the rows untouched, so the KTM row keeps
        // its id.
        assertFalse(processFetchedSchedule());
        assertEquals(ktm.getId(), Schedule.listAll(ReadyToRaceApplication.db).get(1).getId());
        app.startService(new Intent(app, AlarmService.class).setAction(AlarmService.POPULATE));
        runStartedServices();
        // With KTM disabled, only the Superbike alarm remains.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        assertTrue(processFetchedSchedule());
        // The changed body returns true and cancels every armed alarm; re-arming is left to a
        // later POPULATE run.
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        List<Schedule> stored = Schedule.listAll(ReadyToRaceApplication.db);
        assertEquals("Road America", stored.get(0).getTrack());
        // The new Road America row gets true, and KTM's false carries over to its replacement row.
        assertEquals("true", stored.get(0).getAlarmMatch());
        assertEquals("false", stored.get(1).getAlarmMatch());
        assertEquals("true", stored.get(2).getAlarmMatch());
    }

    @Test public void errorPageOrBodyWithoutScheduleKeepsStoredRowsAndOpensMain() throws Exception {
        // Served in order: a good schedule, an empty body, a sign-in page, then a 503 answer whose
        // JSON has no schedule.
        for (String body : new String[] {SCHEDULE, "", "<html>Sign in to this Wi-Fi</html>"}) {
            server.enqueue(new MockResponse().setBody(body));
        }
        server.enqueue(new MockResponse().setResponseCode(503).setBody("{\"error\": \"Down for maintenance\"}"));

        assertTrue(processFetchedSchedule());
        for (int i = 0; i < 2; i++) {
            // Neither the empty body nor the sign-in page counts as a change.
            assertFalse(processFetchedSchedule());
        }
        // The launcher start takes the 503 answer and still opens the main screen.
        Activity splash = startFromLauncher();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, Schedule.listAll(ReadyToRaceApplication.db).size());
        // No service is started, since none of the failed answers changed anything.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test public void failedCallOpensMainAtOnceWithNothingStored() throws Exception {
        // Stopping the server makes the call fail outright.
        server.shutdown();
        Activity splash = startFromLauncher();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Schedule.listAll(ReadyToRaceApplication.db).size());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /** Fetches schedule.json from the server and runs the answer through the refresh rules. */
    private boolean processFetchedSchedule() throws IOException {
        // Runs synchronously with execute, so the result is known when the method returns.
        Request request = new Request.Builder().url(server.url("/schedule.json")).build();
        return SplashActivity.processScheduleNetworkResponse(new OkHttpClient().newCall(request).execute(), prefs, am, app);
    }
}
