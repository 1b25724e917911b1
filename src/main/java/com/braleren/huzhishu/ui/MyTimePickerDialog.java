/*
 * Thin subclass of TimePickerDialog that passes every argument through unchanged; is24HourView
 * chooses the clock format.
 */
package com.braleren.huzhishu.ui;

import android.app.TimePickerDialog;
import android.content.Context;

public class MyTimePickerDialog extends TimePickerDialog {
	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
