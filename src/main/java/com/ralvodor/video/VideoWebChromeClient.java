package com.ralvodor.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * A chrome client that can show a page's video over the whole screen: the normal view is hidden and
 * the video view shown while full screen, and the other way round after.
 */
public class VideoWebChromeClient extends WebChromeClient {

	protected Activity activity;
	protected View normalView;
	protected ViewGroup videoFullView;
	protected View loadingView;
	private boolean isFullscreen;

	public VideoWebChromeClient() {
	}

	public VideoWebChromeClient(Activity activity, View normalView, ViewGroup videoFullView) {
		this(activity, normalView, videoFullView, null);
	}

	public VideoWebChromeClient(Activity activity, View normalView, ViewGroup videoFullView, View loadingView) {
		this.activity = activity;
		this.normalView = normalView;
		this.videoFullView = videoFullView;
		this.loadingView = loadingView;
	}

	public boolean isFullscreen() {
		return isFullscreen;
	}

	protected void onFullscreenChanged(boolean isFullscreen) {
		this.isFullscreen = isFullscreen;
		if (normalView != null) {
			normalView.setVisibility(isFullscreen ? View.INVISIBLE : View.VISIBLE);
		}
		if (videoFullView != null) {
			videoFullView.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
		}
	}
}
