package com.ralvodor.sharelibrary.bean.notification;

import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class NotificationTeacherBean extends BaseBean {
	public Data data;

	public static class Data {
		public String releaseUrl;
		public boolean selfInit;
		public List<NotificationListBean> list;
		public int expiredCount;

		public boolean isSelfInit() {
			return selfInit;
		}
	}
}
