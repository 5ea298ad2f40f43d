/*
 * FrameLayout that wraps an Activity's content and reports, through a SwipeListener, a rightward
 * swipe that starts near the left edge. attachToActivity moves the decor view's first child into
 * this layout and adds this layout to the decor view. onInterceptTouchEvent records where the
 * gesture went down and claims it once it moves right past the touch slop from the left eighth of
 * the screen. onTouchEvent then calls onSwipe at most once per gesture, guarded by swipeEnabled,
 * which resets on up or cancel.
 */
package com.ralvodor.fragment.tab1.switch_kindergarten_class_list;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvodor.view.SwipeBackLayout;

public class SwipeViewHelper extends FrameLayout {
    @SuppressWarnings("unused")
    private static final String TAG = SwipeBackLayout.class.getSimpleName();

    public int edgeWidth; // 能触发滑动的区域宽度
    private int lastX; // 上一次触摸x位置
    private int downX;
    private int downY;
    private int touchSlop; //触发滑动最小距离
    private boolean swipeEnabled = true;
    private View contentParent;
    private SwipeListener listener;


    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }


    public SwipeViewHelper(Context context) {
        this(context, null);
    }

    public SwipeViewHelper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeViewHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The edge zone is one eighth of the screen width; for example, a 1080 px wide screen
        // gives 135 px.
        edgeWidth = (int) (getScreenSize(context)[0] * 1.0f / 8.0f);
    }

    public int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }

    public void attachToActivity(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        a.recycle();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The content is moved under this layout, and this layout takes its place in the decor
        // view, so it sees every touch before the content does.
        ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
        decorView.removeView(decorChild);
        addView(decorChild);
        // This is called after addView, so contentParent ends up referring to this layout itself.
        recordParent(decorChild);
        decorView.addView(this);
    }

    private void recordParent(View decorChild) {
        contentParent = (View) decorChild.getParent();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so positions stay comparable however the views
                // move.
                downX = lastX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with edgeWidth 135 and touchSlop 16, a down at x=50 followed by a
                // move to x=70 with little vertical drift gives 20 > 16, so the gesture is
                // intercepted.
                if (downX < edgeWidth) {
                    if (((int) ev.getRawX() - downX) > touchSlop
                            && Math.abs(((int) ev.getRawY() - downY)) < touchSlop) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Any other case falls back to the default FrameLayout behaviour.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = (int) event.getRawX();
                // A gesture that started outside the edge zone disables swiping until up or
                // cancel.
                if (swipeEnabled && downX > edgeWidth) { //边界外滑动，取消滑动
                    swipeEnabled = false;
                } else if (swipeEnabled && ((lastX - downX) > touchSlop
                        && Math.abs(((int) event.getRawY() - downY)) < touchSlop)) {
                    swipeEnabled = true;
                }
                // Once onSwipe fires, swipeEnabled is cleared, so later moves in the same gesture
                // do nothing. The flag is cleared only when a listener exists.
                if (swipeEnabled && (lastX - downX) > touchSlop
                        && Math.abs(((int) event.getRawY() - downY)) < touchSlop) {
                    if (listener != null) {
                        listener.onSwipe();//发送滑动后消息
                        swipeEnabled = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Re-enables swiping for the next gesture.
                swipeEnabled = true;
                break;
        }
        // Returning true consumes every event that reaches this view, including the down event, so
        // the following moves keep arriving here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Callers subclass this and implement onSwipe, which runs on the UI thread inside
     * onTouchEvent.
     */
    public static abstract class SwipeListener {
        public abstract void onSwipe();
    }
}
