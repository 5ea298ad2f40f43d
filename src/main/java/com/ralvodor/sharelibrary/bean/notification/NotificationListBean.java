package com.ralvodor.sharelibrary.bean.notification;

public class NotificationListBean {
	public String id;
}
