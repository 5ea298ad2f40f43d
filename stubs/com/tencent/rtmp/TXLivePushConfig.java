// Stand-in for the Tencent LiteAV live pusher SDK (com.tencent.rtmp), which is not used here: a plain stand-in with no camera, encoder or network.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {

	private int homeOrientation;
	private int hardwareAcceleration;
	private int customModeType;
	private int pauseImgTime;
	private int pauseImgFps;
	private Bitmap pauseImg;
	private int pauseFlag;
	private boolean nearestIP;
	private boolean autoAdjustBitrate;
	private boolean frontCamera;
	private boolean touchFocus;
	private int videoFPS;
	private int videoResolution;
	private Bitmap watermark;

	public void setHomeOrientation(int homeOrientation) {
		this.homeOrientation = homeOrientation;
	}

	public void setHardwareAcceleration(int hardwareAcceleration) {
		this.hardwareAcceleration = hardwareAcceleration;
	}

	public void setCustomModeType(int customModeType) {
		this.customModeType = customModeType;
	}

	public void setPauseImg(int time, int fps) {
		pauseImgTime = time;
		pauseImgFps = fps;
	}

	public void setPauseImg(Bitmap bitmap) {
		pauseImg = bitmap;
	}

	public void setPauseFlag(int pauseFlag) {
		this.pauseFlag = pauseFlag;
	}

	public void enableNearestIP(boolean enable) {
		nearestIP = enable;
	}

	public void setAutoAdjustBitrate(boolean enable) {
		autoAdjustBitrate = enable;
	}

	public void setFrontCamera(boolean front) {
		frontCamera = front;
	}

	public void setTouchFocus(boolean touchFocus) {
		this.touchFocus = touchFocus;
	}

	public void setVideoFPS(int fps) {
		videoFPS = fps;
	}

	public void setBeautyFilter(int beautyLevel, int whiteningLevel, int ruddyLevel) {
	}

	public void setVideoResolution(int resolution) {
		videoResolution = resolution;
	}

	public void setWatermark(Bitmap bitmap, float x, float y, float width) {
		watermark = bitmap;
	}
}
