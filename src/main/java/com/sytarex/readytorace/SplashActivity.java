package com.sytarex.readytorace;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;
import com.sytarex.readytorace.alarm.AlarmReceiver;
import com.sytarex.readytorace.alarm.AlarmService;
import com.sytarex.readytorace.json.DateTimeTypeConverter;
import com.sytarex.readytorace.json.Event;
import com.sytarex.readytorace.json.Schedule;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

/**
 * Splash screen that plays a sound and fetches the schedule. If the schedule changed, it refreshes
 * the stored sessions and their alarms. It then opens MainActivity and finishes itself.
 */
public class SplashActivity extends AppCompatActivity {
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static int SPLASH_TIME_OUT = 3000;
    private static final int UI_ANIMATION_DELAY = 300;
    @Inject protected SharedPreferences prefs;
    private final Handler mHideHandler = new Handler();
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi") @Override public void run() {
        }
    };
    private View mControlsView;
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            mControlsView.setVisibility(View.VISIBLE);
        }
    };
    private boolean mVisible;
    private final Runnable mHideRunnable = new Runnable() {
        @Override public void run() {
            hide();
        }
    };
    /**
     * Every touch restarts the hide countdown. Returning false lets the touch still reach the
     * view.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ReadyToRaceApplication) getApplication()).getAndroidComponent().inject(this);

        setContentView(R.layout.activity_splash);

        final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.motogpbikes);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();

        // The start time is taken before the request, so the network call and the schedule
        // processing both count toward the minimum splash time.
        final long networkCallStart = System.currentTimeMillis();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(ReadyToRaceApplication.dataUrl("schedule.json")).build();
        Logger.i("Calling for schedule");
        client.newCall(request).enqueue(new Callback() {
            // On failure MainActivity opens at once with whatever schedule is already stored, and
            // no minimum splash time applies.
            @Override public void onFailure(Call call, IOException e) {
                Logger.e(e, "BAD NETWORK CONNECTION");

                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);

                // close splash activity
                finish();
            }

            @Override public void onResponse(Call call, final Response response) throws IOException {
                if (processScheduleNetworkResponse(response, prefs, (AlarmManager) getSystemService(Context.ALARM_SERVICE), getApplicationContext())) {
                    startService(new Intent(SplashActivity.this, AlarmService.class).setAction(AlarmService.POPULATE));
                }

                long networkCallStop = System.currentTimeMillis();
                long networkCallLength = networkCallStop - networkCallStart;
                long timeToWait = 0;
                // Pads the splash up to SPLASH_TIME_OUT. For example, a 1200 ms call waits 1800
                // ms, and a call of 3000 ms or more waits 0.
                if (networkCallLength < SPLASH_TIME_OUT) {
                    timeToWait = SPLASH_TIME_OUT - networkCallLength;
                }
                try {
                    // This sleeps the OkHttp callback thread, not the UI thread.
                    Thread.sleep(timeToWait);
                } catch (InterruptedException e) {
                    Logger.e(e, "Can't sleep");
                }
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);

                // close splash activity
                finish();
            }
        });

    }

    /**
     * Compares the SHA-256 of the body with the hash stored under "schedule_SHA". When the status is
     * a success, the hash is new or none is stored, and the body holds a schedule, it cancels the
     * alarm of every stored session, replaces all rows with the server events, keeps each session's
     * disabled flag and stores the new hash. Returns true only when the rows were replaced.
     */
    public static boolean processScheduleNetworkResponse(final Response response, SharedPreferences prefs, AlarmManager am, Context applicationContext) throws IOException {
        boolean scheduleChanged = false;
        String scheduleJson = null;
        try {
            scheduleJson = response.body().string();
        } catch (NullPointerException npe) {
            Logger.e(npe, "Response body was null");
        }
        // An error status carries an error page, not a schedule, so the stored rows stay.
        if (!response.isSuccessful()) {
            return false;
        }

        String jsonSHAString = "na";
        if (scheduleJson != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(scheduleJson.getBytes());

                byte jsonSHA[] = md.digest();
                // Base64.DEFAULT ends with a line break. The trim removes it so the value compares
                // equal to the trimmed stored hash.
                jsonSHAString = Base64.encodeToString(jsonSHA, Base64.DEFAULT).trim();

            } catch (NoSuchAlgorithmException e) {
                Logger.e(e, "Problem loading SHA-256 algorithm");
            }
        }

        // if no schedule hash is stored yet the default is 'na' and a new schedule will be saved in prefs
        String prevScheduleSHA = prefs.getString("schedule_SHA", "na").trim();
        // If SHA-256 is unavailable, the hash stays "na" and is then stored, so every later call
        // reloads.
        if ("na".equals(prevScheduleSHA) || !prevScheduleSHA.equals(jsonSHAString)) {
            Logger.i("detected new schedule prev=%s new=%s, loading", prevScheduleSHA, jsonSHAString);
            scheduleChanged = true;
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter()).create();
            Schedule scheduleFromServer = null;
            try {
                scheduleFromServer = gson.fromJson(scheduleJson, Schedule.class);
            } catch (JsonSyntaxException e) {
                Logger.e(e, "Problem with schedule JSON");
            }
            // An empty body or one that is not JSON leaves the stored rows and their alarms.
            if (scheduleFromServer == null) {
                return false;
            }

            List<com.sytarex.readytorace.model.Schedule> scheduleList = com.sytarex.readytorace.model.Schedule.listAll(ReadyToRaceApplication.db);
            // create a lookup map to compare to the incoming schedule
            HashMap<String, com.sytarex.readytorace.model.Schedule> oldScheduleLookup = new HashMap<>(scheduleList.size());
            // build the 'pending intent' from Android and cancel, the ID here is from DB table, i.e. the key of the section
            for (com.sytarex.readytorace.model.Schedule schedule : scheduleList) {
                // This key must be built exactly like sbKeyForLookup below, or the disabled flags
                // are lost.
                oldScheduleLookup.put(new StringBuilder().append(schedule.getTrack()).append(schedule.getRaceClass()).append(schedule.getSessionType()).append(schedule.getSessionNum()).toString(), schedule);
                Intent intent = new Intent(applicationContext, AlarmReceiver.class);
                // The row id in the action keeps each session's PendingIntent distinct. Intent
                // matching ignores extras, so without the id all sessions would share one.
                intent.setAction("com.sytarex.readytorace.android.intent.action" + schedule.getId());
                intent.putExtra("_id", schedule.getId());
                Logger.i("Does this alarm exist: %s %s %s %s %s", schedule.getId(), schedule.getTrack(), schedule.getSessionType(), schedule.getSessionNum(), (PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_NO_CREATE) != null));
                // FLAG_UPDATE_CURRENT returns the existing PendingIntent or creates one. am.cancel
                // removes the alarm, and pi.cancel removes the PendingIntent itself, so the
                // FLAG_NO_CREATE check after it reports false.
                PendingIntent pi = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(pi);
                pi.cancel();
                Logger.i("Does this alarm exist: %s %s %s %s %s", schedule.getId(), schedule.getTrack(), schedule.getSessionType(), schedule.getSessionNum(), (PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_NO_CREATE) != null));
            }


            // After this, old rows are reachable only through oldScheduleLookup.
            com.sytarex.readytorace.model.Schedule.deleteAll(ReadyToRaceApplication.db);
            for (Event e : scheduleFromServer.events) {
                com.sytarex.readytorace.model.Schedule schedule = new com.sytarex.readytorace.model.Schedule();
                schedule.setTrack(e.track);
                schedule.setRaceClass(e._class);
                schedule.setSessionType(e.sessionType);
                schedule.setSessionNum((long) e.sessionNum);
                // Stored as epoch milliseconds.
                schedule.setSessionTime(e.sessionTime.getMillis());
                StringBuilder sbKeyForLookup = new StringBuilder();
                sbKeyForLookup.append(e.track);
                sbKeyForLookup.append(e._class);
                sbKeyForLookup.append(e.sessionType);
                sbKeyForLookup.append(e.sessionNum);

                com.sytarex.readytorace.model.Schedule oldScheduleItem = oldScheduleLookup.get(sbKeyForLookup.toString());
                // if null (i.e. doesn't exist in DB) or it is not EXPLICITLY set to false/disabled, then set to enabled
                if (null == oldScheduleItem || !Boolean.FALSE.toString().equals(oldScheduleItem.getAlarmMatch())) {
                    schedule.setAlarmMatch(Boolean.TRUE.toString());
                } else {
                    schedule.setAlarmMatch(Boolean.FALSE.toString());
                }

                schedule.save(ReadyToRaceApplication.db);
            }
            // The hash is saved only after every row is written. An exception earlier leaves the
            // old hash, so the next call reloads.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("schedule_SHA", jsonSHAString);
            editor.apply();
            Logger.i("saved new schedule to prefs %s", jsonSHAString);
        } else {
            Logger.i("Schedule was the same");
        }
        return scheduleChanged;
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Hides the action bar now and runs the second hide stage after UI_ANIMATION_DELAY. Any
     * pending show stage is cancelled so it cannot undo the hide.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi") private void show() {
        mVisible = true;
        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Removing first means only the most recent delay takes effect.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
}
