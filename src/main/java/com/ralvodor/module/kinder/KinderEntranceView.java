package com.ralvodor.module.kinder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shown to a teacher without a kindergarten: buttons to create one, to join one, or to load the
 * class list again.
 */
public class KinderEntranceView extends LinearLayout {

	public interface EntranceClickListener {
		void onCreateClick();

		void onJoinClick();

		void onSwitchClick();
	}

	private EntranceClickListener listener;

	public KinderEntranceView(Context context) {
		this(context, null);
	}

	public KinderEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addButton(context, "Create a kindergarten", 0);
		addButton(context, "Join a kindergarten", 1);
		addButton(context, "Switch class", 2);
	}

	private void addButton(Context context, String text, final int which) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				if (which == 0) {
					listener.onCreateClick();
				} else if (which == 1) {
					listener.onJoinClick();
				} else {
					listener.onSwitchClick();
				}
			}
		});
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setListener(EntranceClickListener listener) {
		this.listener = listener;
	}
}
