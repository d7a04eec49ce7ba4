/*
 * Schedules one exact wake-up broadcast to DataRefreshReceiver on the next Thursday, strictly
 * after today. Only the hour is moved to noon. It uses request code 0 with FLAG_UPDATE_CURRENT on
 * the same intent, so each run replaces the previously scheduled refresh. Before KitKat it falls
 * back to set().
 */
package com.sytarex.readytorace.background;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.orhanobut.logger.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class DataRefreshAlarmService extends IntentService {

    private static final String TAG = "DataRefreshAlarmService";

    public DataRefreshAlarmService() {
        super("DataRefreshAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent newIntent = new Intent(this.getApplicationContext(), DataRefreshReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        DateTime now = DateTime.now();
        int nowDayOfWeek = now.getDayOfWeek();
        // Joda numbers days from Monday 1 to Sunday 7, and Thursday is 4. From Tuesday (2) the
        // refresh is 2 days away. From Thursday it is 7 days away, and from Saturday (6) it is 7 +
        // 4 - 6 = 5 days away.
        int daysToAdd = 0;
        if (nowDayOfWeek < DateTimeConstants.THURSDAY) {
            daysToAdd = DateTimeConstants.THURSDAY - nowDayOfWeek;
        } else {
            daysToAdd = DateTimeConstants.DAYS_PER_WEEK + DateTimeConstants.THURSDAY - nowDayOfWeek;
        }
        DateTime refresh = now.plusDays(daysToAdd);
        // Only the hour changes, so minutes and seconds are kept from now; 09:37:12 becomes
        // 12:37:12.
        refresh = refresh.hourOfDay().setCopy(12);

        Logger.i("Setting refresh time to: " + refresh.toString());
        long refreshTime = refresh.getMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, refreshTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, refreshTime, pi);
        }
    }
}
