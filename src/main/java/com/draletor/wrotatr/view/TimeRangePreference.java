/*
 * Keeps a daily start and end time as minutes after midnight in fields only. setTimeRange seeds
 * them, and onBindDialogView loads them into two pickers each time the dialog opens.
 * onDialogClosed reads the pickers back only on OK and passes both values as an int array to the
 * change listener.
 */
package com.draletor.wrotatr.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.draletor.wrotatr.R;

/**
 * A preference whose dialog picks a daily start and end time. Times are minutes after midnight;
 * the change listener is called when the dialog closes with OK, and reads them back with
 * {@link #getStartTime()} and {@link #getEndTime()}.
 *
 */
public class TimeRangePreference extends DialogPreference {

    private int mStartTime;
    private int mEndTime;
    private TimePicker mStartPicker;
    private TimePicker mEndPicker;

    public TimeRangePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_time_range);
    }

    /**
     * Values are not range-checked; bindPicker splits them with / and %, so 0 to 1439 maps to a
     * valid hour and minute.
     */
    public void setTimeRange(int start, int end) {
        mStartTime = start;
        mEndTime = end;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mStartPicker = bindPicker(view, R.id.start_time, mStartTime);
        mEndPicker = bindPicker(view, R.id.end_time, mEndTime);
    }

    private TimePicker bindPicker(View view, int id, int time) {
        TimePicker picker = (TimePicker) view.findViewById(id);
        // Follows the device's 12- or 24-hour setting; the stored value is always in minutes
        // either way.
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        // Example: 570 minutes gives hour 9 and minute 30.
        picker.setCurrentHour(time / 60);
        picker.setCurrentMinute(time % 60);
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // The reverse of bindPicker: 9:30 gives 9 * 60 + 30 = 570. The fields change before
            // the listener runs, so the listener can read the new values through the getters.
            mStartTime = mStartPicker.getCurrentHour() * 60 + mStartPicker.getCurrentMinute();
            mEndTime = mEndPicker.getCurrentHour() * 60 + mEndPicker.getCurrentMinute();
            // The listener's answer is ignored; the fields keep the new times even if it returns
            // false.
            callChangeListener(new int[]{mStartTime, mEndTime});
        }
    }

}
