/*
 * Hosts the credit-mall web page on top of CreditActivity and decides, per navigation, whether the
 * loaded page may read the stored user details. onCreate installs a listener that copies codes
 * sent by the page before the base class is created. initWebView enables mixed content, exposes
 * this activity to page scripts as "beiliao", and sets a client that updates the isIbeiliao flag
 * from the URL host on every override check and page start. getUserInfo() reads that flag and
 * returns the user details as JSON when it is set, and null when it is not.
 */
package com.ralvodor.module.creditmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import com.ralvodor.base.BaseCallback;
import com.ralvodor.bean.WebViewUserInfoBean;
import com.ralvodor.duiba.CreditActivity;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AllowedHostMatcher;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.view.TextFont;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class CreditMallActivity extends CreditActivity implements BaseCallback {

    /**
     * Extra key for the start URL; startActivity stores the caller's URL under it.
     */
    public static final String INTENT_URL = "url";
    /**
     * Starts false and is overwritten by matchIbeiliao on each navigation, so it always reflects
     * the most recently checked URL.
     */
    private boolean isIbeiliao = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the field is already non-null while the base
        // class is being created.
        creditsListener = new CreditListener() {

            @Override
            public void onCopyCode(WebView webView, String code) {
                // isEmpty covers both null and "", so neither case copies text or shows a toast;
                // they are only logged.
                if (!TextUtils.isEmpty(code)) {
                    AppUtils.copyText2(code, CreditMallActivity.this);
                    ToastUtils.showToast(R.string.credit_mall_copy);
                } else {
                    LogUtil.logDebug("Credit mall copied code is empty");
                }
            }

            @Override
            public void onWebNotify(WebView webView, String message) {
            }

            @Override
            public void onWebAction(WebView webView, String action) {
            }

            @Override
            public void onWebActionWithParams(WebView webView, String action, String param1, String param2, String param3) {
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // The mixed-content setting is only applied on API 21 and above; the mode constant comes
        // from the platform WebSettings class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page scripts reach this activity's @JavascriptInterface methods, such as getUserInfo(),
        // through the global name beiliao.
        mWebView.addJavascriptInterface(this, "beiliao");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Match ibeiliao
                matchIbeiliao(url);
                // The host check runs first so the flag is current, then the base class helper's
                // return value decides whether the load is overridden.
                return shouldOverrideUrlByDuiba(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bm) {
                LogUtil.logWithTag("credit mall", "page started url: " + url);
                // Re-checked here as well, so loads that never pass through
                // shouldOverrideUrlLoading still update the flag before page scripts run.
                matchIbeiliao(url);
                super.onPageStarted(view, url, bm);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Default error handling runs first, then the base class's own handler.
                onReceivedErrorByBeiliao(view, errorCode, description, failingUrl);
            }

        });


    }

    @JavascriptInterface
    public String getUserInfo() {
        // Combines the current flag with the app's version name, so the answer depends on the host
        // of the last checked URL.
        return getUserInfo(isIbeiliao, AppUtils2.getVersionName(getApplicationContext()));
    }

    /**
     * Returns null unless the flag is set. Missing prefs become "", and the device model gets a
     * suffix: a model "X1" becomes "X1_h5".
     */
    public String getUserInfo(boolean isIbeiliao, String version) {
        String str = null;
        if (isIbeiliao) {
            String openid = SharedPrefs.getString("openid", "");
            String mobile = SharedPrefs.getString("mobile", "");
            String model = Build.MODEL;
            String accesstoken = SharedPrefs.getString("accesstoken", "");
            WebViewUserInfoBean bean = new WebViewUserInfoBean();
            bean.mobile = mobile;
            bean.openid = openid;
            bean.version = version;
            bean.model = model + "_h5";
            bean.accesstoken = accesstoken;
            return GsonUtil.toJson(bean);
        }
        return str;
    }

    @Override
    protected void initNavigationBar() {
        mNavigationBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_web_title, null);
        mTitle = (TextView) mNavigationBar.findViewById(R.id.tv_title_center);

        // initShareBtn must run before the next two lines, because it is what assigns mShare.
        initBackBtn(mNavigationBar);
        initShareBtn(mNavigationBar);

        // INVISIBLE keeps the button's space in the title bar, so the centred title does not
        // shift, and it also ignores taps.
        mShare.setVisibility(View.INVISIBLE);
        mShare.setClickable(false);
    }

    private void initBackBtn(View v) {
        View leftBtn = v.findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        setTvIconType((TextView) leftBtn.findViewById(com.ralvodor.wallet.R.id.text_left));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    private void initShareBtn(RelativeLayout v) {
        mShare = (TextView) v.findViewById(R.id.webview_share);
        mShare.setText("");
    }

    public void setTvIconType(TextView textView) {
        // A downloaded icon font in app storage is preferred over the bundled one.
        File fontFile = new File(StorageUtils.getStoragePath() + "/h5_icon_font.ttf");
        Typeface tf = null;
        if (fontFile.exists()) {
            try {
                tf = Typeface.createFromFile(fontFile);
                LogUtil.logInfo("/h5_icon_font,存在");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // tf is null here when the file is missing or when createFromFile threw. In either case
        // the bundled font is used and the stored font URL is cleared.
        if (tf == null) {
            tf = TextFont.IconFontHolder.getTypeface(this);
            //如果有缓存异常的，直接把url 置空
            SharedPrefs.putString("H5_TTF_URL", "");
            LogUtil.logInfo("/h5_icon_font,不存在或读取存在异常");
        }
        // If the bundled font is also null, the text view keeps its current typeface.
        if (tf != null) {
            textView.setTypeface(tf);
        }
    }


    // Only pages on whitelisted hosts may read the user info
    private void matchIbeiliao(String url) {
        String host = UriPathUtils.getHost(url);
        // An empty host always gives false. Otherwise the host is checked against
        // GlobalState.classIds.
        isIbeiliao = !TextUtils.isEmpty(host) ? AllowedHostMatcher.matches(GlobalState.classIds, host) : false;
    }

    public static void startActivity(Context context, String url) {
        Intent i = new Intent(context, CreditMallActivity.class);
        // Fixed colours are passed along with the URL: a white bar (#FFFFFF) and dark grey title
        // text (#333333).
        i.putExtra("navColor", "#FFFFFF");
        i.putExtra("titleColor", "#333333");
        i.putExtra(INTENT_URL, url);
        IntentUtils.startActivity(context, i);
    }

    @Override
    public void refresh(Object... params) {

    }

}
