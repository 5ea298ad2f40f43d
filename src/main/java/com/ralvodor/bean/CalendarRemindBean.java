/*
 * Serializable holder that links a reminder target's id and nickname to a calendar id, all stored
 * as public strings.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

public class CalendarRemindBean implements Serializable {

	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = -1765111733508871217L;

	
	public String targetId;//提醒人id
	public String nick;//提醒人昵称
	public String calendarId;//日程id

	
}
