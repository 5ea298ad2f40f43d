package com.ralvodor.livestream.activity.business.zoom;

import android.view.MotionEvent;

/**
 * Hears the gestures on a live stream's camera preview: a touch (e.g. to focus there) and a pinch
 * (the scale factor, 0..1 of the camera's zoom range).
 */
public interface ZoomGestureListener {

	boolean onTouch(MotionEvent event);

	boolean onScale(float scaleFactor);
}
