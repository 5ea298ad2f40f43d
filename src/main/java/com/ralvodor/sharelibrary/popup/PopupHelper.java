package com.ralvodor.sharelibrary.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** Makes popups: the given view at the given size, closed by a tap outside it. */
public class PopupHelper {

	public static PopupWindow create(View content, int width, int height) {
		PopupWindow popup = new PopupWindow(content, width, height, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		return popup;
	}
}
