/*
 * Rebuilds the alarm for every stored schedule when it receives the POPULATE action, which runs
 * execute in CREATE mode. For each schedule it cancels any pending broadcast to AlarmReceiver and
 * marks the row unset. If the session is in the future, matched, and later than the skip-until
 * cutoff from preferences, it schedules a wake-up alarm offset by the timing preference and marks
 * the row set. Every row is then persisted. Preferences are injected in onCreate, before any
 * intent is handled.
 */
package com.sytarex.readytorace.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.orhanobut.logger.Logger;
import com.sytarex.readytorace.ReadyToRaceApplication;
import com.sytarex.readytorace.model.Schedule;

import java.util.List;

import javax.inject.Inject;

public class AlarmService extends IntentService {

    private static final String TAG = "AlarmService";

    public static final String POPULATE = "POPULATE";
    public static final String CREATE = "CREATE";
    public static final String CANCEL = "CANCEL";

    /**
     * The filter accepts only POPULATE, so every other action is ignored.
     */
    private IntentFilter matcher;

    @Inject protected SharedPreferences prefs;

    public AlarmService() {
        super("AlarmService");
        matcher = new IntentFilter();
        matcher.addAction(POPULATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (matcher.matchAction(action)) {
            if (POPULATE.equals(action)) {
                execute(CREATE, "FED");
            }
        }
    }

    @Override
    public void onCreate() {
        // Injection must follow super.onCreate and come before onHandleIntent, because execute
        // reads prefs.
        super.onCreate();
        ((ReadyToRaceApplication) getApplication()).getAndroidComponent().inject(this);
    }

    private void execute(String action, String... values) {
        //get a reference to the alarm manager
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        //get the list of dates
        List<Schedule> scheduleList = Schedule.listAll(ReadyToRaceApplication.db);

        long now = System.currentTimeMillis();
        // A cutoff of 0 skips nothing, since only future sessions are considered.
        long skipUntilTime = 0L;
        String alarmDisablePref = prefs.getString("disable_times", "na");
        Logger.i(alarmDisablePref);
        // "For 24 Hours" sets the cutoff at now plus 86,400,000 ms. "Forever" uses Long.MAX_VALUE,
        // which no session time exceeds.
        if (alarmDisablePref.equals("For 24 Hours")) {
            skipUntilTime = now + (1000 * 60 * 60 * 24);
        } else if (alarmDisablePref.equals("Just This Race")) {
            Schedule thisRace = Schedule.getThisRace(ReadyToRaceApplication.db);
            Schedule raceAfterThis = Schedule.getRaceAfter(ReadyToRaceApplication.db, thisRace.getTrack());
            // Alarms stay off until 600,000 ms (10 minutes) before the race after the current one.
            skipUntilTime = raceAfterThis.getSessionTime() - (1000*60*10);
        } else if (alarmDisablePref.equals("Forever")) {
            skipUntilTime = Long.MAX_VALUE;
        }

        for (Schedule s : scheduleList) {
            // Pending intents here share request code 0 and differ by their id-based action;
            // extras do not count toward that identity.
            Intent alarmIntent = new Intent(this.getApplicationContext(), AlarmReceiver.class);
            alarmIntent.setAction("com.sytarex.readytorace.android.intent.action" + s.getId());
            alarmIntent.putExtra("_id", s.getId());
            // FLAG_NO_CREATE returns null instead of creating one, so this logs whether the alarm
            // existed before the cancel and after it.
            Logger.i("Does this alarm exist: %s %s %s %s %s" ,
                    s.getId(), s.getTrack(), s.getSessionType(), s.getSessionNum(),
                    PendingIntent.getBroadcast(this.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);
            PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling both the alarm and the PendingIntent means the getBroadcast call below
            // creates a fresh one.
            am.cancel(pi);
            pi.cancel();
            Logger.i("Does this alarm exist: %s %s %s %s %s" ,
                    s.getId(), s.getTrack(), s.getSessionType(), s.getSessionNum(),
                    PendingIntent.getBroadcast(this.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);
            // Reset to false first, so the row stays unset unless the CREATE branch schedules an
            // alarm.
            s.setAlarmSet(Boolean.FALSE.toString());
            if (CREATE.equals(action)) {
                boolean alarmSet = false;
                long raceTime = s.getSessionTime();
                if (raceTime > now && Boolean.TRUE.toString().equals(s.getAlarmMatch())) {
                    // The cutoff is compared against the session time, not the earlier alarm time.
                    if (raceTime > skipUntilTime) {
                        alarmSet = true;
                        // An unrecognised timing leaves 0, which rings at session start. For
                        // example, "15 Minutes Before" gives 900,000 ms, so an 18:00 session rings
                        // at 17:45.
                        long alarmTiming = 0;
                        String alarmTimingPref = prefs.getString("timing", "na");
                        Logger.i(alarmTimingPref);
                        if (alarmTimingPref.equals("5 Minutes Before")) {
                            alarmTiming = 1000 * 60 * 5;
                        }
                        if (alarmTimingPref.equals("15 Minutes Before")) {
                            alarmTiming = 1000 * 60 * 15;
                        }
                        if (alarmTimingPref.equals("30 Minutes Before")) {
                            alarmTiming = 1000 * 60 * 30;
                        }
                        if (alarmTimingPref.equals("1 Hour Before")) {
                            alarmTiming = 1000 * 60 * 60;
                        }
                        raceTime = s.getSessionTime() - alarmTiming;
                        pi = PendingIntent.getBroadcast(this.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Logger.i("setting alarm at " + raceTime);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // RTC_WAKEUP uses wall-clock time and wakes the device. From KitKat
                            // on, set() is inexact, hence setExact.
                            am.setExact(AlarmManager.RTC_WAKEUP, raceTime, pi);
                        } else {
                            am.set(AlarmManager.RTC_WAKEUP, raceTime, pi);
                        }
                    }
                }
                s.setAlarmSet(Boolean.toString(alarmSet));
            }
            // Every row is persisted, whether or not it received an alarm.
            s.persist(ReadyToRaceApplication.db);
        }
    }
}
