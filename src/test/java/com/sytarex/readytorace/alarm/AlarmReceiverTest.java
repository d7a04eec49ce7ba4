/*
 * Tests the reminder that AlarmReceiver posts when a session alarm fires. fire stores a setting,
 * re-runs POPULATE, clears old notifications and fires the first scheduled alarm. Each call
 * therefore sees only the notifications from that firing, while settings from earlier calls stay
 * in force.
 */
package com.sytarex.readytorace.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.sytarex.readytorace.MainActivity;
import com.sytarex.readytorace.R;
import com.sytarex.readytorace.ReadyToRaceApplication;
import com.sytarex.readytorace.model.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

import static com.sytarex.readytorace.alarm.AlarmServiceTest.HOUR;
import static com.sytarex.readytorace.alarm.AlarmServiceTest.populate;
import static com.sytarex.readytorace.alarm.AlarmServiceTest.session;
import static com.sytarex.readytorace.alarm.AlarmServiceTest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** Arms the session's alarm with the given setting and fires it as the alarm manager does. */
    List<Notification> fire(String key, String value) throws Exception {
        populate(key, value);
        return fireArmed();
    }

    List<Notification> fireArmed() {
        // Cleared first so the returned list holds only this firing's notifications.
        app.getSystemService(NotificationManager.class).cancelAll();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
        // Idling the main looper lets the broadcast reach the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getAllNotifications();
    }

    @Test public void postsReminderWithSoundAndRepeatPerSettings() throws Exception {
        session("Barber", System.currentTimeMillis() + HOUR, "true");

        Notification n = fire("timing", "5 Minutes Before").get(0);
        assertEquals("Ready To Race Reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time for Barber Superbike Race 2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Default settings give the system sound and an insistent, repeating notification.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.FLAG_INSISTENT, n.flags & Notification.FLAG_INSISTENT);
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        fire("alarm_style", "Track FlyBy");
        // Track FlyBy switches to the raw f1car sound, and Once drops the insistent flag.
        n = fire("repeat_alarm", "Once").get(0);
        assertEquals("android.resource://com.sytarex.readytorace/" + R.raw.f1car, n.sound.toString());
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
    }

    @Test public void noReminderInsideDoNotDisturbOrWhenAlarmDisabled() throws Exception {
        session("Barber", System.currentTimeMillis() + HOUR, "true");
        String[] hours = app.getResources().getStringArray(R.array.dnd_hours);
        // The test reads hours[1 + h] as the entry for hour h; the modulo keeps each index in
        // range.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        set("dndfrom", hours[1 + (now + 23) % 24]);
        // A window from the previous hour to the next one holds now; at 14 o'clock it runs from 13
        // to 15, so nothing is posted.
        assertEquals(0, fire("dndend", hours[1 + (now + 1) % 24]).size());
        set("dndfrom", hours[1 + now]);
        // A window that starts at the current hour still posts.
        assertEquals(1, fire("dndend", hours[1 + (now + 2) % 24]).size());
        set("dndfrom", hours[1 + (now + 22) % 24]);
        // A window that ends at the current hour posts too.
        assertEquals(1, fire("dndend", hours[1 + now]).size());

        // Clears do not disturb and arms the alarm again.
        populate("dndfrom", "none");
        Schedule s = Schedule.listAll(ReadyToRaceApplication.db).get(0);
        s.setAlarmMatch("false");
        s.persist(ReadyToRaceApplication.db);
        // The alarm was armed before the session was disabled, so the receiver itself checks the
        // stored flag when it fires.
        assertEquals(0, fireArmed().size());
    }
}
