/*
 * Hosts the app's settings screen, built from the prefs XML resource, and ties single preferences
 * to actions. The tour entry opens the tutorial, and the about entry shows the app name with the
 * installed version and opens a store search when tapped. Edits to the scheduled time range are
 * saved through PreferenceUtils and the alarm schedule is rebuilt. Toggling the scheduled checkbox
 * starts or stops that schedule. Turning on fit-to-screen when the launcher lacks support is
 * reverted until the user confirms in a dialog.
 */
package com.draletor.wrotatr;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.draletor.wrotatr.tutorial.TutorialActivity;
import com.draletor.wrotatr.utils.AlarmUtils;
import com.draletor.wrotatr.utils.PreferenceUtils;
import com.draletor.wrotatr.utils.WallpaperUtils;
import com.draletor.wrotatr.view.TimeRangePreference;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Preference fields are set in onCreate and matched by identity in the callbacks below, so
     * onCreate must run before any callback.
     */
    private CheckBoxPreference mScheduledService;
    private CheckBoxPreference mFitToScreen;
    private TimeRangePreference mScheduledServiceRange;
    /**
     * Holds the activity itself so the anonymous listeners can pass it to Toast and the dialog
     * builder.
     */
    private Context mContext;

    private static final String AOSPA_PLAY = "market://search?q=pub:Example+Publisher";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // findPreference only finds keys in the hierarchy this call inflates, so every lookup
        // below depends on it running first.
        addPreferencesFromResource(R.xml.prefs);

        mContext = this;

        Preference takeTour = findPreference(PreferenceUtils.TAKE_A_TOUR);
        takeTour.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getApplicationContext(), TutorialActivity.class);
                startActivity(i);
                // Returning false leaves the click to the default handling as well.
                return false;
            }
        });

        // If getPackageInfo throws NameNotFoundException, the about entry gets neither a summary
        // nor a click listener, and the error is only printed.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Preference aboutPreference = findPreference(PreferenceUtils.ABOUT);
            aboutPreference.setSummary(getString(R.string.app_name) + " " + pInfo.versionName);
            aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AOSPA_PLAY)));
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app can handle the store URI.
                        Toast.makeText(mContext, R.string.no_play_store, Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mFitToScreen = (CheckBoxPreference) findPreference(PreferenceUtils.FIT_TO_SCREEN);

        mScheduledService = (CheckBoxPreference) findPreference(PreferenceUtils.SCHEDULED_SERVICE_KEY);
        mScheduledServiceRange = (TimeRangePreference) findPreference(PreferenceUtils.SCHEDULED_SERVICE_RANGE_KEY);
        // Seeds the picker with the stored start and end times so it opens on the current window.
        mScheduledServiceRange.setTimeRange(PreferenceUtils.getScheduledServiceStartTime(this),
                PreferenceUtils.getScheduledServiceEndTime(this));
        // Only the range preference reports to this listener; the checkboxes are handled in
        // onPreferenceTreeClick.
        mScheduledServiceRange.setOnPreferenceChangeListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button navigates one level up in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is not used; the times are read back from the preference itself, and true lets
        // the change be kept.
        if (preference == mScheduledServiceRange) {
            PreferenceUtils.setScheduledServiceTimes(this, mScheduledServiceRange.getStartTime(),
                    mScheduledServiceRange.getEndTime());
            // Rebuilds the alarms so the new window takes effect at once.
            AlarmUtils.setUpSchedule(getApplicationContext());
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mScheduledService) {
            // The checkbox has already toggled when this runs, so isChecked gives the new state.
            if (mScheduledService.isChecked()) {
                AlarmUtils.setUpSchedule(getApplicationContext());
            } else {
                AlarmUtils.stopSchedule(getApplicationContext());
            }
            // Returns without calling super for this checkbox.
            return true;
        } else if (preference == mFitToScreen) {
            boolean canSetCropHint = WallpaperUtils.launcherSupportsFitToScreen(this);
            // Only turning the option on is checked; turning it off passes through.
            if (mFitToScreen.isChecked() && !canSetCropHint) {
                // Reverted at once; Yes checks it again, No leaves it off, and
                // setCancelable(false) makes the user pick one.
                mFitToScreen.setChecked(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.fit_screen)
                    .setMessage(R.string.fit_screen_not_supported)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mFitToScreen.setChecked(true);
                        }
                    })
                    .setNegativeButton(R.string.no, null);
                builder.create();
                builder.show();
            }
        }
        // Fit-to-screen and every other preference fall through to the default handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
