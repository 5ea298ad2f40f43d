package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvodor.sharelibrary.livestream.LiveStreamController;

/** The bar over the live picture that shows the stream's status. */
public class LiveStatusBar extends TextView {

	private LiveStreamController controller;

	public LiveStatusBar(Context context) {
		super(context);
	}

	public LiveStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(LiveStreamController controller) {
		this.controller = controller;
	}

	public void setStatusText(String text) {
		setText(text);
	}
}
