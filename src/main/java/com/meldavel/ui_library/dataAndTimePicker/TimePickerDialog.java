package com.meldavel.ui_library.dataAndTimePicker;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;

/**
 * The served time picker whose listener is also told which dialog the time came from, so one
 * listener can serve several pickers.
 */
public class TimePickerDialog extends com.sleepbot.datetimepicker.time.TimePickerDialog {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, TimePickerDialog dialog, int hourOfDay, int minute);
	}

	public static TimePickerDialog newInstance(final OnTimeSetListener listener, int hourOfDay,
			int minute, boolean is24HourMode, boolean vibrate) {
		final TimePickerDialog dialog = new TimePickerDialog();
		dialog.initialize(new com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
				listener.onTimeSet(view, dialog, hourOfDay, minute);
			}
		}, hourOfDay, minute, is24HourMode, vibrate);
		return dialog;
	}
}
