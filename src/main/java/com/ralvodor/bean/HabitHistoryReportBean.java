package com.ralvodor.bean;

public class HabitHistoryReportBean {

	public static class HabitHistoryReportRecordBean {
		public String title;
		public String taskid;
		public String reportid;
	}
}
