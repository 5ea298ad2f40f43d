package com.ralvodor.bean;

public class WeeklyRankingBean {

	public static class InfoBean {
		public String name;
		public String color;
		public String banner;
	}

	public static class RankBean {
		public String classname;
		public int join_count;
		public int all_count;
	}
}
