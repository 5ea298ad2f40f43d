/*
 * Shows an invitation page for parents or teachers and shares a server-generated invitation link.
 * processBiz reads the invite type and kindergarten data, then fills the title and content.
 * Tapping invite logs an analytics event and requests the URL. A successful reply stores the URL
 * and opens a bottom share dialog, whose buttons route back to onClick to share or dismiss.
 * onActivityResult forwards results to UMShareAPI so that share results from the launched app are
 * delivered.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.IntitationUrlParseBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.feature.InviteV4ContentView;
import com.umeng.socialize.UMShareAPI;

import app.data.prefs.SharedPrefs;

public class InviteV4Activity extends FrameBaseActivity {

	private InviteV4ContentView contentView;
	private ViewHelper naviBar;
	private String kindergartenId;
	private String classId;
	private int inviteType = 0;// 0 家长  1老师
	private String shareTitle;
	private String shareContent;
	private String invitationUrl;//分享邀请的链接

	/**
	 * Created on each successful URL request; dismissed by the dialog's buttons and again in
	 * onDestroy.
	 */
	private AlertDialog shareDialog;

	@Override
	protected void loadLayout() {
		View v = View.inflate(this, R.layout.activity_invite_v4, null);
		setContentView(v);
		// The back button is made visible and wired to onClick here, before findViewById runs.
		naviBar = ViewHelper.with(v).setVisible(R.id.navi_bar_leftbtn, true).setOnClickListener(R.id.navi_bar_leftbtn, this);
	}

	@Override
	protected void findViewById() {
		contentView = (InviteV4ContentView) findViewById(R.id.invite_content);
	}

	@Override
	protected void setListener() {
		contentView.setOnInviteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type 1 logs the teacher event; any other value, including the default 0, counts
				// as a parent invite.
				UmengUtils.onEvent(getApplication(), inviteType == 1 ? R.string.event_clickinviteteacher : R.string.event_clickinviteparent);
				// applyType "1" asks for a teacher link and "2" for a parent link; these do not
				// match inviteType's own values (1 and 0).
				requestInvitationUrl(inviteType == 1 ? "1" : "2");
			}
		});
	}

	@Override
	protected void processBiz() {
		// Missing type defaults to 0, the parent invite.
		inviteType = getIntent().getIntExtra(AppConstants.TYPE_INT_KEY, 0);
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		classId = getIntent().getStringExtra("classid");
		String kindergartenName = getIntent().getStringExtra("kindergartennametemp");
		// The share title combines the stored user name (empty if none is saved) with the
		// kindergarten name from the intent.
		shareTitle = getString(R.string.bm_invite_v4_title, SharedPrefs.getString("userName", ""), kindergartenName);
		shareContent = getString(R.string.bm_invite_v4_content, getString(R.string.app_name));
		if (inviteType == 1) { // 邀请老师
			naviBar.setTextRes(R.id.title_bar_center_text, R.string.bm_invite_teacher);
			contentView.setContent(kindergartenName, getString(R.string.bm_invite_teacher_title), getString(R.string.bm_invite_v4_teacher));
		} else { // 邀请家长
			naviBar.setTextRes(R.id.title_bar_center_text, R.string.bm_invite_parent);
			contentView.setContent(kindergartenName, getString(R.string.bm_invite_parent_title), getString(R.string.bm_invite_v4_parent));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn: { // 返回
				finish();
				break;
			}
			case R.id.tv_weixin: { // 微信好友
				LogUtil.print("weixin====1：邀请老师 2：邀请家长===inviteType==>" + inviteType);
				// Uses the URL stored by the last successful request; the dialog, and so this
				// button, exists only after that request succeeds.
				ShareUtil.share(this, invitationUrl, shareTitle, "", shareContent);
				ProgressDialogUtil.dismissDialog(shareDialog);
				break;
			}
			// Tapping the area above the sheet dismisses it the same way as the cancel button.
			case R.id.view_top:
			case R.id.tv_cancel: { // 取消分享
				ProgressDialogUtil.dismissDialog(shareDialog);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding, the share library would not receive the result returned by the
		// app it launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 请求邀请地址
	 */
	private void requestInvitationUrl(String applyType) {
		RequestParams params = new RequestParams();
		params.put("kid", kindergartenId);
		params.put("classId", classId);
		params.put("applyType", applyType);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_enrollment_invitationurl, params, new HttpCallback() {
			@Override
			public void onSuccess(int id, String json) {
				IntitationUrlParseBean parseBean = GsonUtil.fromJson(json, IntitationUrlParseBean.class);
				// A null parse result and a reply that is not a success both show the same failure
				// toast as a network failure.
				if (parseBean != null && parseBean.isSuccess()) {
					//生成邀请链接成功，弹出分享弹框
					invitationUrl= parseBean.invitationUrl;
					showShareDialog();
				} else {
					ToastUtils.show(R.string.bm_get_invite_url_fail);
				}
			}

			@Override
			public void onFailure(int id, Throwable tr) {
				ToastUtils.show(R.string.bm_get_invite_url_fail);
			}
		});
	}

	/**
	 * 分享弹框
	 */
	private void showShareDialog() {
		View view = View.inflate(this, R.layout.bm_invite_share_dialog, null);
		// A new dialog is built for each successful request; the field keeps only the latest one.
		shareDialog = DialogUtils.createDialog(this, view);
		Window window = shareDialog.getWindow();
		// getWindow can return null, and the bottom slide animation is set only when it does not.
		if (window != null) {
			window.setWindowAnimations(R.style.AnimBottom);
		}
		// All three buttons route to this activity's onClick, which tells them apart by view id.
		ViewHelper.with(view).setOnClickListener(R.id.tv_weixin, this).setOnClickListener(R.id.tv_cancel, this).setOnClickListener(R.id.view_top, this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and drops its reference so it does not outlive the activity.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		shareDialog = null;
		super.onDestroy();
	}

	@Override
	public void refresh(Object... param) {

	}

}
