package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.util.AppUtils2;

/**
 * Builds the address of a quick letter's web page (the page that a share opens): the web server
 * base, then the letter's kindergarten and timeline ids. Empty when either id is missing.
 */
class ActivityLauncher {

    private static final String SERVER_KEY = "SERVER_API3";
    private static final String SHARE_PATH = "h5/kuaixin/share";

    String getShareUrl(Context context, String kid, String timelineId) {
        if (TextUtils.isEmpty(kid) || TextUtils.isEmpty(timelineId)) {
            return "";
        }
        String base = AppUtils2.getConfigValue(context, SERVER_KEY);
        if (TextUtils.isEmpty(base)) {
            return "";
        }
        return Uri.parse(base).buildUpon().appendEncodedPath(SHARE_PATH)
                .appendQueryParameter("kid", kid)
                .appendQueryParameter("timelineId", timelineId)
                .build().toString();
    }
}
