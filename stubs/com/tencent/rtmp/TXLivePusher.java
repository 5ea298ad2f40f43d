// Stand-in for the Tencent LiteAV live pusher SDK (com.tencent.rtmp), which is not used here: a plain stand-in with no camera, encoder or network.
// startPusher reports the push as begun (event 1002) and stopPusher ends it; nothing is captured or sent.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {

	private TXLivePushConfig config;
	private ITXLivePushListener listener;
	private boolean pushing;

	public TXLivePusher(Context context) {
	}

	public void setConfig(TXLivePushConfig config) {
		this.config = config;
	}

	public void setPushListener(ITXLivePushListener listener) {
		this.listener = listener;
	}

	public int startPusher(String url) {
		if (url == null || url.isEmpty()) {
			return -1;
		}
		pushing = true;
		if (listener != null) {
			Bundle param = new Bundle();
			param.putString("EVT_MSG", "push begin");
			listener.onPushEvent(1002, param);
		}
		return 0;
	}

	public void stopPusher() {
		pushing = false;
	}

	public void pausePusher() {
	}

	public void resumePusher() {
	}

	public void startCameraPreview(TXCloudVideoView view) {
	}

	public void stopCameraPreview(boolean clearLastFrame) {
	}

	public void stopScreenCapture() {
	}

	public boolean stopBGM() {
		return true;
	}

	public void setRenderRotation(int rotation) {
	}

	public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
	}

	public int getMaxZoom() {
		return 0;
	}

	public boolean setZoom(int value) {
		return false;
	}
}
