/*
 * On process start, re-arms the scheduled alarm and restarts the wallpaper service when their
 * preferences say each was enabled, doing both before the platform's onCreate runs.
 */
package com.draletor.wrotatr;

import android.app.Application;
import android.content.Context;

import com.draletor.wrotatr.utils.AlarmUtils;
import com.draletor.wrotatr.utils.PreferenceUtils;
import com.draletor.wrotatr.utils.WallpaperUtils;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        final Context context = this.getApplicationContext();

        if (PreferenceUtils.isScheduledServiceEnabled(context)) {
            AlarmUtils.setUpSchedule(context);
        }

        if (PreferenceUtils.isServiceEnabled(context)) {
            WallpaperUtils.startWallpaperService(context);
        }

        super.onCreate();
    }

}
