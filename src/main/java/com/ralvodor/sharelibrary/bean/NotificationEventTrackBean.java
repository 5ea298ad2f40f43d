package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

public class NotificationEventTrackBean implements Serializable {
	public String classType;
	public String taskid;
	public String messageid;
	public long pushId;
	public int type;
	public int timestamp;
	public String title;
}
