package com.ralvodor.bean;

import java.util.List;

public class ClassWeeklyReportBean {

	public static class ClassWeeklyReport {
		public ClassWeeklyReport.ClassInfo classInfo;
		public String done_count;
		public String month_week;
		public int all_count;
		public int join_count;
		public List<ClassWeeklyReport.TasksBean> tasks;
		public List<ClassWeeklyReport.BabysBean> babys;

		public static class TasksBean {
			public String icon;
		}

		public static class BabysBean {
			public String photo;
		}

		public static class ClassInfo {
			public String kindergartenname;
			public String classname;
		}
	}

	public List<ClassWeeklyReport> list;
}
