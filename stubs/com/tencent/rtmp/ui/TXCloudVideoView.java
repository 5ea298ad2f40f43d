// Stand-in for the Tencent LiteAV live pusher SDK (com.tencent.rtmp), which is not used here: a plain stand-in with no camera, encoder or network.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

	public TXCloudVideoView(Context context) {
		super(context);
	}

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onDestroy() {
	}

	/** The SDK's GL renderer behind the view; none without the SDK. */
	public com.tencent.liteav.renderer.b getGLSurfaceView() {
		return null;
	}
}
