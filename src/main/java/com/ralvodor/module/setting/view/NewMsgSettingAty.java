/*
 * Shows the new-message notification settings: switch rows for chat, class and social messages,
 * plus a status line. findViewById paints each row white and gives the three switches and the
 * status text to NewMsgSettingPresenter. processBiz sets up the checkbox rows and then calls
 * init(). Only the back button has a click listener here, and it goes to presenter.close().
 */
package com.ralvodor.module.setting.view;

import app.common.util.NetworkUtil;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.setting.presenter.NewMsgSettingPresenter;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.view.SlideSwitch;

/**
 * 新消息通知
 */
public class NewMsgSettingAty extends FrameBaseActivity {

	private CusRelativeLayoutOnlyTitle titleBar;
	private View chatFrame;
	private View classFrame;
	private View socialFrame;
	private View stateFrame;

	private NewMsgSettingPresenter presenter;

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.presenter.close();
		}
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_aboutnewmsg);
	}

	@Override
	protected void findViewById() {
		titleBar= (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
		classFrame = findViewById(R.id.fm_class);
		chatFrame = findViewById(R.id.fm_chat);
		socialFrame = findViewById(R.id.fm_social);
		stateFrame = findViewById(R.id.fm_msg_setting_state);

		// ContextCompat.getColor resolves the color resource on every API level; the four rows
		// share this one value.
		int colorWhite = ContextCompat.getColor(this, com.ralvodor.wallet.R.color.white);
		classFrame.setBackgroundColor(colorWhite);
		chatFrame.setBackgroundColor(colorWhite);
		socialFrame.setBackgroundColor(colorWhite);
		stateFrame.setBackgroundColor(colorWhite);

		this.presenter = new NewMsgSettingPresenter(this);
		this.presenter.statusText = (TextView) mFindViewById(R.id.tv_msg_setting_state);
		// Each check_* row contains a view with the same slideswitch_btn id, so the row is found
		// first and the switch is looked up inside it; a window-wide search would not tell the
		// three switches apart.
		this.presenter.chatSwitch = (SlideSwitch) (mFindViewById(mFindViewById(R.id.check_chat), R.id.slideswitch_btn));
		this.presenter.classSwitch = (SlideSwitch) (mFindViewById(mFindViewById(R.id.check_class), R.id.slideswitch_btn));
		this.presenter.communitySwitch = (SlideSwitch) (mFindViewById(mFindViewById(R.id.check_social), R.id.slideswitch_btn));
	}

	@Override
	protected void setListener() {
		titleBar.backButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		titleBar.titleText.setText(R.string.tongzhiset);
		titleBar.backText.setText(R.string.userhome_setting);

		// The three checkbox rows are configured before presenter.init runs, so init finds them
		// already set up.
		NetworkUtil.setCheckboxItem(this, R.id.check_social, null, R.string.checkbox_right);
		NetworkUtil.setCheckboxItem(this, R.id.check_chat, null, R.string.checkbox_right);
		NetworkUtil.setCheckboxItem(this, R.id.check_class, null, R.string.checkbox_right);

		this.presenter.init();
	}

}
