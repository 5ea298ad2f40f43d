package com.ralvodor.activity;

import android.widget.CompoundButton;

/**
 * 聊天推送开关：记下新状态并把三个开关一起提交给服务器
 */
class ChatSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private final AboutNewMsgSettingAct activity;

	ChatSwitchListener(AboutNewMsgSettingAct activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.chatNoticeOn = isChecked;
		activity.pushSettings();
	}
}
