package com.ralvodor.timeline.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small popup (a tip or a menu) shown next to a view; a touch outside closes it.
 */
public class TimelinePopup {

	private final Context context;
	private PopupWindow window;

	private TimelinePopup(Context context) {
		this.context = context;
	}

	public static TimelinePopup from(Context context) {
		return new TimelinePopup(context);
	}

	/** Shows content below anchor, moved by xOffset and yOffset pixels. */
	public TimelinePopup show(View content, View anchor, int xOffset, int yOffset) {
		window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor, xOffset, yOffset);
		return this;
	}

	public static TimelinePopup with(Context context) {
		return from(context);
	}

	/** Shows the built popup: its content below its anchor, moved by its offsets. */
	public TimelinePopup show(com.popup.builder.PopupBuilder.Params params) {
		return show(params.contentView, params.anchor, params.offsetX, params.offsetY);
	}

	public void dismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}
}
