package com.ralvodor.duiba;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The credit mall's web screen: a navigation bar over a web view that opens the intent's "url".
 * Pages talk back through the "duiba_app" JavaScript bridge, whose calls go to creditsListener.
 */
public class CreditActivity extends Activity {

	/** What the mall's pages ask the app for. */
	public interface CreditListener {
		void onCopyCode(WebView webView, String code);

		void onWebNotify(WebView webView, String message);

		void onWebAction(WebView webView, String action);

		void onWebActionWithParams(WebView webView, String action, String param1, String param2, String param3);
	}

	protected static CreditListener creditsListener;

	protected WebView mWebView;
	protected RelativeLayout mNavigationBar;
	protected TextView mTitle;
	protected TextView mShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		initNavigationBar();
		String navColor = getIntent().getStringExtra("navColor");
		String titleColor = getIntent().getStringExtra("titleColor");
		if (!TextUtils.isEmpty(navColor)) {
			mNavigationBar.setBackgroundColor(Color.parseColor(navColor));
		}
		if (mTitle != null && !TextUtils.isEmpty(titleColor)) {
			mTitle.setTextColor(Color.parseColor(titleColor));
		}
		root.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mWebView = new WebView(this);
		root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		initWebView();
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	protected void initNavigationBar() {
		mNavigationBar = new RelativeLayout(this);
		mTitle = new TextView(this);
		mNavigationBar.addView(mTitle);
	}

	protected void initWebView() {
		mWebView.addJavascriptInterface(new Bridge(), "duiba_app");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return shouldOverrideUrlByDuiba(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				onReceivedErrorByBeiliao(view, errorCode, description, failingUrl);
			}
		});
	}

	/** Mall links stay in this web view; anything that is no http(s) address is not loaded. */
	protected boolean shouldOverrideUrlByDuiba(WebView view, String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return true;
		}
		view.loadUrl(url);
		return true;
	}

	/** A page that failed to load shows its error in the title. */
	protected void onReceivedErrorByBeiliao(WebView view, int errorCode, String description, String failingUrl) {
		if (mTitle != null) {
			mTitle.setText(description);
		}
	}

	/** Back goes back in the mall's pages first, then closes the screen. */
	protected void onBackClick() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onBackClick();
	}

	private class Bridge {
		@JavascriptInterface
		public void copyCode(String code) {
			if (creditsListener != null) {
				creditsListener.onCopyCode(mWebView, code);
			}
		}

		@JavascriptInterface
		public void notify(String message) {
			if (creditsListener != null) {
				creditsListener.onWebNotify(mWebView, message);
			}
		}
	}
}
