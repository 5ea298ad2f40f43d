/*
 * Shows a title bar with a back button and passes a string-resource URL, together with the user's
 * session values, to AppUtils.openWebView. Those values are kept in webViewParm. Methods marked
 * @JavascriptInterface let page script read the values back through getParm as a query-style
 * string, and call isLuckey to move on to FreeCallCenterActivity. processBiz fills webViewParm, so
 * getParm returns an empty string until processBiz has run.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.data.prefs.SharedPrefs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.ralvodor.base.BaseCallback;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Deprecated
public class FreeCallLuckyActivity extends FrameBaseActivity implements BaseCallback {

    private TextView title_bar_center_text;

    private View btnBack;
    private WebView webView;

    private String url;

    private String accesstoken;

    private String openid;

    private String host;

    private String clientid;

    private String version;

    /**
     * Holds the values sent to the web page under the keys accesstoken, openid, version and
     * clientid. processBiz fills it and getParm reads it.
     */
    private HashMap<String, String> webViewParm = new HashMap<>();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_freecall_lucky);
    }

    @Override
    protected void findViewById() {
        btnBack = findViewById(R.id.navi_bar_leftbtn);
        btnBack = findViewById(R.id.navi_bar_leftbtn);
        btnBack.setVisibility(View.VISIBLE);

        title_bar_center_text = (TextView) findViewById(R.id.title_bar_center_text);
        title_bar_center_text.setText(R.string.freecall_lucky);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void setListener() {
        // 返回按钮点击事件
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

    }

    @Override
    protected void processBiz() {
        // A missing pref gives an empty string rather than null, so these two keys never map to
        // null.
        accesstoken = SharedPrefs.getString("accesstoken", "");
        openid = SharedPrefs.getString("openid", "");
        clientid = "1";
        host = AppUtils2.getConfigValue(this, "SERVER_API3");
        version = AppUtils2.getVersionName(this);
        accesstoken = SharedPrefs.getString("accesstoken", "");

        webViewParm.put("accesstoken", accesstoken);
        webViewParm.put("openid", openid);
        webViewParm.put("version", version);
        webViewParm.put("clientid", clientid);

        AppUtils.openWebView(this, getString(R.string.freecall_lucky_url), false, false, webViewParm);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here, because setListener registers this activity as that
        // button's click listener.
        if (v.getId() == R.id.navi_bar_leftbtn) {
            finish();
        }
    }

    @JavascriptInterface
    public String getParm() {
        StringBuffer result = new StringBuffer();
        String key;
        String value;
        if (webViewParm != null) {
            Iterator<Map.Entry<String, String>> iterator = webViewParm.entrySet().iterator();
            // Entries come out in HashMap order, not insertion order, so the page cannot rely on
            // the order of the parameters.
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                // values may hold the access token, so only the key is logged
                LogUtil.log(key + "=***&");
                // Every pair is followed by '&'. For example, openid=a and clientid=1 build
                // "openid=a&clientid=1&" before trimming.
                result.append(key + "=" + value + "&");
            }
            // Drops the single trailing '&' left by the loop. An empty map returns an empty string
            // here instead of reaching substring(0, -1).
            return TextUtils.isEmpty(result.toString()) ? "" : result.toString().substring(0, result.toString().length() - 1);
        }
        return result.toString();
    }

    /**
     * Called from page script, this opens FreeCallCenterActivity through IntentUtils.
     */
    @JavascriptInterface
    public void isLuckey() {
        Intent intent = new Intent();
        intent.setClass(this, FreeCallCenterActivity.class);
        IntentUtils.launchActivity(this, intent);
    }

    @Override
    public void refresh(Object... objects) {

    }
}
