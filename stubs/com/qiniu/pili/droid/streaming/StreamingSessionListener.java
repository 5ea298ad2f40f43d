// Stand-in for the Qiniu PLDroidMediaStreaming SDK (com.qiniu.pili.droid.streaming), which no registry serves: a plain stand-in with no camera, encoder or network.
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

public interface StreamingSessionListener {

	boolean onRecordAudioFailedHandled(int code);

	boolean onRestartStreamingHandled(int code);

	Camera.Size onPreviewSizeSelected(List<Camera.Size> list);

	int onPreviewFpsSelected(List<int[]> list);
}
