package com.ralvodor.module.habit.model.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class HabitListParseBean extends BaseBean {

	public static class Habits {
		public String templateid;
		public String color;
		public String name;
		public String banner;
		public String publish_text;
		public int status;
		public String taskid;
		public String desc_url;
		public String icon;
		public String count;
		public int showItemType;
	}
}
