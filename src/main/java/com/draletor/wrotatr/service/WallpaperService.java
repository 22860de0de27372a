/*
 * Started service that changes the home-screen wallpaper on a timer. A normal start creates a
 * single-thread scheduler whose Callable sets the next wallpaper and then reschedules itself after
 * the configured interval in minutes. It also builds a notification whose action restarts this
 * service with the SET_NEXT_WALLPAPER extra, and it listens for preference changes that show or
 * hide that notification in the foreground. A start carrying the extra only advances the wallpaper
 * once and leaves the schedule alone. onDestroy stops the scheduler and the listener.
 */
package com.draletor.wrotatr.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.draletor.wrotatr.MainActivity;
import com.draletor.wrotatr.R;
import com.draletor.wrotatr.utils.PreferenceUtils;
import com.draletor.wrotatr.utils.WallpaperUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *
 * This service is responsible of changing the home screen wallpaper at the given
 * rate.
 *
 */
public class WallpaperService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Owns the rotation loop. It is replaced on every normal start, and the self-rescheduling
     * Callable runs on it.
     */
    private ScheduledExecutorService mScheduledService;
    private Context mContext;

    /**
     * Both startForeground calls use this id, so re-entering the foreground replaces the same
     * notification rather than adding another.
     */
    private static final int ID = 293813128;

    /**
     * Extra key that marks a one-shot "next wallpaper" start coming from the notification action.
     */
    private static final String SET_NEXT_WALLPAPER = "set_next_wallpaper";
    /**
     * Built on a normal start before the preference listener is registered, so the listener has it
     * when it re-enters the foreground.
     */
    private Notification mNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart a START_STICKY service with a null intent. Such a start is
        // treated as a normal start.
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        boolean setWallpaper = false;
        if (extras != null) {
            setWallpaper = extras.getBoolean(SET_NEXT_WALLPAPER);
        }
        // Must be set before setNextWallpaper runs, because setNextWallpaper reads preferences and
        // sets the wallpaper through mContext.
        mContext = this;

        if (setWallpaper) {
            // Passing null changes the wallpaper once and schedules nothing, so the running loop
            // keeps its own timing.
            setNextWallpaper(null);
        } else {
            // A single-thread executor runs the first change at once; the Callable passes itself
            // on so each run reschedules the next one. A start while already running replaces the
            // earlier schedule.
            if (mScheduledService != null) {
                mScheduledService.shutdownNow();
            }
            mScheduledService = Executors.newScheduledThreadPool(1);
            mScheduledService.schedule(new Callable<Void>() {
                        @Override
                        public Void call() {
                            setNextWallpaper(this);
                            return null;
                        }
                    },
                    0, TimeUnit.MILLISECONDS);
            // Tapping the notification body opens MainActivity.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(mContext, 0, new Intent(mContext, MainActivity.class), 0);

            // Targets this same service with the extra set, so the notification action lands in
            // the one-shot branch above.
            Intent wallpaperService = new Intent(mContext, getClass());
            wallpaperService.putExtra(SET_NEXT_WALLPAPER, true);
            PendingIntent nextWallpaperIntent = PendingIntent
                    .getService(mContext, 0, wallpaperService, 0);

            mNotification = new NotificationCompat.Builder(mContext)
                    .setContentTitle(getString(R.string.service_started))
                    .setContentText(getString(R.string.service_started_summary))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .addAction(R.drawable.ic_stat_notify_next, getString(R.string.next_wallpaper), nextWallpaperIntent)
                    .setContentIntent(pendingIntent)
                    .build();
            // When notifications are disabled, the service runs without entering the foreground.
            if (!PreferenceUtils.disableNotification(mContext)) {
                startForeground(ID, mNotification);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    @Override
    public void onDestroy() {
        PreferenceUtils.resetWallpaperIndex(this);
        mScheduledService.shutdownNow();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every preference change re-checks this flag, so a change to any other key also calls
        // startForeground again with the same notification and id.
        if (sharedPreferences.getBoolean(PreferenceUtils.DISABLE_NOTIFICATION, false)) {
            stopForeground(true);
        } else {
            startForeground(ID, mNotification);
        }
    }

    /**
     * Sets the next wallpaper.
     * @param callable The Callable that sets the next Wallpaper after the given update interval
     */
    public void setNextWallpaper(Callable<Void> callable) {
        //Get the path of the next wallpaper
        String path = PreferenceUtils.getNextWallpaper(mContext);

        // With no next path, nothing is set, but the reschedule below still runs, so the loop
        // keeps going.
        if (path != null) {
            WallpaperUtils.setWallpaper(mContext, path);
        }

        //Set up the next timing
        if (callable != null) {
            // The interval is read on every run, so a changed interval takes effect after the wait
            // already in progress.
            mScheduledService.schedule(callable, PreferenceUtils.getUpdateInterval(mContext), TimeUnit.MINUTES);
        }
    }

    /**
     * Clients only start this service; they cannot bind to it.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

}
