package com.ralvodor.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/** An icon-font TextView whose background is clipped to rounded corners (radius = ratio × height). */
public class TextFontRound extends TextFont {

	private float cornerRadiusRatio = 0.5f;

	public TextFontRound(Context context) {
		super(context);
		init();
	}

	public TextFontRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextFontRound(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() * cornerRadiusRatio);
			}
		});
		setClipToOutline(true);
	}

	public void setCornerRadiusRatio(float ratio) {
		this.cornerRadiusRatio = ratio;
		invalidateOutline();
	}

	public void setScale(float ratio) {
		setCornerRadiusRatio(ratio);
	}

	public float getCornerRadiusRatio() {
		return cornerRadiusRatio;
	}
}
