package com.ralvodor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window the content does not shrink when the soft keyboard opens
 * (adjustResize is ignored). This makes the content as tall as the part of the window the keyboard
 * leaves visible.
 */
public class AndroidBug5497Workaround {

	private final View content;
	private final FrameLayout.LayoutParams params;
	private int previousHeight;

	public static void attach(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		content = frame.getChildAt(0);
		params = content == null ? null : (FrameLayout.LayoutParams) content.getLayoutParams();
		if (content != null) {
			content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					resize();
				}
			});
		}
	}

	private void resize() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		int usableHeight = visible.bottom - visible.top;
		if (usableHeight == previousHeight) {
			return;
		}
		int fullHeight = content.getRootView().getHeight();
		int hidden = fullHeight - usableHeight;
		params.height = hidden > fullHeight / 4 ? fullHeight - hidden : FrameLayout.LayoutParams.MATCH_PARENT;
		content.requestLayout();
		previousHeight = usableHeight;
	}
}
