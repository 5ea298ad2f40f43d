// Stand-in for the Tencent X5 TBS web view SDK (com.tencent.smtt), which is not used here: a thin wrapper over android.webkit.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		return false;
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		uploadFile.onReceiveValue(null);
	}

	public abstract static class FileChooserParams {

		public static final int MODE_OPEN = 0;
		public static final int MODE_OPEN_MULTIPLE = 1;

		public abstract int getMode();

		public abstract String[] getAcceptTypes();

		public abstract boolean isCaptureEnabled();

		public abstract Intent createIntent();
	}
}
