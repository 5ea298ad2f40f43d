// Stand-in for the Android-PickerView time picker (com.bigkoo.pickerview), which Maven Central does not serve:
// shows the platform date dialog, bounded by the range given, and hands the chosen day to the listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

	private final Context context;
	private final OnTimeSelectListener listener;
	private final Calendar date;
	private final Calendar startDate;
	private final Calendar endDate;
	private DatePickerDialog dialog;

	public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar startDate, Calendar endDate) {
		this.context = context;
		this.listener = listener;
		this.date = date != null ? date : Calendar.getInstance();
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public void show() {
		dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(year, month, dayOfMonth);
				date.setTimeInMillis(picked.getTimeInMillis());
				if (listener != null) {
					listener.onTimeSelect(picked.getTime(), view);
				}
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		if (startDate != null) {
			dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
		}
		if (endDate != null) {
			dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
		}
		dialog.show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
