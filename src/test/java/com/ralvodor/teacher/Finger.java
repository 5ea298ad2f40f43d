package com.ralvodor.teacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

/** Taps a view as a finger does on a phone's screen (robolectric.properties sets its size): only where the laid-out screen shows it. */
public final class Finger {

	private Finger() {
	}

	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		Rect shown = new Rect();
		assertTrue((view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId())) + " is not on the screen",
				view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
		view.performClick();
	}
}
