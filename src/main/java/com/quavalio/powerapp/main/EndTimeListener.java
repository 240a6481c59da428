/*
 * Passes the picked hour and minute unformatted; setTimeText produces the "HH:MM" text.
 */
package com.quavalio.powerapp.main;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Writes the picked do-not-disturb end time into the end field ("HH:MM").
 */
class EndTimeListener implements TimePickerDialog.OnTimeSetListener {
    final MainActivity activity;

    EndTimeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // "2" selects the end field; for example, 9:05 becomes setTimeText("2", 9, 5).
        activity.setTimeText("2", hourOfDay, minute);
    }
}
