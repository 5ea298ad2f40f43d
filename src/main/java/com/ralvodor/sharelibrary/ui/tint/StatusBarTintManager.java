package com.ralvodor.sharelibrary.ui.tint;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Colours the status bar of a screen. */
public class StatusBarTintManager {

	private final Activity activity;
	private final View rootView;
	private boolean enabled;
	private int color;

	public StatusBarTintManager(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	/** Lets the window draw the status bar background. */
	public void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	public void enable() {
		enabled = true;
		apply();
	}

	public void setTintColor(int color) {
		this.color = color;
		apply();
	}

	public void apply() {
		if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(color);
			if (rootView != null) {
				rootView.requestApplyInsets();
			}
		}
	}
}
