// Stand-in for the Qiniu PLDroidMediaStreaming SDK (com.qiniu.pili.droid.streaming), which no registry serves: a plain stand-in with no camera, encoder or network.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class WatermarkSetting {

	public enum WATERMARK_SIZE {
		SMALL, MEDIUM, LARGE
	}

	public enum WATERMARK_LOCATION {
		NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST
	}

	private int resourceId;
	private String resourcePath;
	private int alpha;
	private WATERMARK_SIZE size;
	private WATERMARK_LOCATION location;
	private float customX;
	private float customY;
	private boolean inJustDecodeBounds;

	public WatermarkSetting(Context context) {
	}

	public WatermarkSetting setResourceId(int resourceId) {
		this.resourceId = resourceId;
		return this;
	}

	public WatermarkSetting setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
		return this;
	}

	public WatermarkSetting setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public WatermarkSetting setSize(WATERMARK_SIZE size) {
		this.size = size;
		return this;
	}

	public WatermarkSetting setLocation(WATERMARK_LOCATION location) {
		this.location = location;
		return this;
	}

	public WatermarkSetting setCustomPosition(float x, float y) {
		customX = x;
		customY = y;
		return this;
	}

	public WatermarkSetting setInJustDecodeBoundsEnabled(boolean enabled) {
		inJustDecodeBounds = enabled;
		return this;
	}
}
