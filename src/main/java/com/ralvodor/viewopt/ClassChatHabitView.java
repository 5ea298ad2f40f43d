package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The habit card of a timeline post (title, content, icon); the adapter fills its views.
 */
public class ClassChatHabitView extends LinearLayout {

	public ClassChatHabitView(Context context) {
		super(context);
	}

	public ClassChatHabitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
