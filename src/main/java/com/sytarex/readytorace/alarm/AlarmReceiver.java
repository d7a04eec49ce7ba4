/*
 * Receives a scheduled broadcast carrying a schedule row id, reloads that row from the application
 * database, and posts a reminder notification. The notification is posted only when the row's
 * alarm-match and alarm-set flags both hold the text "true" and the current hour lies outside the
 * user's do-not-disturb window. The window is read from two preference strings and turned into
 * hours through a static label table. The sound and repeat behaviour come from preferences, and
 * tapping the notification opens MainActivity with the same id.
 */
package com.sytarex.readytorace.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import com.sytarex.readytorace.MainActivity;
import com.sytarex.readytorace.R;
import com.sytarex.readytorace.ReadyToRaceApplication;
import com.sytarex.readytorace.model.Schedule;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Turns do-not-disturb hour labels into 24-hour values 0 to 23, so "12 a.m." becomes 0 and "1
     * p.m." becomes 13.
     */
    private static HashMap<String, Integer> dndHashMap = new HashMap<>();

    static {
        dndHashMap.put("12 a.m.",0);
        dndHashMap.put("1 a.m.",1);
        dndHashMap.put("2 a.m.",2);
        dndHashMap.put("3 a.m.",3);
        dndHashMap.put("4 a.m.",4);
        dndHashMap.put("5 a.m.",5);
        dndHashMap.put("6 a.m.",6);
        dndHashMap.put("7 a.m.",7);
        dndHashMap.put("8 a.m.",8);
        dndHashMap.put("9 a.m.",9);
        dndHashMap.put("10 a.m.",10);
        dndHashMap.put("11 a.m.",11);
        dndHashMap.put("12 p.m.",12);
        dndHashMap.put("1 p.m.",13);
        dndHashMap.put("2 p.m.",14);
        dndHashMap.put("3 p.m.",15);
        dndHashMap.put("4 p.m.",16);
        dndHashMap.put("5 p.m.",17);
        dndHashMap.put("6 p.m.",18);
        dndHashMap.put("7 p.m.",19);
        dndHashMap.put("8 p.m.",20);
        dndHashMap.put("9 p.m.",21);
        dndHashMap.put("10 p.m.",22);
        dndHashMap.put("11 p.m.",23);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String dndStartPref = preferences.getString("dndfrom", "na");
        String dndEndPref = preferences.getString("dndend", "na");
        Notification notification;

        // Falls back to -1 when the broadcast carries no id extra.
        long id = intent.getLongExtra("_id", -1);
        Schedule s = new Schedule();
        s.setId(id);
        s.load(ReadyToRaceApplication.db);

        // The flags are stored as strings, so they are compared against the text "true". The
        // do-not-disturb check runs last, only after both flags pass.
        if (s.getAlarmMatch().equals(Boolean.TRUE.toString()) &&
                s.getAlarmSet().equals(Boolean.TRUE.toString()) &&
                !suppressDueToDnD(dndStartPref, dndEndPref)) {

            Intent alarmIntent = new Intent(context, MainActivity.class);
            // Putting the id in the action gives each schedule its own intent identity, using the
            // same scheme that AlarmService uses for its broadcasts.
            alarmIntent.setAction("com.sytarex.readytorace.android.intent.action" + s.getId());
            alarmIntent.putExtra("_id", s.getId());
            alarmIntent.putExtra("FROMALARM", "FROMALARM");
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
            // A random request code gives each notification's content PendingIntent its own slot.
            // The session number is added to the text only when it is positive.
            notification = nBuilder
                    .setContentIntent(PendingIntent.getActivity(context, new Random().nextInt(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("Ready To Race Reminder")
                    .setContentText("Time for "+ s.getTrack()+" " + s.getRaceClass() + " " + s.getSessionType()+
                            (s.getSessionNum()>0 ? " " + s.getSessionNum().toString() : ""))
                    .build();
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            String chosenAlarmType = preferences.getString("alarm_style", "Default Notification");
            // "Track FlyBy" plays the bundled raw sound through an android.resource URI, and any
            // other value uses the system default sound.
            if (chosenAlarmType.equals("Track FlyBy")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.f1car);
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            String repeatAlarm = preferences.getString("repeat_alarm", "Continuously");
            // The default "Continuously" sets FLAG_INSISTENT, so the sound repeats until the
            // notification is handled. "Once" and any unrecognised value leave the sound playing
            // once.
            if (repeatAlarm.equals("Once")) {
                //do nothing
            } else if (repeatAlarm.equals("Continuously")) {
                notification.flags |= Notification.FLAG_INSISTENT;
            }
            // Auto-cancel removes the notification when it is tapped. No-clear keeps it from being
            // swept away by a clear-all.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_NO_CLEAR;

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The schedule id, cast to int, is the notification id, so a later alarm for the same
            // row replaces this notification.
            nm.notify((int) s.getId(), notification);
        }
    }

    /**
     * Returns true only when the current hour lies strictly between start and end. The values
     * "none" or equal start and end turn the check off. For example, with 9 to 17, hours 10 to 16
     * are suppressed. With 22 to 6, hours 23 and 0 to 5 are suppressed, but 22 and 6 are not.
     */
    private boolean suppressDueToDnD(String dndStartPref, String dndEndPref) {
        if (dndEndPref.equals("none") || dndStartPref.equals("none") ||
            dndStartPref.equals(dndEndPref)) {
            return false;
        }

        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        // Only the hour is compared, so minutes within the boundary hours are ignored.
        int timeNow = calendar.get(Calendar.HOUR_OF_DAY);

        int dndStart = dndHashMap.get(dndStartPref);
        int dndEnd = dndHashMap.get(dndEndPref);

        boolean suppressDnD = false;

        if (dndStart < dndEnd) {
            if (dndStart < timeNow && timeNow < dndEnd) {
                suppressDnD = true;
            }
        } else {
            // window wraps past midnight
            if (dndStart < timeNow || timeNow < dndEnd) {
                suppressDnD = true;
            }
        }

        return suppressDnD;
    }
}
