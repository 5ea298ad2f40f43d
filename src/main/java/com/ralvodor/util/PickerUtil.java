package com.ralvodor.util;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Builds the app's pickers.
 */
public class PickerUtil {

	/** A three-level options picker (e.g. province / city / region). */
	public static OptionsPickerView createOptionsPicker(Context context, OnOptionsSelectListener selectListener,
			OnOptionsSelectChangeListener changeListener) {
		return new OptionsPickerView(context, selectListener, changeListener);
	}
}
