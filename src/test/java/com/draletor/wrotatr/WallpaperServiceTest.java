/*
 * Runs WallpaperService under Robolectric with native graphics and checks three things: the
 * wallpaper bitmap the shadow WallpaperManager receives, the stored current wallpaper and the
 * foreground notification. Each test stores images through the fixture and starts the service once
 * with start id 1. Later commands go through the same controller, which stop() destroys after
 * every test. The tests cover the next action, turning the notification off and on through
 * preferences, fitting to the screen, replacing the schedule on a second start and the order of
 * the rotation.
 */
package com.draletor.wrotatr;

import static com.draletor.wrotatr.AppFixture.context;
import static com.draletor.wrotatr.AppFixture.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.draletor.wrotatr.service.WallpaperService;
import com.draletor.wrotatr.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServiceTest {

    /**
     * Null until start() runs, so stop() skips tests that never started the service.
     */
    private ServiceController<WallpaperService> mController;

    @After
    public void stop() {
        if (mController != null) {
            mController.destroy();
        }
    }

    /**
     * Null when no wallpaper has been recorded as current.
     */
    private static String current() {
        return PreferenceManager.getDefaultSharedPreferences(context())
                .getString(PreferenceUtils.CURRENT_WALLPAPER, null);
    }

    private static String path(String name) {
        return new File(Environment.getExternalStorageDirectory(), name + ".png").getPath();
    }

    private static Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(context())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private WallpaperService start() throws Exception {
        mController = Robolectric.buildService(WallpaperService.class).create().startCommand(0, 1);
        // Waits up to 250 × 20 ms = 5 s for a wallpaper bitmap to appear, then returns whether or
        // not one did.
        for (int i = 0; i < 250 && wallpaper() == null; i++) {
            Thread.sleep(20);
        }
        return mController.get();
    }

    @Test
    public void theFirstRunSetsTheFirstWallpaperAndTheNotificationsNextSetsTheSecond() throws Exception {
        store("a", "b");
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(PreferenceUtils.FIT_TO_SCREEN, true).commit();

        WallpaperService service = start();

        assertEquals(path("a"), current());
        DisplayMetrics display = context().getResources().getDisplayMetrics();
        // With fit to screen on, the bitmap has the display's pixel size.
        assertEquals(display.widthPixels, wallpaper().getWidth());
        assertEquals(display.heightPixels, wallpaper().getHeight());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Notification.Action next = notification.actions[0];
        assertEquals(context().getString(R.string.next_wallpaper), next.title.toString());

        // Replaying the action's saved intent as start id 2 delivers what a tap on Next would.
        Intent nextIntent = shadowOf(next.actionIntent).getSavedIntent();
        mController.withIntent(nextIntent).startCommand(0, 2);
        assertEquals(path("b"), current());
    }

    @Test
    public void disablingTheNotificationTakesItAwayAndUntickingBringsItBack() throws Exception {
        store("a", "b");
        WallpaperService service = start();

        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(PreferenceUtils.DISABLE_NOTIFICATION, true).commit();
        // Committing the preference alone must take the service out of the foreground, so the
        // service reacts to the change without a new command.
        assertTrue(shadowOf(service).isForegroundStopped());

        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(PreferenceUtils.DISABLE_NOTIFICATION, false).commit();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    /**
     * The qualifiers give a 1200 × 800 dp screen, so the scaled bitmap must match that landscape
     * display.
     */
    @Test
    @Config(qualifiers = "w1200dp-h800dp")
    public void anImageOfTheScreensShapeIsScaledToTheScreen() throws Exception {
        store("a", "b");
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(PreferenceUtils.FIT_TO_SCREEN, true).commit();

        start();

        DisplayMetrics display = context().getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, wallpaper().getWidth());
        assertEquals(display.heightPixels, wallpaper().getHeight());
    }

    @Test
    public void aSecondStartWithoutTheNextFlagEndsTheFirstSchedule() throws Exception {
        store("a", "b");
        WallpaperService service = start();
        // mScheduledService is private, so reflection reads the executor that the first start
        // created.
        Field executor = WallpaperService.class.getDeclaredField("mScheduledService");
        executor.setAccessible(true);
        ExecutorService first = (ExecutorService) executor.get(service);

        // The same intent again, without the next action, must shut the first executor down.
        mController.startCommand(0, 2);

        assertTrue(first.isShutdown());
    }

    @Test
    public void theRotationWrapsAroundAndSkipsAWallpaperWhoseFileIsGone() throws Exception {
        store("a", "b", "c");
        // With c current, the next wallpaper wraps round to a; then, with b's file deleted, the
        // next is c, skipping b.
        PreferenceUtils.setCurrentWallpaper(context(), path("c"));
        assertEquals(path("a"), PreferenceUtils.getNextWallpaper(context()));
        new File(path("b")).delete();
        assertEquals(path("c"), PreferenceUtils.getNextWallpaper(context()));
    }
}
