package com.draletor.wrotatr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draletor.wrotatr.utils.AlarmUtils;
import com.draletor.wrotatr.utils.PreferenceUtils;
import com.draletor.wrotatr.utils.WallpaperUtils;

/**
 * Receiver that listens for the Device's boot complete broadcast.
 *
 * If enabled, this receiver will set up any Alarms for the scheduler and also start the
 * WallpaperService, if the previous service instance was running.
 *
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The schedule and the running service are restored independently, so a device with both
        // preferences set gets its alarms back and the service restarted immediately.
        if (PreferenceUtils.isScheduledServiceEnabled(context)) {
            AlarmUtils.setUpSchedule(context.getApplicationContext());
        }
        if (PreferenceUtils.isServiceEnabled(context)) {
            WallpaperUtils.startWallpaperService(context);
        }
    }

}
