package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class HabitHistoryReportDetailBean extends BaseBean {
	public List<String> medals;
	public List<String> ranks;

	public static class HabitHistoryReportDetailRanks {
		public String medal;
		public String photo;
		public String name;
		public String done_count;
	}
}
