/*
 * Tests AlarmService's POPULATE run and holds helpers that other tests share. session stores a
 * row, and set writes a preference. populate does a set followed by a service run, then returns
 * every alarm now scheduled. Together they show which sessions get alarms, how timing moves alarms
 * earlier and how disable_times skips sessions.
 */
package com.sytarex.readytorace.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sytarex.readytorace.ReadyToRaceApplication;
import com.sytarex.readytorace.model.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static phone.Phone.runStartedServices;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    /**
     * One hour in milliseconds: 3,600,000.
     */
    public static final long HOUR = 1000 * 60 * 60;

    /** Stores a session as the schedule fetch does, with its alarm not yet set. */
    public static void session(String track, long time, String alarmMatch) {
        Schedule s = new Schedule();
        s.setTrack(track);
        s.setRaceClass("Superbike");
        s.setSessionType("Race");
        s.setSessionNum(2L);
        s.setSessionTime(time);
        s.setAlarmMatch(alarmMatch);
        s.setAlarmSet("false");
        s.persist(ReadyToRaceApplication.db);
    }

    /** Sets a preference as the settings screen does. */
    public static void set(String key, String value) {
        // commit writes at once, so the service run that follows reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Sets a preference and runs AlarmService with POPULATE. */
    public static List<ScheduledAlarm> populate(String key, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        set(key, value);
        app.startService(new Intent(app, AlarmService.class).setAction(AlarmService.POPULATE));
        runStartedServices();
        // Returns all scheduled alarms, so the result shows the full current set.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test public void armsFutureMatchedSessionsEarlierByTimingAndStoresAlarmSet() throws Exception {
        long now = System.currentTimeMillis();
        session("Sonoma", now - HOUR, "true");
        session("Barber", now + 2 * HOUR, "false");
        session("Barber", now + 3 * HOUR, "true");

        List<ScheduledAlarm> alarms = populate("timing", "15 Minutes Before");

        // Only one alarm: the past Sonoma session and the disabled Barber one are skipped.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.get(0).getWindowLengthMs());
        // Fifteen minutes early: 3 hours is 10,800,000 ms, less 900,000 ms.
        assertEquals(now + 3 * HOUR - 15 * 60 * 1000, alarms.get(0).getTriggerAtMs());
        List<Schedule> stored = Schedule.listAll(ReadyToRaceApplication.db);
        assertEquals("false", stored.get(0).getAlarmSet());
        assertEquals("false", stored.get(1).getAlarmSet());
        // Only the armed row is stored with alarmSet true.
        assertEquals("true", stored.get(2).getAlarmSet());
    }

    @Test public void disableTimesSkipsSessions() throws Exception {
        long now = System.currentTimeMillis();
        session("Barber", now + HOUR, "true");
        session("Sonoma", now + 20 * HOUR, "true");
        session("Sonoma", now + 48 * HOUR, "true");

        // Never keeps all three; with no timing set, they fire at session time.
        assertEquals(3, populate("disable_times", "Never").size());
        List<ScheduledAlarm> alarms = populate("disable_times", "Just This Race");
        assertEquals(2, alarms.size());
        // Just This Race skips the nearest session, the one at one hour.
        assertEquals(now + 20 * HOUR, alarms.get(0).getTriggerAtMs());
        alarms = populate("disable_times", "For 24 Hours");
        assertEquals(1, alarms.size());
        // For 24 Hours skips both sessions inside a day, leaving the one at 48 hours.
        assertEquals(now + 48 * HOUR, alarms.get(0).getTriggerAtMs());
        assertEquals(0, populate("disable_times", "Forever").size());
    }
}
