package com.ralvodor.bean;

import java.util.List;

public class WeeklyReportBean {

	public static class WeeklyReport {
		public WeeklyReport.Kindergarten kindergarten;
		public String class_count;
		public String baby_count;
		public String month_week;
		public String start_end;
		public List<WeeklyReport.TasksBean> tasks;

		public static class TasksBean {
			public String icon;
		}

		public static class Kindergarten {
			public String kindergartenname;
		}
	}

	public List<WeeklyReport> list;
}
