package com.ralvodor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.TimeZone;

/** Puts events into the phone's calendar. */
public class CalendarHelper {

	private static final String TAG = "CalendarHelper";

	/** One calendar event: title, text, start and end, and when to be reminded (all times in ms). */
	public static class EventBuilder {
		private String title;
		private String description;
		private long startTime;
		private long endTime;
		private long reminderTime;

		public static EventBuilder builder() {
			return new EventBuilder();
		}

		public EventBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public EventBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public EventBuilder setStartTime(long startTime) {
			this.startTime = startTime;
			return this;
		}

		public EventBuilder setEndTime(long endTime) {
			this.endTime = endTime;
			return this;
		}

		/** When the reminder goes off (0: no reminder). */
		public EventBuilder setReminderTime(long reminderTime) {
			this.reminderTime = reminderTime;
			return this;
		}

		/** Saves the event in the first calendar of the phone; false when there is none or no permission. */
		public boolean save(Context context) {
			try {
				long calendarId = firstCalendar(context);
				if (calendarId < 0) {
					return false;
				}
				ContentValues event = new ContentValues();
				event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
				event.put(CalendarContract.Events.TITLE, title);
				event.put(CalendarContract.Events.DESCRIPTION, description);
				event.put(CalendarContract.Events.DTSTART, startTime);
				event.put(CalendarContract.Events.DTEND, endTime > startTime ? endTime : startTime);
				event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
				Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
				if (uri == null) {
					return false;
				}
				if (reminderTime > 0 && reminderTime <= startTime) {
					ContentValues reminder = new ContentValues();
					reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
					reminder.put(CalendarContract.Reminders.MINUTES, (startTime - reminderTime) / 60000);
					reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
				}
				return true;
			} catch (RuntimeException e) {
				Log.w(TAG, "can't save the event " + title, e);
				return false;
			}
		}

		private static long firstCalendar(Context context) {
			Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
					new String[]{CalendarContract.Calendars._ID}, null, null, null);
			if (cursor == null) {
				return -1;
			}
			try {
				return cursor.moveToFirst() ? cursor.getLong(0) : -1;
			} finally {
				cursor.close();
			}
		}
	}
}
