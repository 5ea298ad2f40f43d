package com.ralvodor.bean;

import java.util.List;

public class WeeklyRankingBean {

	public static class InfoBean {
		public String name;
		public String color;
		public String banner;
		public String desc_url;
	}

	public static class RankBean {
		public String classname;
		public int join_count;
		public int all_count;
	}

	public InfoBean info;
	public List<RankBean> ranks;
}
