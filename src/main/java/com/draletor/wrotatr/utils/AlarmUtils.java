/*
 * Schedules and cancels two daily repeating broadcasts to AlarmReceiver: a start action at the
 * stored start time and an end action at the stored end time. Both times are kept in preferences
 * as minutes after midnight. Each alarm uses its own request code with FLAG_UPDATE_CURRENT, so
 * calling setUpSchedule again replaces the earlier alarms rather than stacking duplicates.
 * stopSchedule rebuilds the matching PendingIntents and cancels them.
 */
package com.draletor.wrotatr.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.draletor.wrotatr.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * Util class for controlling scheduled timer events
 *
 */
public class AlarmUtils {

    /**
     * These request codes identify each alarm's PendingIntent, and stopSchedule must use the same
     * ones to find them.
     */
    private static final int START_ID = 1152;
    private static final int END_ID = 1153;

    public static final String START_SERVICE_ACTION = "start_service";
    public static final String END_SERVICE_ACTION = "end_service";

    public static void setUpSchedule(Context context) {
        //Set up the schedule for starting and ending the service at the given times.
        int startTime = PreferenceUtils.getScheduledServiceStartTime(context);
        int[] startTimeArray = getHourAndMinutes(startTime);
        int endTime = PreferenceUtils.getScheduledServiceEndTime(context);
        int[] endTimeArray = getHourAndMinutes(endTime);
        setAlarm(context, START_ID, START_SERVICE_ACTION, startTimeArray[0], startTimeArray[1]);
        setAlarm(context, END_ID, END_SERVICE_ACTION, endTimeArray[0], endTimeArray[1]);
    }

    private static int[] getHourAndMinutes(int time) {
        // Splits minutes after midnight into hour and minute. For example, 870 gives 14.5, so the
        // hour is 14 and the minute is round(0.5 * 60) = 30. The rounding absorbs floating-point
        // error in the fraction.
        double number = time / 60.0;
        int hour = (int) number;
        int minute = Math.round((float) (number - hour) * 60);
        return new int[]{hour, minute};
    }

    private static void setAlarm(Context context, int id, String action, int hour, int minute) {
        Calendar current = Calendar.getInstance();
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);
        // Zeroing the seconds makes the alarm fire at the start of the chosen minute.
        alarm.set(Calendar.SECOND, 0);
        //If the time has already passed, schedule it the next day.
        if (alarm.before(current)) {
            // For example, a 07:00 alarm set at 09:00 first fires at 07:00 the next day, so it
            // does not go off at once.
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at wall-clock time, and the alarm repeats every day from its
        // first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY ,pendingIntent);
    }

    public static void stopSchedule(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(START_SERVICE_ACTION);
        PendingIntent start = PendingIntent.getBroadcast(context, START_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The action and request code must match those used in setAlarm, so these lookups return
        // the alarms' PendingIntents for cancel.
        intent.setAction(END_SERVICE_ACTION);
        PendingIntent end = PendingIntent.getBroadcast(context, END_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(start);
        am.cancel(end);
    }

}
