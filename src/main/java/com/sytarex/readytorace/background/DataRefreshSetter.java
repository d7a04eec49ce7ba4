/*
 * Broadcast receiver that only starts DataRefreshAlarmService to schedule the next refresh alarm,
 * ignoring the contents of the incoming intent.
 */
package com.sytarex.readytorace.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataRefreshSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, DataRefreshAlarmService.class);
        context.startService(serviceIntent);
    }
}
