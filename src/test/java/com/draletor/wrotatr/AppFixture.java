package com.draletor.wrotatr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draletor.wrotatr.showcase.ShowcaseUtils;
import com.draletor.wrotatr.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;

/** Shared set-up for the app's tests: images on external storage, stored lists, launches. */
final class AppFixture {

    private AppFixture() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the app's AsyncTasks at once, so a launch loads its list before the test reads it. */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    static File image(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Stores images named after the given names as the wallpaper list, in that order. */
    static void store(String... names) throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < names.length; i++) {
            PreferenceUtils.addWallpaper(context(), image(names[i] + ".png", colors[i % 4]).getPath());
        }
    }

    /** A returning user: the tutorial and every hint already shown. */
    static void returningUser() {
        PreferenceUtils.setTutorialShown(context());
        for (int i = 0; i < 3; i++) {
            ShowcaseUtils.setShowcased(context(), i);
        }
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static MainActivity launch(Intent intent) {
        runTasksInline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets posted work and animations run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The centre of a view in window coordinates. */
    static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }
}
