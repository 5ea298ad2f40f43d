/*
 * Shows a web page in the smtt WebView under a title bar whose back button closes the screen. The
 * URL, back label and title come from intent extras, and each falls back to a string resource when
 * it is missing or empty.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.tencent.smtt.sdk.WebView;

public class WebLocalH5Aty extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar;
    private WebView webView;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_privacy);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setListener() {
        titleBar.backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("LOCAL_H5_URL");
        String backString = intent.getStringExtra("backString");
        String title = intent.getStringExtra("title");

        // An absent or empty LOCAL_H5_URL loads the privacy page resource; the back text and title
        // default the same way.
        webView.loadUrl(TextUtils.isEmpty(url)?getString(R.string.privacy_uri):url);
        titleBar.backText.setText(TextUtils.isEmpty(backString)?getString(R.string.back):backString);
        titleBar.titleText.setText(TextUtils.isEmpty(title)?getString(R.string.setting_terms):title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and the field is nulled, so this step
        // runs at most once per instance.
        if(webView!=null) {
            titleBar.removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
