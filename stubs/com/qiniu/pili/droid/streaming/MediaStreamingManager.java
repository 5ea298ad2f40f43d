// Stand-in for the Qiniu PLDroidMediaStreaming SDK (com.qiniu.pili.droid.streaming), which no registry serves: a plain stand-in with no camera, encoder or network.
// Walks through the streaming states the app listens for (PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN),
// with INVALID_STREAMING_URL when no publish URL is set; no frames are captured or sent.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MediaStreamingManager {

	private StreamingProfile profile;
	private StreamingStateChangedListener stateListener;
	private StreamStatusCallback statusCallback;
	private StreamingSessionListener sessionListener;
	private AVCodecType encodingType;
	private boolean streaming;
	private boolean muted;

	public MediaStreamingManager(Context context, GLSurfaceView view, AVCodecType encodingType) {
		this.encodingType = encodingType;
	}

	public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, WatermarkSetting watermark, StreamingProfile profile) {
		this.profile = profile;
		notifyState(StreamingState.PREPARING, null);
		return true;
	}

	public void setStreamingStateListener(StreamingStateChangedListener listener) {
		stateListener = listener;
	}

	public void setStreamStatusCallback(StreamStatusCallback callback) {
		statusCallback = callback;
	}

	public void setStreamingSessionListener(StreamingSessionListener listener) {
		sessionListener = listener;
	}

	public void setStreamingProfile(StreamingProfile profile) {
		this.profile = profile;
	}

	public void updateEncodingType(AVCodecType type) {
		encodingType = type;
	}

	public boolean resume() {
		notifyState(StreamingState.READY, null);
		return true;
	}

	public void pause() {
		stopStreaming();
	}

	public void destroy() {
		stopStreaming();
		stateListener = null;
		statusCallback = null;
	}

	public boolean startStreaming() {
		if (profile == null || profile.getPublishUrl() == null) {
			notifyState(StreamingState.INVALID_STREAMING_URL, null);
			return false;
		}
		notifyState(StreamingState.CONNECTING, null);
		streaming = true;
		notifyState(StreamingState.STREAMING, null);
		return true;
	}

	public boolean stopStreaming() {
		if (!streaming) {
			return false;
		}
		streaming = false;
		notifyState(StreamingState.SHUTDOWN, null);
		return true;
	}

	/** There is no camera, so no frame: the callback gets null. */
	public void captureFrame(int width, int height, FrameCapturedCallback callback) {
		callback.onFrameCaptured(null);
	}

	public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
	}

	public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
	}

	public void mute(boolean mute) {
		muted = mute;
	}

	public boolean setPreviewMirror(boolean mirror) {
		return false;
	}

	public boolean setEncodingMirror(boolean mirror) {
		return false;
	}

	public boolean turnLightOn() {
		return false;
	}

	public boolean turnLightOff() {
		return false;
	}

	public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facing) {
		return false;
	}

	public boolean isZoomSupported() {
		return false;
	}

	public int getMaxZoom() {
		return 0;
	}

	public void setZoomValue(int zoom) {
	}

	public void doSingleTapUp(int x, int y) {
	}

	private void notifyState(StreamingState state, Object extra) {
		if (stateListener != null) {
			stateListener.onStateChanged(state, extra);
		}
	}
}
