package com.ralvodor.sharelibrary.bean.notification;

public class NotificationFloatBean {
	public String url;
	public String icon;
	public String title;
	public String content;
	public String actText;

	public boolean valid() {
		// TODO
		return false;
	}
}
