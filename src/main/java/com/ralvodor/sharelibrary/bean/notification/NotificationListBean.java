package com.ralvodor.sharelibrary.bean.notification;

public class NotificationListBean {
	public String id;
	public String title;
	public String url;
}
