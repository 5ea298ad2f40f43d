package com.ralvodor.sharelibrary.bean.notification;

public class NotificationFloatBean {
	public String url;
	public String icon;
	public String title;
	public String content;
	public String actText;

	/** A floating notification needs at least a title or some content to show. */
	public boolean valid() {
		return (title != null && title.length() > 0) || (content != null && content.length() > 0);
	}
}
