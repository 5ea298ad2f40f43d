package com.ralvodor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe back: wraps an activity's content; dragging it from the left edge to the right closes the
 * activity (or tells the swipe listener, which then closes it itself). Touches on ignored views,
 * and on scrollable views that can still scroll to the left, do not start a swipe.
 */
public class SwipeBackLayout extends FrameLayout {

	/** Part of the width past which a released drag closes the page. */
	private static final float CLOSE_THRESHOLD = 0.3f;
	private static final int SCRIM_COLOR = 0x99000000;

	private Activity activity;
	private View contentView;
	private ViewDragHelper dragHelper;
	private boolean enabled = true;
	private float scrollPercent;
	private int contentLeft;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final List<View> scrollableViews = new ArrayList<View>();
	private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
	private SwipeBackListener swipeBackListener;
	private OnSwipeBackListener onSwipeBackListener;
	private final Rect rect = new Rect();

	public SwipeBackLayout(Context context) {
		super(context);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets up the drag handling; call before attachToActivity. */
	public void init() {
		dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
	}

	/** Puts this layout between the activity's window and its content. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		if (dragHelper == null) {
			init();
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		if (decorChild == null || decorChild == this) {
			return;
		}
		decor.removeView(decorChild);
		addView(decorChild);
		contentView = decorChild;
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setEnableGesture(boolean enable) {
		this.enabled = enable;
	}

	public void setSwipeEnabled(boolean enable) {
		setEnableGesture(enable);
	}

	/** Touches on this view never start a swipe (e.g. a banner that pages sideways). */
	public void addIgnoredView(View view) {
		if (view != null && !ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	/** A touch on this view starts a swipe only when it can't scroll further to the left. */
	public void setContentScrollView(View view) {
		if (view != null && !scrollableViews.contains(view)) {
			scrollableViews.add(view);
		}
	}

	public void setScrollableView(View view) {
		setContentScrollView(view);
	}

	public void setScrollableChild(View view) {
		setContentScrollView(view);
	}

	public void addSwipeListener(SwipeListener listener) {
		if (listener != null) {
			swipeListeners.add(listener);
		}
	}

	public void setSwipeListener(SwipeListener listener) {
		swipeListeners.clear();
		addSwipeListener(listener);
	}

	public void setSwipeBackListener(SwipeBackListener listener) {
		this.swipeBackListener = listener;
	}

	public void setOnSwipeBackListener(OnSwipeBackListener listener) {
		this.onSwipeBackListener = listener;
	}

	private boolean blockedAt(MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		for (View view : ignoredViews) {
			if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
				return true;
			}
		}
		for (View view : scrollableViews) {
			if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)
					&& view.canScrollHorizontally(-1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enabled || dragHelper == null || contentView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && blockedAt(ev)) {
			return false;
		}
		try {
			return dragHelper.shouldInterceptTouchEvent(ev);
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled || dragHelper == null || contentView == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (contentView != null && contentLeft != 0) {
			contentView.layout(contentLeft, contentView.getTop(), contentLeft + contentView.getMeasuredWidth(),
					contentView.getBottom());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
			int alpha = (int) (Color.alpha(SCRIM_COLOR) * (1 - scrollPercent));
			canvas.save();
			canvas.clipRect(0, 0, child.getLeft(), getHeight());
			canvas.drawColor(alpha << 24);
			canvas.restore();
		}
		return result;
	}

	@Override
	public void computeScroll() {
		if (dragHelper != null && dragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private void onSwipedBack() {
		boolean handled = false;
		for (SwipeListener listener : new ArrayList<SwipeListener>(swipeListeners)) {
			listener.onSwipeBack();
			handled = true;
		}
		if (swipeBackListener != null) {
			swipeBackListener.onSwipeBack();
			handled = true;
		}
		if (onSwipeBackListener != null) {
			onSwipeBackListener.onSwipeBack();
			handled = true;
		}
		if (!handled && activity != null && !activity.isFinishing()) {
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			contentLeft = left;
			scrollPercent = changedView.getWidth() == 0 ? 0 : (float) left / changedView.getWidth();
			invalidate();
			if (scrollPercent >= 1f) {
				contentLeft = 0;
				onSwipedBack();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = releasedChild.getWidth();
			boolean close = xvel > 0 || (xvel == 0 && scrollPercent > CLOSE_THRESHOLD);
			dragHelper.settleCapturedViewAt(close ? width : 0, 0);
			invalidate();
		}
	}

	/** Told when the page has been swiped away; it then closes the page itself. */
	public interface SwipeListener {
		void onSwipeBack();
	}

	public interface SwipeBackListener {
		void onSwipeBack();
	}

	public interface OnSwipeBackListener {
		void onSwipeBack();
	}
}
