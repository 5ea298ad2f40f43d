/*
 * Shows the about-us screen with the app version, a customer-service button and an icon image.
 * Views are looked up once. The back button finishes the activity, the service button opens the
 * phone dialer, and the icon's bitmap is released when the activity is destroyed.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.NetworkUtil;

import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.view.TextFont;

/**
 * 关于我们界面
 */
public class AboutActivity extends FrameBaseActivity {

	private View navBarLeftBtn;

	private TextView titleBarCenterText;
	private TextView versionText;
	private View lyBtn;
	private ImageView aboutIcon;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.about);
	}

	@Override
	protected void findViewById() {
		navBarLeftBtn = findViewById(R.id.navi_bar_leftbtn);
		navBarLeftBtn.setVisibility(View.VISIBLE);
		titleBarCenterText = (TextView) findViewById(R.id.title_bar_center_text);
		lyBtn = findViewById(R.id.ly_btn);
		versionText = (TextView) findViewById(R.id.tv_version);

		lyBtn = findViewById(R.id.ly_btn);

		aboutIcon = (ImageView) findViewById(R.id.iv_about_icon);
		
	}

	@Override
	protected void setListener() {
		navBarLeftBtn.setOnClickListener(this);
		lyBtn.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		titleBarCenterText.setText(R.string.setting_about_us);
		// The version text is read from AppUtils2 at run time, so it always matches the installed
		// build.
		versionText.setText(AppUtils2.getVersionName(this));
		NetworkUtil.setBackText(this, R.string.setting_about_beiliao);
		
		// The service button is a reused row whose tv_msg and tv_icon children are filled in here;
		// tv_icon is a TextFont, so its icon is set as text from a string resource.
		lyBtn.setBackgroundResource(R.drawable.selector_btn_register);
		((TextView) lyBtn.findViewById(R.id.tv_msg)).setText(R.string.about_custom_service);
		((TextFont) lyBtn.findViewById(R.id.tv_icon)).setText(R.string.custom_service_icon);
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			this.finish();
			break;
		case R.id.ly_btn:
			dialCustomService();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The icon's bitmap is released before super.onDestroy, while this activity still holds
		// the view reference.
		BitmapUtil.releaseImageView(aboutIcon);
		super.onDestroy();
	}

	private void dialCustomService() {
		String phone = getString(R.string.about_custom_link_phone);
		// If the configured number is empty, the dial is skipped and nothing is launched.
		if (!TextUtils.isEmpty(phone)) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			final Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			IntentUtils.startActivity(this, dialer);
		}
	}
}
