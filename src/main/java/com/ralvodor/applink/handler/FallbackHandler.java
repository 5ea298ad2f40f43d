package com.ralvodor.applink.handler;

import android.content.Context;

/** What happens to a link the router can't open, and to a plain URL it hands on. */
public interface FallbackHandler {

	void onUnsupportedLink(Context context, String uriString, boolean openWindow);

	void onOpenUrl(Context context, String url);

	void onOpenUrl(Context context, String url, String preStatID);
}
