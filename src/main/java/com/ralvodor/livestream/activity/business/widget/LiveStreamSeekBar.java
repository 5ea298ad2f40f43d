package com.ralvodor.livestream.activity.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** The camera zoom slider with its label; reports a drag as a fraction from 0 to 1. */
public class LiveStreamSeekBar extends LinearLayout {

	private static final int MAX = 100;

	private final TextView label;
	private final SeekBar seekBar;
	private OnSeekListener listener;

	public LiveStreamSeekBar(Context context) {
		this(context, null);
	}

	public LiveStreamSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		label = new TextView(context);
		seekBar = new SeekBar(context);
		seekBar.setMax(MAX);
		addView(label);
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && listener != null) {
					listener.onSeek(progress / (float) MAX);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	public void setScale(float scale) {
		seekBar.setProgress(Math.round(scale * MAX));
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void setOnSeekListener(OnSeekListener listener) {
		this.listener = listener;
	}

	public interface OnSeekListener {
		void onSeek(float progress);
	}
}
