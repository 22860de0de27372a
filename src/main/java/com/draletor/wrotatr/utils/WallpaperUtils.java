package com.draletor.wrotatr.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.draletor.wrotatr.service.WallpaperService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util class for starting and stopping the rotation and for setting a wallpaper.
 *
 */
public class WallpaperUtils {

    public static void startWallpaperService(Context context) {
        PreferenceUtils.setServiceStatus(context, true);
        context.startService(new Intent(context, WallpaperService.class));
    }

    public static void stopWallpaperService(Context context) {
        PreferenceUtils.setServiceStatus(context, false);
        context.stopService(new Intent(context, WallpaperService.class));
    }

    /**
     * Sets the image at the given path as the home screen wallpaper, sized to the display where
     * fit to screen is on and to the size the launcher asks for otherwise.
     */
    public static void setWallpaper(Context context, String path) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        int width = display.widthPixels;
        int height = display.heightPixels;
        if (!PreferenceUtils.fitToScreen(context)) {
            // The launcher answers -1 (or 0) where it has not asked for a size.
            if (wallpaperManager.getDesiredMinimumWidth() > 0) {
                width = wallpaperManager.getDesiredMinimumWidth();
            }
            if (wallpaperManager.getDesiredMinimumHeight() > 0) {
                height = wallpaperManager.getDesiredMinimumHeight();
            }
        }
        InputStream wallpaper = BitmapUtils.getDownsampledBitmap(new File(path), width, height,
                PreferenceUtils.useQualityOverPerformance(context));
        if (wallpaper == null) {
            return;
        }
        try {
            wallpaperManager.setStream(wallpaper);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the launcher takes a wallpaper of the screen's size, that is, it asks for none
     * wider than the display.
     */
    public static boolean launcherSupportsFitToScreen(Context context) {
        int desiredWidth = WallpaperManager.getInstance(context).getDesiredMinimumWidth();
        return desiredWidth <= context.getResources().getDisplayMetrics().widthPixels;
    }

}
