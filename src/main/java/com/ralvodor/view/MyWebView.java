package com.ralvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view: zoom on or off, the community plate it shows, whether it is active (between
 * onResume and onPause), and a "stat" entry for the page's JavaScript (window.MyWebView.stat(json)).
 */
public class MyWebView extends WebView {

	private static final String TAG = "MyWebView";
	private static final String JS_NAME = "MyWebView";

	private String plateId;
	private boolean isActive = true;

	public MyWebView(Context context) {
		super(context);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, JS_NAME);
	}

	public void setZoom(boolean enable) {
		getSettings().setSupportZoom(enable);
		getSettings().setBuiltInZoomControls(enable);
		getSettings().setDisplayZoomControls(false);
	}

	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	public String getPlateId() {
		return plateId;
	}

	public boolean getIsActive() {
		return isActive;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
	}

	/** Statistics that the page reports; logged here, subclasses handle them. */
	@JavascriptInterface
	public void stat(String statJson) {
		Log.d(TAG, "stat " + plateId + ": " + statJson);
	}

	private String shareJson;

	/** The page hands over what sharing it carries: a JsCommunityParseBean as JSON. */
	@JavascriptInterface
	public void setShareData(String json) {
		shareJson = json;
	}

	/** What the page last handed over for sharing, or null. */
	public com.ralvodor.parseBean.JsCommunityParseBean getShareDataFromJs() {
		return shareJson == null ? null : com.ralvodor.util.GsonUtil.fromJson(shareJson, com.ralvodor.parseBean.JsCommunityParseBean.class);
	}
}
