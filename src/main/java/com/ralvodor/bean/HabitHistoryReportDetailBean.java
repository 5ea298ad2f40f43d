package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class HabitHistoryReportDetailBean extends BaseBean {
	public List<String> medals;
	public List<HabitHistoryReportDetailRanks> ranks;

	public static class HabitHistoryReportDetailRanks {
		public String medal;
		public String photo;
		public String name;
		public String done_count;
	}

	public String title;
	/** The line shown under the last rank. */
	public String tip;
}
