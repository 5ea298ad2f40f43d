package com.ralvodor.timeline.bean;

public class TimelineCheckinBean {
	public String classid;
	public String classname;
	public String kindergartenid;
	public String is_manager;
}
