package com.ralvodor.sharelibrary.bean;

public class NotificationEventTrackBean {
	public String classType;
	public String taskid;
	public String messageid;
	public long pushId;
	public int type;
	public int timestamp;
	public String title;
}
