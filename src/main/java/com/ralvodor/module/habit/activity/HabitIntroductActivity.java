package com.ralvodor.module.habit.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

/**
 * 习惯介绍: the introduction page of a habit not yet started (its "weburl", titled "infotitle";
 * "encoded" tells whether the address arrives URL-encoded).
 */
public class HabitIntroductActivity extends FrameBaseActivity {

	private CusRelativeLayoutOnlyTitle titleLayout;
	private WebView webView;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_habit_introduct);
	}

	@Override
	protected void findViewById() {
		titleLayout = mFindViewById(R.id.rel_title);
		webView = mFindViewById(R.id.wv_habit_intro);
		titleLayout.backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void processBiz() {
		String title = getIntent().getStringExtra("infotitle");
		titleLayout.titleText.setText(TextUtils.isEmpty(title) ? getString(R.string.title_habit_intro) : title);
		String url = getIntent().getStringExtra("weburl");
		if (getIntent().getBooleanExtra("encoded", false) && url != null) {
			url = Uri.decode(url);
		}
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void refresh(Object... params) {
		webView.reload();
	}

	@Override
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		}
	}
}
