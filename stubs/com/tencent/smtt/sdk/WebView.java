// Stand-in for the Tencent X5 TBS web view SDK (com.tencent.smtt), which is not used here: a thin wrapper over android.webkit.
// Like the X5 view, it is a FrameLayout holding the web view that does the work.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebView extends FrameLayout {

	private final android.webkit.WebView webView;
	private WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		webView = new android.webkit.WebView(context);
		addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public WebSettings getSettings() {
		if (settings == null) {
			settings = new WebSettings(webView.getSettings());
		}
		return settings;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void reload() {
		webView.reload();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public String getTitle() {
		return webView.getTitle();
	}

	public int getProgress() {
		return webView.getProgress();
	}

	public int getContentHeight() {
		return webView.getContentHeight();
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void saveState(Bundle outState) {
		webView.saveState(outState);
	}

	public void restoreState(Bundle inState) {
		webView.restoreState(inState);
	}

	public void onResume() {
		webView.onResume();
	}

	public void onPause() {
		webView.onPause();
	}

	public void destroy() {
		removeView(webView);
		webView.destroy();
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		super.setVerticalScrollBarEnabled(enabled);
		webView.setVerticalScrollBarEnabled(enabled);
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean enabled) {
		super.setHorizontalScrollBarEnabled(enabled);
		webView.setHorizontalScrollBarEnabled(enabled);
	}

	public void setWebViewClient(final WebViewClient client) {
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
				client.onReceivedSslError(WebView.this, new SslErrorHandler() {
					@Override
					public void proceed() {
						handler.proceed();
					}

					@Override
					public void cancel() {
						handler.cancel();
					}
				}, new SslError() {
					@Override
					public int getPrimaryError() {
						return error.getPrimaryError();
					}

					@Override
					public String getUrl() {
						return error.getUrl();
					}
				});
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		webView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				client.onReceivedTitle(WebView.this, title);
			}

			@Override
			public boolean onJsAlert(android.webkit.WebView view, String url, String message, final android.webkit.JsResult result) {
				return client.onJsAlert(WebView.this, url, message, new JsResult() {
					@Override
					public void confirm() {
						result.confirm();
					}

					@Override
					public void cancel() {
						result.cancel();
					}
				});
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
					final android.webkit.WebChromeClient.FileChooserParams params) {
				return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
					@Override
					public void onReceiveValue(Uri[] value) {
						filePathCallback.onReceiveValue(value);
					}
				}, new WebChromeClient.FileChooserParams() {
					@Override
					public int getMode() {
						return params.getMode();
					}

					@Override
					public String[] getAcceptTypes() {
						return params.getAcceptTypes();
					}

					@Override
					public boolean isCaptureEnabled() {
						return params.isCaptureEnabled();
					}

					@Override
					public Intent createIntent() {
						return params.createIntent();
					}
				});
			}
		});
	}
}
