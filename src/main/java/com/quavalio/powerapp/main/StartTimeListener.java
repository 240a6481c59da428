/*
 * A time picker listener that passes "1" as the field selector, together with the picked hour and
 * minute, to MainActivity.setTimeText; formatting is left to that method.
 */
package com.quavalio.powerapp.main;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Writes the picked do-not-disturb start time into the start field ("HH:MM").
 */
class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
    final MainActivity activity;

    StartTimeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.setTimeText("1", hourOfDay, minute);
    }
}
