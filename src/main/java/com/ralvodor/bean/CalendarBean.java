/*
 * Holds one day of calendar data as year, month and day strings plus a list of events, each a
 * CalendarEvents carrying the event's fields as plain public strings. Callers fill and read all
 * fields directly. Each toString first asks the static $blinject hook whether it handles the
 * signature key and, if it does, returns the hook's result instead of the built text.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarBean implements Serializable {
	/**
	 * Shared by all CalendarBean instances. It is volatile, so a hook assigned on one thread is
	 * seen by toString on any other thread without locking.
	 */
	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = 1L;
	public String yearvalue;
	public String monthvalue;
	public String dayvalue;
	public ArrayList<CalendarEvents> events;

	/**
	 * A non-static inner class, so each CalendarEvents is created through a CalendarBean instance
	 * and keeps a hidden reference to it. Serializing an event therefore also writes that
	 * enclosing bean.
	 */
	public class CalendarEvents implements Serializable{
		public static volatile BLRalvoDorInject $blinject;
		private static final long serialVersionUID = 1L;

		public String calendarid;
		public String checkinid;
		public String type;
		public String kindergartenid;
		public String classid;
		public String nick;
		public String photo;
		public String roleid;
		public String role;
		public String content;
		public String title;
		public String datetime;
		public String topsw;
		public String topstart;
		public String topend;
		public String views;
		public String replys;
		public String createdatetime;
		public String pushsw;
		public String pushpoint;
		public String pushrepeat;
		
		@Override
		public String toString() {
			if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
			}
			// Lists most fields, but topsw and the three push fields are left out of the text.
			return "CalendarEvents [calendarid=" + calendarid + ",type="
					+ type + ", kindergartenid=" + kindergartenid
					+ ", classid=" + classid + ", checkinid=" + checkinid
					+ ", nick=" + nick + ", photo=" + photo + ", roleid="
					+ roleid + ", role=" + role + ", title=" + title
					+ ", content=" + content + ", datetime=" + datetime
					+ ", topstart=" + topstart + ", topend=" + topend
					+ ", views=" + views + ", replys=" + replys
					+ ", createdatetime=" + createdatetime + "]";
		}
	}

	@Override
	public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		}
		return "CalendarBean [yearvalue=" + yearvalue + ", monthvalue="
				+ monthvalue + ", dayvalue=" + dayvalue + ", events=" + events
				+ "]";
	}
}
