/*
 * Runs the settings about menu with four rows: terms, about us, update check and log upload. On
 * start it registers a log-upload listener with the LogManager singleton and posts the current
 * version to the update endpoint. On destroy it clears that listener and dismisses any progress
 * dialog. Clicks open the about page or the local terms page, run the update check, or ask
 * LogManager to upload. LogUploadCallback turns the upload's start event into an upload request
 * that carries a log file. The isUploading flag and the stored update fields decide whether a
 * check downloads an APK or only reports the current version as the latest.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogManager;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UpdateDownloader;

import java.lang.ref.WeakReference;

/**
 * 关于界面
 */
public class AboutBeiliaoAty extends FrameBaseActivity {

	private View navBarLeftBtn;
	private TextView titleText;
	private View aboutFrame, uploadLogFrame;
	private View lawFrame, updateCheckFrame;// 用户协议，检查更新
	TextView updateDot, updateRightText;
	String updateUrl, updateVersionName, updateTitle, updateContent;

	private View lawLine, updateLine, aboutLine;
	boolean isUploading = false;
	/**
	 * This is the local destination for a downloaded APK, placed under NetworkUtil's root path.
	 */
	String apkPath = NetworkUtil.getRootPath() + "/beiliaoparent.apk";

	@Override
	public void onClick(View v) {
		// A new Intent is built on each click; only the branches that start an activity use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.frameAbout:
			intent.setClass(this, AboutActivity.class);
			IntentUtils.startActivity(this, intent);
			break;
		case R.id.frameLaw: // 跳转本地页面
			intent.setClass(this, WebLocalH5Aty.class);
			// The terms page receives the current title-bar text, trimmed, under the key
			// backString.
			intent.putExtra("backString", titleText.getText().toString().trim());
			IntentUtils.startActivity(this, intent);
			break;

		case R.id.frameUpdateCheck:
			checkVersionUpdate();
			break;

		case R.id.frameUploadLog:
			// The upload's start is reported back through the LogUploadCallback registered in
			// processBiz.
			LogManager.getInstance().upload(true);
			break;
		}
	}

	/**
	 * The analytics event is sent on every tap, before the branch. With isUploading true, it shows
	 * the uploading toast and hands the stored version name, title, content and URL to
	 * UpdateDownloader, which fetches into apkPath. Otherwise it only toasts the current version
	 * name as the latest.
	 */
	private void checkVersionUpdate() {
		// 友盟统计事件
		UmengUtils.onEvent(this, getString(R.string.event_setting_about_beiliao_check_version));

		if (isUploading) {
			ToastUtils.showRes(this, R.string.uploading);
			UpdateDownloader.getInstance().setVersionName(updateVersionName).setTitle(updateTitle)
					.setContent(updateContent).download(AboutBeiliaoAty.this, apkPath, updateUrl, true);
		}else {// 已是最新版本
			ToastUtils.showText(this, getString(R.string.setting_latest_version, AppUtils2.getVersionName(this)));
		}
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.aboutbeiliao);
	}

	@Override
	protected void findViewById() {
		navBarLeftBtn = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		lawFrame = findViewById(R.id.frameLaw);
		updateCheckFrame = findViewById(R.id.frameUpdateCheck);
		aboutFrame = findViewById(R.id.frameAbout);
		// The dot and the right-hand text are looked up inside the update row, so their ids
		// resolve to that row's own children.
		updateDot = (TextView) updateCheckFrame.findViewById(R.id.tv_circle_dot);
		updateRightText = (TextView) updateCheckFrame.findViewById(R.id.tv_right);
		uploadLogFrame = findViewById(R.id.frameUploadLog);

		// All three rows hold a child with the same id R.id.line, so each divider is found by
		// searching within its own frame rather than the whole window.
		lawLine = lawFrame.findViewById(R.id.line);
		updateLine = updateCheckFrame.findViewById(R.id.line);
		aboutLine = aboutFrame.findViewById(R.id.line);

		lawLine.setVisibility(View.VISIBLE);
		updateLine.setVisibility(View.VISIBLE);
		aboutLine.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		navBarLeftBtn.setOnClickListener(this);
		aboutFrame.setOnClickListener(this);
		lawFrame.setOnClickListener(this);
		updateCheckFrame.setOnClickListener(this);
		uploadLogFrame.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		// The listener is registered here and cleared in onDestroy, so LogManager reports upload
		// starts to this screen only while it exists.
		LogManager.getInstance().setUploadListener(new LogUploadCallback(this));

		navBarLeftBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.setting_about_beiliao);

		// 默认隐藏红点
		updateDot.setVisibility(View.GONE);

		NetworkUtil.setBackText(this, R.string.userhome_setting);

		// 使用协议
		NetworkUtil.initSettingItem(lawFrame, "", getString(R.string.setting_terms), "");
		// 关于我们
		NetworkUtil.initSettingItem(aboutFrame, "", getString(R.string.setting_about_us), "");
		// 检查更新
		NetworkUtil.initSettingItem(updateCheckFrame, "", getString(R.string.setting_check_version), "");
		// 日志上传
		NetworkUtil.initSettingItem(uploadLogFrame, "", getString(R.string.setting_upload_log), "");
		// The update request is sent once from processBiz, and its response goes to
		// AboutBeiliaoUpdateCallback, which holds this activity.
		requestUpdateInfo();
	}

	@Override
	public void refresh(Object... param) {
	}

	private void requestUpdateInfo() {
		RequestParams params = new RequestParams();
		// Platform "2" is the same value that the log upload URL sends.
		params.put("platform", "2");
		params.put("versionName", AppUtils2.getVersionName(this));
		// versionCode is sent as a string by joining it with an empty string.
		params.put("versionCode", "" + AppUtils2.getVersionCode(this));
		RequestManager.getInstance().post(R.string.teacher_update, params, new AboutBeiliaoUpdateCallback(this));
	}

	@Override
	protected void onDestroy() {
		ProgressDialogUtil.dismiss();
		// Clearing the listener stops LogManager from calling into this destroyed activity.
		LogManager.getInstance().setUploadListener(null);
		super.onDestroy();
	}

	/**
	 * The Context is held weakly, but as a non-static inner class this callback still reads
	 * strings through the outer activity's getString.
	 */
	public class LogUploadCallback implements LogManager.UploadListener {

		WeakReference<Context> contextRef;
		/**
		 * The placeholders are, in order: API domain, version name, platform and mobile. The
		 * domain is joined directly before "parent", so it must carry its own trailing separator.
		 */
		private String logUrlFormat = "%sparent/system/log?version=%s&platform=%s&mobile=%s";

		public LogUploadCallback(Context context) {
			this.contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void onUploadStart(String event) {
			// If the context has been collected, the event is ignored and no dialog or request is
			// made.
			if (contextRef.get() != null) {
				ProgressDialogUtil.show(contextRef.get(), getString(R.string.log_uploading));

				String domain = AppUtils2.getMetaValue(contextRef.get(), "SERVER_API3");

				String versionName = AppUtils2.getVersionName(contextRef.get());
				String mobile = SharedPrefs.getString("mobile", "");
				// Example: with domain D/, version 3.1 and no stored mobile, the URL is
				// D/parent/system/log?version=3.1&platform=2&mobile= and the mobile stays empty
				// from the "" default.
				String url = String.format(logUrlFormat, domain, versionName, "2", mobile);

				RequestParams params = new RequestParams(false);
				// The log path at index 0 of LogManager is sent as the filetoday field.
				String todayLog = LogManager.getInstance().getLogPath(0);
				params.put("filetoday", todayLog);
				RequestManager.getInstance().upload(url, params, new LogUploadHandler(this));
			}
		}

	}
}
