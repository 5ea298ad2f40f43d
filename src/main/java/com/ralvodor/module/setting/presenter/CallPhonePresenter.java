/*
 * Opens the phone dialer, filled with the customer-service number from resources, or closes the
 * screen.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.teacher.R;

/**
 * 拨打电话P
 */

public class CallPhonePresenter extends BasePresenter {

    public CallPhonePresenter(Context context) {
        super(context);
    }

    public void close() {
        activity.finish();
    }

    public void callPhone() {
        String serviceNo = appContext.getString(R.string.about_custom_link_phone);
        dial(serviceNo);
    }

    private void dial(String number) {
        // An empty number does nothing; the DIAL action only opens the dialer with, e.g., tel:123
        // filled in, and does not place the call.
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
            openActivity(null, intent);
        }
    }
}
