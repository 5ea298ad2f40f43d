// Stand-in for the Android-PickerView WheelView (com.contrarywind.view), which Maven Central does not serve: the
// callers use only its divider types, passed to the date picker.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {

	public enum DividerType {
		FILL, WRAP
	}

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
