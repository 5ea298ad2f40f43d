package com.ralvodor.sharelibrary.livestream;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Shows how long the stream has run (HH:mm:ss), counting on while started. */
public class LiveTimer extends TextView {

	private long elapsedBefore;
	private long startedAt;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			setText(getTimeText());
			if (running) {
				postDelayed(this, 1000);
			}
		}
	};

	public LiveTimer(Context context) {
		super(context);
	}

	public LiveTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		if (running) {
			return;
		}
		running = true;
		startedAt = SystemClock.elapsedRealtime();
		removeCallbacks(tick);
		post(tick);
	}

	public void stop() {
		if (running) {
			elapsedBefore += SystemClock.elapsedRealtime() - startedAt;
			running = false;
		}
		removeCallbacks(tick);
		setText(getTimeText());
	}

	public long getElapsedTime() {
		return elapsedBefore + (running ? SystemClock.elapsedRealtime() - startedAt : 0);
	}

	public void setElapsedTime(long elapsedMillis) {
		elapsedBefore = elapsedMillis;
		startedAt = SystemClock.elapsedRealtime();
		setText(getTimeText());
	}

	public String getTimeText() {
		long seconds = getElapsedTime() / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
