// Stand-in for the status bar tint library (com.statusbar.tint, SystemBarTint-like), which no registry serves:
// puts a view of the status bar's height at the top of the window's decor view and tints it.
package com.statusbar.tint;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TintManager {

	private final View statusBarTintView;
	private boolean statusBarTintEnabled;
	private boolean navigationBarTintEnabled;

	public TintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		int height = 0;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarTintEnabled = enabled;
	}

	public void setStatusBarTintResource(int resId) {
		statusBarTintView.setBackgroundResource(resId);
	}

	public void setTintColor(int color) {
		statusBarTintView.setBackgroundColor(color);
	}
}
