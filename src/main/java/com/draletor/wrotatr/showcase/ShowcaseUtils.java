/*
 * Records one-time hints as boolean flags in default preferences under "showcased_" plus the
 * hint's number, e.g. key "showcased_3".
 */
package com.draletor.wrotatr.showcase;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers which one-time hints have been shown, in the default preferences.
 *
 */
public class ShowcaseUtils {

    private static final String SHOWCASED = "showcased_";

    /**
     * Unset keys read false, so every hint needs showing until setShowcased runs.
     */
    public static boolean needsShowcase(Context context, int showcase) {
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(SHOWCASED + showcase, false);
    }

    public static void setShowcased(Context context, int showcase) {
        // commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(SHOWCASED + showcase, true)
                .commit();
    }

}
