package com.ralvodor.bean;

import com.ralvodor.timeline.bean.TimelineBean;

public class CheckinClassBean {
	public static final int CREATOR = 0;
	public String timelineid;
	public String checkinid;
	public String groupid;
	public String kindergartenid;
	public String roleid;
	public String kindergartenname;
	public String kindergartennametemp;
	public String classid;
	public String classname;
	public String classphoto;
	public String photo;
	public String nick;
	public String unread;
	public CharSequence memo;
	public String status;
	public String invite;
	public String is_manager;
	public String memberid;
	public int roleId;
	public boolean graduated;
	public String mycheckinid;
	public String pbar;
	public String cbar;
	public boolean manager;
	public String checkin;

	public boolean canAddParent() {
		// TODO
		return false;
	}

	public int getRoleId() {
		return roleId;
	}

	public boolean isGraduated() {
		return graduated;
	}

	public boolean canShare() {
		// TODO
		return false;
	}

	public boolean isManager() {
		return manager;
	}

	public String getCheckin() {
		return checkin;
	}

	public CheckinClassBean build(TimelineBean.User arg0) {
		// TODO
		return null;
	}
}
