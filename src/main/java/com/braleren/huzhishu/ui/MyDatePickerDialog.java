/*
 * Thin subclass of DatePickerDialog that passes all arguments straight through; monthOfYear is
 * zero-based, as in the platform dialog.
 */
package com.braleren.huzhishu.ui;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDatePickerDialog extends DatePickerDialog {
	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
