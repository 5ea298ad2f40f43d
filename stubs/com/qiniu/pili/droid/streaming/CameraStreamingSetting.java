// Stand-in for the Qiniu PLDroidMediaStreaming SDK (com.qiniu.pili.droid.streaming), which no registry serves: a plain stand-in with no camera, encoder or network.
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

public class CameraStreamingSetting {

	public enum VIDEO_FILTER_TYPE {
		VIDEO_FILTER_NONE, VIDEO_FILTER_BEAUTY
	}

	public enum CAMERA_FACING_ID {
		CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD
	}

	public enum PREVIEW_SIZE_RATIO {
		RATIO_4_3, RATIO_16_9
	}

	public enum PREVIEW_SIZE_LEVEL {
		SMALL, MEDIUM, LARGE
	}

	public static class FaceBeautySetting {

		public float beautyLevel;
		public float whiten;
		public float redden;

		public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
			this.beautyLevel = beautyLevel;
			this.whiten = whiten;
			this.redden = redden;
		}
	}

	private int cameraId;
	private PREVIEW_SIZE_LEVEL prvSizeLevel;
	private PREVIEW_SIZE_RATIO prvSizeRatio;
	private String focusMode;
	private boolean continuousFocus;
	private boolean frontPreviewMirror;
	private boolean frontMirror;
	private boolean recordingHint;
	private int resetTouchFocusDelayInMs;
	private boolean builtInFaceBeauty;
	private FaceBeautySetting faceBeautySetting = new FaceBeautySetting(0f, 0f, 0f);
	private VIDEO_FILTER_TYPE videoFilter = VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;

	public static int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public CameraStreamingSetting setCameraId(int cameraId) {
		this.cameraId = cameraId;
		return this;
	}

	public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
		prvSizeLevel = level;
		return this;
	}

	public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
		prvSizeRatio = ratio;
		return this;
	}

	public CameraStreamingSetting setFocusMode(String focusMode) {
		this.focusMode = focusMode;
		return this;
	}

	public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
		continuousFocus = enabled;
		return this;
	}

	public CameraStreamingSetting setFrontCameraPreviewMirror(boolean mirror) {
		frontPreviewMirror = mirror;
		return this;
	}

	public CameraStreamingSetting setFrontCameraMirror(boolean mirror) {
		frontMirror = mirror;
		return this;
	}

	public CameraStreamingSetting setRecordingHint(boolean hint) {
		recordingHint = hint;
		return this;
	}

	public CameraStreamingSetting setResetTouchFocusDelayInMs(int delay) {
		resetTouchFocusDelayInMs = delay;
		return this;
	}

	public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) {
		builtInFaceBeauty = enabled;
		return this;
	}

	public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) {
		faceBeautySetting = setting;
		return this;
	}

	public FaceBeautySetting getFaceBeautySetting() {
		return faceBeautySetting;
	}

	public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE filter) {
		videoFilter = filter;
		return this;
	}
}
