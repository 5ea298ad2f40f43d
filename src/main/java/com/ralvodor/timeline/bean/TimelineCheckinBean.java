package com.ralvodor.timeline.bean;

import java.io.Serializable;

/**
 * The check-in (member of a class) that wrote a timeline post.
 */
public class TimelineCheckinBean implements Serializable {
	public String checkinid;
	public String classid;
	public String classname;
	public String babyId;
	public String kindergartenid;
	public String nick;
	public String is_manager;
	public boolean graduated;

	public boolean isGraduated() {
		return graduated;
	}
}
