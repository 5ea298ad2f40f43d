/*
 * Carries the full detail of one calendar entry as public string fields plus four lists: replies
 * as ClassDetailMessageReplyBean, reminders as RemindBean, and two plain string lists named view
 * and viewcheckinid. It has no methods, so callers read and write its fields directly, and it uses
 * the default Serializable form.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarDetailBean implements Serializable {

	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = 1L;
	public String calendarid;
	public String type;
	public String kindergartenid;
	public String classid;
	public String checkinid;
	public String nick;
	public String photo;
	public String phone;
	public String roleid;
	public String role;
	public String title;
	public String content;
	public String datetime;
	public String topsw;
	public String topstart;
	public String topend;
	public String viewcount;
	public String createdatetime;

	public String pushsw;
	public String pushpoint;
	public String pushrepeat;

	public ArrayList<ClassDetailMessageReplyBean> reply;
	public ArrayList<String> view;
	public ArrayList<RemindBean> remind;
	public ArrayList<String> viewcheckinid;

}
