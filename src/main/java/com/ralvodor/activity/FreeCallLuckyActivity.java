/*
 * Screen for the free-call lucky feature that opens a web page with the user's stored access
 * token, open id, app version and a fixed client id. It follows FrameBaseActivity's onCreate
 * order: loadLayout sets the layout, findViewById fetches the title bar and web view, setListener
 * wires the back button, and processBiz fills the parameter map and passes the page URL to
 * TitleBarUtils.openWebPage. The methods a and b carry @JavascriptInterface: a returns the same
 * parameters as a query string, and b opens FreeCallCenterActivity.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;

import app.data.prefs.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class FreeCallLuckyActivity extends FrameBaseActivity {
    /**
     * Hides the parent's hook field, so only this class's methods check this one.
     */
    public static volatile BLRalvoDorInject $blinject;
    private WebView webView;
    /**
     * Filled in processBiz, then passed to the page opener and read by a().
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private View naviBarLeftBtn;
    private TextView titleCenterText;

    private String openId;
    private String accessToken;
    private String serverApi3Url;
    private String clientId;
    private String version;
    private String extraParam;

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        setContentView(R.layout.activity_freecall_lucky);
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        naviBarLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        naviBarLeftBtn=(View) findViewById(R.id.navi_bar_leftbtn);
        naviBarLeftBtn.setVisibility(View.VISIBLE);
        titleCenterText = (TextView) findViewById(R.id.title_bar_center_text);
        // The back button is shown and its clicks are handled in onClick, where they finish the
        // screen.
        titleCenterText.setText(R.string.freecall_lucky);
        webView = (WebView) findViewById(com.ralvodor.share.R.id.webView);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        naviBarLeftBtn.setVisibility(View.VISIBLE);
        naviBarLeftBtn.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
       // Missing prefs come back as empty strings, which are still sent, e.g. "accesstoken=" in
       // a().
       accessToken = SharedPrefs.getString("accesstoken", "");
        openId = SharedPrefs.getString("openid", "");
        // The client id is always "1".
        clientId = "1";
        serverApi3Url = AppUtils2.getMetaData(this, "SERVER_API3");
        version = AppUtils2.getVersionName(this);

        accessToken=SharedPrefs.getString("accesstoken", "");

        params.put("accesstoken", accessToken);
        params.put("openid", openId);
        params.put("version", version);
        params.put("clientid", clientId);
        // The URL comes from a string resource; the two false flags and the map go to
        // TitleBarUtils as they are.
        TitleBarUtils.openWebPage(this, getString(R.string.freecall_lucky_url), false, false, params);
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        // Only the back button is handled; clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    // Joins the request parameters as key=value pairs separated by '&'
    @JavascriptInterface
    public String a() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("a.()Ljava/lang/String;", this);
        }
        StringBuffer buffer = new StringBuffer();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each key is logged as it is appended.
                LogUtil.log(entry.getKey());
                buffer.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            // Example: openid=x and version=2 give "openid=x&version=2", with the trailing '&'
            // cut. The pair order follows HashMap iteration, not insertion, and an empty map gives
            // "".
            return TextUtils.isEmpty(buffer.toString()) ? "" : buffer.toString().substring(0, buffer.toString().length() - 1);
        } else {
            return buffer.toString();
        }
    }

    // Opens the free call center
    @JavascriptInterface
    public void b() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
            return;
        }
        // JavaScript calls arrive on a WebView background thread rather than the UI thread; the
        // start of the next screen goes through IntentUtils.
        Intent intent = new Intent();
        intent.setClass(this, FreeCallCenterActivity.class);
        IntentUtils.startActivity(this, intent);
    }

}
