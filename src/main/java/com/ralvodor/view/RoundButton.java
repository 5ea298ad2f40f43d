package com.ralvodor.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;

/** A Button with fully rounded ends (its background is clipped to a pill shape). */
public class RoundButton extends Button {

	public RoundButton(Context context) {
		super(context);
		init();
	}

	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2f);
			}
		});
		setClipToOutline(true);
	}
}
