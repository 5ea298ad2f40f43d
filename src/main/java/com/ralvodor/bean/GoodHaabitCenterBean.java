package com.ralvodor.bean;

public class GoodHaabitCenterBean {

	public static class HabitBean {
		public String name;
		public String count;
		public String icon;
		public String templateid;
	}
}
