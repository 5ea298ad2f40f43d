// Stand-in for PhotoView (com.bm.library), which Maven Central does not serve: an ImageView whose zoom can be
// switched on and off; the stand-in itself does not zoom.
package com.bm.library.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private boolean zoomEnabled;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void enable() {
		zoomEnabled = true;
	}
}
