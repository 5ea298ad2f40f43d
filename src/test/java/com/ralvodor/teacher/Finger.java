package com.ralvodor.teacher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Taps a view as a finger does on a phone's screen (robolectric.properties sets its size): a down and an up
 * at the view's centre, sent through its window's root view, so the tap goes where the laid-out screen sends
 * it. It fails unless that touch reaches the view: a covered, 0 px or off-screen view fails, and so does one
 * under a dialog or pop-up that takes the touch (activities' own windows aside). List rows are
 * tapped as the list lays them out (its children), and the list takes the tap as a list does.
 */
public final class Finger {

	private Finger() {
	}

	public static void tap(View view) {
		press(view, 0);
	}

	/** Long-presses the view as a finger does: down at its centre, held past the long-press timeout, and lifted. */
	public static void longPress(View view) {
		press(view, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout());
	}

	private static void press(View view, long hold) {
		shadowOf(Looper.getMainLooper()).idle();
		String name = name(view);
		View root = view.getRootView();
		float[] centre = centre(view);
		float x = centre[0];
		float y = centre[1];
		assertTrue(name + " is not on the screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
				&& x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
		assertOnTop(view, root, name);
		boolean[] reached = {false};
		View.OnTouchListener own = touchListener(view);
		view.setOnTouchListener((touched, event) -> {
			reached[0] |= event.getActionMasked() == MotionEvent.ACTION_DOWN;
			return own != null && own.onTouch(touched, event);
		});
		try {
			touch(root, x, y, hold);
		} finally {
			view.setOnTouchListener(own);
		}
		assertTrue(name + " is covered: the touch at its centre went to another view" + (view.isEnabled() ? "" : " (it is disabled)"), reached[0]);
		// until the pressed state ends, when a list answers a tap on its row
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout()));
	}

	/** Drags the view as a finger does: down at its centre, moved this many px down (up when below 0) in steps, and lifted. */
	public static void drag(View view, float dy) {
		shadowOf(Looper.getMainLooper()).idle();
		String name = name(view);
		View root = view.getRootView();
		float[] centre = centre(view);
		float x = centre[0];
		float y = centre[1];
		assertTrue(name + " is not on the screen", view.isShown() && view.getHeight() > 0 && y >= 0 && y + dy < root.getHeight());
		assertOnTop(view, root, name);
		long down = SystemClock.uptimeMillis();
		send(root, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			send(root, down, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y + dy * i / 10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String name(View view) {
		return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
	}

	private static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	/** Taps the screen beside the pop-up shown last, as a person closes a tip that a touch outside closes. */
	public static void tapBesidePopup() {
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no pop-up shows", popup != null && popup.isShowing());
		View root = popup.getContentView().getRootView();
		touch(root, -1, -1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A dialog or pop-up over the view's window takes the touch where it lies, or everywhere when it is modal.
	 * Windows are over it when added after it, or, for an activity's window, when they are its own dialogs.
	 */
	private static void assertOnTop(View view, View root, String name) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		int x = at[0] + view.getWidth() / 2;
		int y = at[1] + view.getHeight() / 2;
		WindowManager.LayoutParams own = (WindowManager.LayoutParams) root.getLayoutParams();
		boolean later = false;
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if (window == root || window.getVisibility() != View.VISIBLE || params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
					|| (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
					|| !(later || own.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && params.token == own.token)) {
				later |= window == root;
				continue;
			}
			boolean modal = (params.flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
			window.getLocationOnScreen(at);
			boolean holds = x >= at[0] && y >= at[1] && x < at[0] + window.getWidth() && y < at[1] + window.getHeight();
			assertTrue(name + " is under another window: " + window, !modal && !holds);
		}
	}

	/** A down and an up at this point of the window, as a finger's tap, held this many ms with the main looper running. */
	private static void touch(View root, float x, float y, long hold) {
		long down = SystemClock.uptimeMillis();
		send(root, down, MotionEvent.ACTION_DOWN, x, y);
		if (hold > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		}
		send(root, down, MotionEvent.ACTION_UP, x, y);
	}

	private static void send(View root, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The view's own touch listener, which the tap keeps while it watches the touch arrive. */
	private static View.OnTouchListener touchListener(View view) {
		try {
			Field info = View.class.getDeclaredField("mListenerInfo");
			info.setAccessible(true);
			Object listeners = info.get(view);
			if (listeners == null) {
				return null;
			}
			Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
			touch.setAccessible(true);
			return (View.OnTouchListener) touch.get(listeners);
		} catch (ReflectiveOperationException e) {
			fail(e.toString());
			return null;
		}
	}
}
