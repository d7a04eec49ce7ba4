/*
 * When the broadcast arrives, starts an asynchronous download of schedule.json and at once starts
 * DataRefreshAlarmService, so the next refresh is set whether or not the download works. The
 * response goes through SplashActivity.processScheduleNetworkResponse with the default preferences
 * and the alarm manager. Only when that returns true is AlarmService started with POPULATE.
 */
package com.sytarex.readytorace.background;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.orhanobut.logger.Logger;
import com.sytarex.readytorace.ReadyToRaceApplication;
import com.sytarex.readytorace.SplashActivity;
import com.sytarex.readytorace.alarm.AlarmService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs when the weekly refresh alarm fires: fetches the schedule, re-arms the alarms when it
 * changed, and sets the next week's refresh.
 */
public class DataRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept because the callback can run after onReceive has
        // returned.
        final Context applicationContext = context.getApplicationContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        final AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        Request request = new Request.Builder().url(ReadyToRaceApplication.dataUrl("schedule.json")).build();
        Logger.i("Refreshing schedule");
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // A failed call only logs; the stored schedule and alarms stay as they were.
                Logger.e(e, "BAD NETWORK CONNECTION");
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if (SplashActivity.processScheduleNetworkResponse(response, prefs, am, applicationContext)) {
                    // Started from the OkHttp callback thread, hence the final application context
                    // captured above.
                    applicationContext.startService(new Intent(applicationContext, AlarmService.class).setAction(AlarmService.POPULATE));
                }
            }
        });

        context.startService(new Intent(context, DataRefreshAlarmService.class));
    }
}
