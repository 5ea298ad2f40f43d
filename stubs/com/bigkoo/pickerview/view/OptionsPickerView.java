// Stand-in for the Android-PickerView options picker (com.bigkoo.pickerview), which Maven Central does not serve:
// a dialog with three linked number pickers (first, second and third level); OK hands the indices to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {

	private final Context context;
	private final OnOptionsSelectListener selectListener;
	private final OnOptionsSelectChangeListener changeListener;
	private List<T> options1;
	private List<List<T>> options2;
	private List<List<List<T>>> options3;
	private NumberPicker picker1;
	private NumberPicker picker2;
	private NumberPicker picker3;

	public OptionsPickerView(Context context, OnOptionsSelectListener selectListener, OnOptionsSelectChangeListener changeListener) {
		this.context = context;
		this.selectListener = selectListener;
		this.changeListener = changeListener;
	}

	public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
		this.options1 = options1;
		this.options2 = options2;
		this.options3 = options3;
	}

	public void show() {
		LinearLayout layout = new LinearLayout(context);
		picker1 = new NumberPicker(context);
		picker2 = new NumberPicker(context);
		picker3 = new NumberPicker(context);
		layout.addView(picker1);
		layout.addView(picker2);
		layout.addView(picker3);
		fill(picker1, options1);
		refill();
		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker != picker3) {
					refill();
				}
				if (changeListener != null) {
					changeListener.onOptionsSelectChanged(picker1.getValue(), picker2.getValue(), picker3.getValue());
				}
			}
		};
		picker1.setOnValueChangedListener(onChange);
		picker2.setOnValueChangedListener(onChange);
		picker3.setOnValueChangedListener(onChange);
		new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (selectListener != null && options1 != null && !options1.isEmpty()) {
							selectListener.onOptionsSelect(picker1.getValue(), picker2.getValue(), picker3.getValue(), null);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void refill() {
		int i = picker1.getValue();
		List<T> second = options2 != null && i < options2.size() ? options2.get(i) : null;
		fill(picker2, second);
		int j = picker2.getValue();
		List<T> third = options3 != null && i < options3.size() && j < options3.get(i).size() ? options3.get(i).get(j) : null;
		fill(picker3, third);
	}

	private static <T> void fill(NumberPicker picker, List<T> items) {
		int n = items == null ? 0 : items.size();
		String[] names = new String[Math.max(n, 1)];
		names[0] = "";
		for (int k = 0; k < n; k++) {
			names[k] = String.valueOf(items.get(k));
		}
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(0);
	}
}
