// Stand-in for the Android-PickerView options picker (com.bigkoo.pickerview), which Maven Central does not serve.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
	void onOptionsSelect(int options1, int options2, int options3, View v);
}
