/*
 * Exercises the settings screen through its list, the alarms it schedules, and the receivers and
 * application start that act on them. click taps an entry by finding its row in the list adapter.
 * scheduled reads the shadow AlarmManager into sorted "action hh:mm" strings and asserts that each
 * alarm repeats daily. The schedule tests tick the schedule, move its range through the dialog and
 * untick it, then check AlarmReceiver, BootReceiver and MainApplication.onCreate against the
 * stored preferences.
 */
package com.draletor.wrotatr;

import static com.draletor.wrotatr.AppFixture.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.NavUtils;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.draletor.wrotatr.receiver.AlarmReceiver;
import com.draletor.wrotatr.receiver.BootReceiver;
import com.draletor.wrotatr.tutorial.TutorialActivity;
import com.draletor.wrotatr.utils.AlarmUtils;
import com.draletor.wrotatr.utils.PreferenceUtils;
import com.draletor.wrotatr.view.TimeRangePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Every key the settings screen must contain; the first test asserts that each one is found.
     */
    private static final String[] KEYS = {"pref_update_interval", "pref_random_show",
            "pref_scheduled_service", "pref_scheduled_service_range", "pref_fit_to_screen",
            "pref_quality_over_performance", "pref_disable_notification", "pref_take_a_tour", "pref_about"};

    /** Taps the entry of the given key, as the settings list does. */
    @SuppressWarnings("deprecation")
    private static Preference click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by identity with the Preference object; if the key is not in the list,
        // nothing is clicked and the preference, possibly null, is still returned.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // Lets click handlers, dialogs and preference listeners posted to the main looper run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarms as "action hh:mm", each repeating daily. */
    private static List<String> scheduled() {
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar time = Calendar.getInstance();
            // The trigger time is read with the default Calendar, giving local hours and minutes
            // such as 06:00.
            time.setTimeInMillis(alarm.getTriggerAtMs());
            times.add(shadowOf(alarm.operation).getSavedIntent().getAction()
                    + String.format(" %02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
        }
        // Sorting fixes the order: "end_service" sorts before "start_service" whatever order the
        // alarms were set in.
        java.util.Collections.sort(times);
        return times;
    }

    @Test
    public void everyEntryShowsAndAboutTourAndUpOpenTheirScreens() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        for (String key : KEYS) {
            assertNotNull(key, settings.findPreference(key));
        }
        Preference about = click(settings, "pref_about");
        assertEquals("wrotatr 1.0", about.getSummary().toString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        click(settings, "pref_take_a_tour");
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // From here, starting an activity that nothing resolves fails, so the second about tap
        // takes the no-Play-Store path and shows the toast.
        shadowOf(settings.getApplication()).checkActivities(true);
        click(settings, "pref_about");
        assertEquals(context().getString(R.string.no_play_store), ShadowToast.getTextOfLatestToast());

        // The home item must be handled, and the declared parent of this screen is MainActivity.
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }

    @Test
    public void theScheduleSetsDailyAlarmsThatTheRangeDialogMovesAndUntickingCancels() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);

        click(settings, "pref_scheduled_service");
        // Ticking the schedule with no range set gives the default 06:00 start and 18:00 end.
        assertEquals(Arrays.asList("end_service 18:00", "start_service 06:00"), scheduled());

        TimeRangePreference range = (TimeRangePreference) click(settings, "pref_scheduled_service_range");
        AlertDialog dialog = (AlertDialog) range.getDialog();
        TimePicker start = (TimePicker) dialog.findViewById(R.id.start_time);
        start.setHour(8);
        start.setMinute(30);
        ((TimePicker) dialog.findViewById(R.id.end_time)).setHour(22);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Times are stored as minutes since midnight: 8 × 60 + 30 = 510, and 22 × 60 = 1320 below.
        assertEquals(510, PreferenceUtils.getScheduledServiceStartTime(context()));
        assertEquals(1320, PreferenceUtils.getScheduledServiceEndTime(context()));
        assertEquals(Arrays.asList("end_service 22:00", "start_service 08:30"), scheduled());

        // A second tap unticks the schedule, which must cancel both alarms.
        click(settings, "pref_scheduled_service");
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void theAlarmsStartAndStopTheRotation() {
        AlarmReceiver receiver = new AlarmReceiver();

        // "start_service" turns the service flag on and starts a service; "end_service" turns it
        // off and stops one.
        receiver.onReceive(context(), new Intent("start_service"));
        assertTrue(PreferenceUtils.isServiceEnabled(context()));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        receiver.onReceive(context(), new Intent("end_service"));
        assertEquals(false, PreferenceUtils.isServiceEnabled(context()));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void aBootAndAProcessStartBringBackTheScheduleAndARunningRotation() {
        // Both the schedule flag and a running rotation are stored first, as they would be before
        // a reboot.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(PreferenceUtils.SCHEDULED_SERVICE_KEY, true).commit();
        PreferenceUtils.setServiceStatus(context(), true);

        new BootReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, scheduled().size());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Cancelling the alarms first means the count of two after onCreate proves that the
        // application start set them again.
        AlarmUtils.stopSchedule(context());
        assertTrue(scheduled().isEmpty());
        ((MainApplication) context()).onCreate();
        assertEquals(2, scheduled().size());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
