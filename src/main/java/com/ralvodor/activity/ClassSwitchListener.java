package com.ralvodor.activity;

import android.widget.CompoundButton;

/**
 * 班级推送开关：记下新状态并把三个开关一起提交给服务器
 */
class ClassSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private final AboutNewMsgSettingAct activity;

	ClassSwitchListener(AboutNewMsgSettingAct activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.classNoticeOn = isChecked;
		activity.pushSettings();
	}
}
