package com.draletor.wrotatr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draletor.wrotatr.utils.AlarmUtils;
import com.draletor.wrotatr.utils.WallpaperUtils;

/**
 * Receiver for the scheduler's daily alarms set by AlarmUtils: the start alarm starts the
 * WallpaperService, the end alarm stops it.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AlarmUtils.START_SERVICE_ACTION.equals(intent.getAction())) {
            WallpaperUtils.startWallpaperService(context);
        } else if (AlarmUtils.END_SERVICE_ACTION.equals(intent.getAction())) {
            WallpaperUtils.stopWallpaperService(context);
        }
    }

}
