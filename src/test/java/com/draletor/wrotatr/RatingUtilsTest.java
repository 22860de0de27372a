/*
 * Drives the rating prompt by launching the app through the fixture, moving the main looper's
 * clock on by whole days and reading the last AlertDialog shown. Each test calls returningUser()
 * first. The launches helper clears the shadow's dialog record, so a null result means no prompt
 * appeared during just those launches. The positive button opens the store listing and the
 * negative one ends the asking, while the neutral one restarts the launch count.
 */
package com.draletor.wrotatr;

import static com.draletor.wrotatr.AppFixture.launch;
import static com.draletor.wrotatr.AppFixture.returningUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that its clock is the one the test moves on.
@Config(instrumentedPackages = "com.draletor.wrotatr.utils")
public class RatingUtilsTest {

    /** Launches the app the given number of times and returns the prompt of the last launch. */
    private static AlertDialog launches(int count) {
        // Without this reset, a prompt from an earlier batch would be returned and the assertNull
        // checks would fail.
        ShadowAlertDialog.reset();
        for (int i = 0; i < count; i++) {
            launch();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Runs whatever the click posted before the test checks for started activities or further
        // prompts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void days(int days) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(days));
    }

    @Test
    public void thePromptWaitsForSevenLaunchesAndThreeDaysAndRateNowOpensTheStoreForGood() {
        returningUser();
        assertNull(launches(6));
        days(2);
        assertNull("before three days", launches(1));
        days(1);
        AlertDialog prompt = launches(1);
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        assertEquals("market://details?id=com.draletor.wrotatr",
                shadowOf(RuntimeEnvironment.getApplication())
                        .getNextStartedActivity().getDataString());
        // Ten days and seven launches would satisfy both thresholds again, so a null here shows
        // that the store choice stopped the asking.
        days(10);
        assertNull(launches(7));
    }

    @Test
    public void remindLaterStartsTheCountAgainAndNoThanksEndsTheAsking() {
        returningUser();
        launches(6);
        days(3);
        press(launches(1), DialogInterface.BUTTON_NEUTRAL);
        // Six launches after Remind later bring no prompt, so the launches counted before the
        // reminder no longer count.
        assertNull("the count started again", launches(6));
        days(3);
        press(launches(1), DialogInterface.BUTTON_NEGATIVE);
        days(10);
        assertNull(launches(7));
    }
}
