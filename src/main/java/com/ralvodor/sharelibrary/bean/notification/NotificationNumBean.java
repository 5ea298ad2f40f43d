package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.parseBean.base.BaseBean;

public class NotificationNumBean extends BaseBean {
	public int num;
}
