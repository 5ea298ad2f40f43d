package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.parseBean.base.BaseBean;

public class NotificationTeacherBean extends BaseBean {
	public Data data;

	public static class Data {
		public String releaseUrl;
		public boolean selfInit;
		public String list;
		public String expiredCount;

		public boolean isSelfInit() {
			return selfInit;
		}
	}
}
