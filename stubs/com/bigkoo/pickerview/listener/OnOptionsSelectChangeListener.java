// Stand-in for the Android-PickerView options picker (com.bigkoo.pickerview), which Maven Central does not serve.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
	void onOptionsSelectChanged(int options1, int options2, int options3);
}
