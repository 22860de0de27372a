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
        final Context mContext = this.getApplicationContext();

        if (PreferenceUtils.isScheduledServiceEnabled(mContext)) {
            AlarmUtils.setUpSchedule(mContext);
        }

        if (PreferenceUtils.isServiceEnabled(mContext)) {
            WallpaperUtils.startWallpaperService(mContext);
        }

        super.onCreate();
    }

}
