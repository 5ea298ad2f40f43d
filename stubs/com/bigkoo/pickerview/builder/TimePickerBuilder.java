// Stand-in for the Android-PickerView time picker (com.bigkoo.pickerview), which Maven Central does not serve:
// the builder keeps the date, its range and the listener; the look (text sizes, colours, labels, offsets,
// dividers) is accepted and left to the platform date dialog.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimePickerBuilder {

	final Context context;
	final OnTimeSelectListener listener;
	Calendar date;
	Calendar startDate;
	Calendar endDate;

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public TimePickerBuilder setDate(Calendar date) {
		this.date = date;
		return this;
	}

	public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		return this;
	}

	public TimePickerBuilder setContentTextSize(int size) {
		return this;
	}

	public TimePickerBuilder setTextColorCenter(int color) {
		return this;
	}

	public TimePickerBuilder setTextColorOut(int color) {
		return this;
	}

	public TimePickerBuilder setType(boolean[] type) {
		return this;
	}

	public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
		return this;
	}

	public TimePickerBuilder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
		return this;
	}

	public TimePickerBuilder isCenterLabel(boolean centerLabel) {
		return this;
	}

	public TimePickerBuilder setDividerColor(int color) {
		return this;
	}

	public TimePickerBuilder setDividerType(WheelView.DividerType type) {
		return this;
	}

	public TimePickerView build() {
		return new TimePickerView(context, listener, date, startDate, endDate);
	}
}
