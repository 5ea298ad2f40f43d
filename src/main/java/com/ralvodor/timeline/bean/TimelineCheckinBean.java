package com.ralvodor.timeline.bean;

import java.io.Serializable;

public class TimelineCheckinBean implements Serializable {
	public String classid;
	public String classname;
	public String kindergartenid;
	public String is_manager;
}
