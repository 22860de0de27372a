/*
 * Counts app launches in the default shared preferences and shows a rating dialog once at least
 * seven launches have been counted and three days have passed since the first one. appLaunched is
 * meant to be called on every launch. It stores the updated counter and start time before checking
 * them. The dialog's buttons write back to the same keys: rating or declining sets a flag that
 * makes every later call return at once, while remind later clears the counter and start time so
 * the wait starts over.
 */
package com.draletor.wrotatr.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.draletor.wrotatr.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 *
 */
public class RatingUtils {

    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;
    /**
     * The L suffix makes the product a long, so DAYS_UNTIL_PROMPT * DAY_MILLIS gives 259,200,000
     * ms for three days without int arithmetic.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Keys shared by appLaunched and the dialog buttons, which reset or set exactly these entries.
     */
    private static final String LAUNCH_COUNT = "rating_launch_count";
    private static final String FIRST_LAUNCH = "rating_first_launch";
    private static final String DONT_SHOW_AGAIN = "rating_dont_show_again";

    public static void appLaunched(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // The count includes this launch, so the seventh call is the first that can reach
        // LAUNCHES_UNTIL_PROMPT.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // Zero means no start time is stored, either because it was never set or because remind
        // later removed it, so the clock starts at this launch.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // Both values are saved before the check, so they persist whether or not the dialog
        // appears; commit writes synchronously.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

        // Showing the dialog changes no state, so it reappears on every later launch until a
        // button writes to the preferences. Example: first launch at T and seventh at T plus two
        // days shows nothing; the first launch at or after T plus three days shows it.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_app_summary)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the store is opened, so the prompt stops even
                        // when no app handles the market link.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, R.string.no_play_store, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing both keys makes the next appLaunched count from one and use its
                        // own time as the first launch, so the user waits another seven launches
                        // and three days.
                        prefs.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).commit();
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }

}
