package com.ralvodor.bean;

import java.util.List;

public class HabitHistoryReportBean {

	public static class HabitHistoryReportRecordBean {
		public String title;
		public String taskid;
		public String reportid;
	}

	public List<HabitHistoryReportRecordBean> records;
}
