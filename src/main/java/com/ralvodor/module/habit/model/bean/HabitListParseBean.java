package com.ralvodor.module.habit.model.bean;

import java.util.ArrayList;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;

public class HabitListParseBean extends BaseBean implements Serializable {

	public static class Habits implements Serializable {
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

	public ArrayList<Habits> list;
}
