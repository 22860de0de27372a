/*
 * Checks the tutorial pager with native graphics: each tap of the first menu item moves one of
 * seven pages on, and the underline indicator is read by drawing it and sampling pixels. Scrolling
 * only advances when frames are drawn, so scroll steps the looper and draws the screen in turns.
 * On the last page the menu item becomes Get started, which finishes the screen and records that
 * the tutorial was shown.
 */
package com.draletor.wrotatr;

import static com.draletor.wrotatr.AppFixture.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draletor.wrotatr.tutorial.TutorialActivity;
import com.draletor.wrotatr.utils.PreferenceUtils;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialActivityTest {

    private static int underlineColourAt(View indicator, float share) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Samples the middle row at the given share of the width; with seven pages, 0.05 falls in
        // the first segment and 0.95 in the last.
        return bitmap.getPixel((int) (indicator.getWidth() * share), indicator.getHeight() / 2);
    }

    /** Draws frames, which is what moves a ViewPager through its smooth scroll. */
    private static void scroll(View screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms give about one second of frames for the smooth scroll to end.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    @Test
    public void nextWalksTheSevenPagesWithTheLineAndGetStartedClosesItForGood() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        View indicator = tutorial.findViewById(R.id.indicator);
        int selected = context().getResources().getColor(R.color.default_underline_indicator_selected_color);
        assertEquals(selected, underlineColourAt(indicator, 0.05f));

        for (int page = 1; page < 7; page++) {
            shadowOf(tutorial).clickMenuItem(0);
            scroll(tutorial.getWindow().getDecorView());
            assertEquals(page, pager.getCurrentItem());
        }
        TextView title = (TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tutorial_title);
        assertEquals(context().getString(R.string.batch_add), title.getText().toString());
        assertEquals(selected, underlineColourAt(indicator, 0.95f));
        // Colour 0 is fully transparent, so the first segment is no longer drawn once the last
        // page is selected.
        assertEquals(0, underlineColourAt(indicator, 0.05f));

        // A fresh menu is built to read the label that the last page puts on the first item.
        RoboMenu menu = new RoboMenu(tutorial);
        tutorial.onCreateOptionsMenu(menu);
        assertEquals(context().getString(R.string.get_started), menu.getItem(0).getTitle().toString());
        assertFalse(PreferenceUtils.hasShownTutorial(context()));
        shadowOf(tutorial).clickMenuItem(0);
        assertTrue(tutorial.isFinishing());
        assertTrue(PreferenceUtils.hasShownTutorial(context()));
    }
}
