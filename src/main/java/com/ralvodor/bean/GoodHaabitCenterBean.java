package com.ralvodor.bean;

import java.util.List;

public class GoodHaabitCenterBean {

	public static class HabitBean {
		public String name;
		public String count;
		public String icon;
		public String templateid;
	}

	public List<HabitBean> list;
	public int finished;
	public int total;
}
