package com.ralvodor.applink.handler;

import android.content.Context;

/** What happens to a link no handler opens, and to plain web addresses handed on. */
public interface FallbackHandler {

	void onUnsupportedLink(Context context, String uriString, boolean openWindow);

	void onOpenUrl(Context context, String url);

	void onOpenUrl(Context context, String url, String preStatID);
}
