package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class DiscoveryGoodHabitBean extends BaseBean {
	public Habit habit;

	public static class HabitBean {
		public String name;
		public String des;
		public String url;
		public CharSequence large_icon;
		public String icon;
	}

	public static class Habit {
		public boolean empty;

		public boolean isEmpty() {
			return empty;
		}

		public int size() {
			// TODO
			return 0;
		}

		public HabitBean get(int arg0) {
			// TODO
			return null;
		}
	}
}
