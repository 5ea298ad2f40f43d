/*
 * Keeps ViewPager paging but blocks drag-swiping: both touch callbacks report false unless the
 * static $blinject hook claims them, while the two setCurrentItem overloads pass through to
 * ViewPager by default. Each method checks the hook with its own name-plus-descriptor key and, if
 * supported, returns the hook's result instead of running its body.
 */
package com.ralvodor.mode;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralvodor.inject.BLRalvoDorInject;

/**
 * ViewPager that ignores all touch input; pages change only programmatically.
 */
public class NoTouchViewPager extends ViewPager {
    public static volatile BLRalvoDorInject $blinject;

    public NoTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchViewPager(Context context) {
        super(context);
    }

    /**
     * Returning false leaves the event unconsumed, so it goes back to the parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ($blinject != null && $blinject.isSupport("onTouchEvent.(Landroid/view/MotionEvent;)Z")) {
            // A hooked result must be a non-null Boolean; unboxing null throws
            // NullPointerException.
            return (Boolean) $blinject.ralvodor$inject("onTouchEvent.(Landroid/view/MotionEvent;)Z", this, event);
        }
        return false;
    }

    /**
     * Never intercepting means child views inside the pages still receive their own touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ($blinject != null && $blinject.isSupport("onInterceptTouchEvent.(Landroid/view/MotionEvent;)Z")) {
            return (Boolean) $blinject.ralvodor$inject("onInterceptTouchEvent.(Landroid/view/MotionEvent;)Z", this, event);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if ($blinject != null && $blinject.isSupport("setCurrentItem.(IZ)V")) {
            $blinject.ralvodor$inject("setCurrentItem.(IZ)V", this, new Integer(item),new Boolean(smoothScroll));
            return;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if ($blinject != null && $blinject.isSupport("setCurrentItem.(I)V")) {
            $blinject.ralvodor$inject("setCurrentItem.(I)V", this, new Integer(item));
            return;
        }
        super.setCurrentItem(item);
    }
}
