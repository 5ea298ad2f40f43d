package com.ralvodor.sharelibrary.livestream;

import android.view.MotionEvent;

/** What the streaming screen's controls ask of the stream. */
public interface LiveStreamController {
	/** Zooms the camera; true when the zoom was applied. */
	boolean setZoom(float zoom);

	/** A tap on the preview (e.g. to focus there). */
	void onTap(MotionEvent event);

	/** Starts or stops sending the stream. */
	void setRecording(boolean recording);
}
