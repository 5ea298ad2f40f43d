/*
 * Shows a web page under a title bar. processBiz reads the intent extras "LOCAL_H5_URL",
 * "backString" and "title", loads the URL and labels the bar, and uses the privacy-page string
 * resources when an extra is null or empty. The back button finishes the activity, and onDestroy
 * detaches and destroys the WebView.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

/**
 * 本地H5界面
 */
public class WebLocalH5Aty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleLayout;
    private WebView webView;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_privacy);
    }

    @Override
    public void findViewById() {
        titleLayout = mFindViewById(R.id.rel_parent);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void setListener() {
        titleLayout.backButton.setOnClickListener(this);

    }

    @Override
    public void processBiz() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("LOCAL_H5_URL");
        String backText = intent.getStringExtra("backString");
        String title = intent.getStringExtra("title");

        webView.loadUrl(TextUtils.isEmpty(url) ? getString(R.string.privacy_uri) : url);
        titleLayout.backText.setText(TextUtils.isEmpty(backText) ? getString(R.string.back) : backText);
        titleLayout.titleText.setText(TextUtils.isEmpty(title) ? getString(R.string.privacy_title) : title);

    }

    @Override
    public void refresh(Object... p) {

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
    public void onDestroy() {
        // The null check and the nulling of the field keep destroy from running twice on the same
        // WebView.
        if (webView != null) {
            titleLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
