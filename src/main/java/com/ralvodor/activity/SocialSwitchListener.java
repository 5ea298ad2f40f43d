package com.ralvodor.activity;

import android.widget.CompoundButton;

/**
 * 社区推送开关：记下新状态并把三个开关一起提交给服务器
 */
class SocialSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private final AboutNewMsgSettingAct activity;

	SocialSwitchListener(AboutNewMsgSettingAct activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.socialNoticeOn = isChecked;
		activity.pushSettings();
	}
}
