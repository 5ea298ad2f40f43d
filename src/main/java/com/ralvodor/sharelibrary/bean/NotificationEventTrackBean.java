package com.ralvodor.sharelibrary.bean;

public class NotificationEventTrackBean {
	public String classType;
	public String taskid;
	public String messageid;
	public String pushId;
	public String type;
	public String timestamp;
	public String title;
}
