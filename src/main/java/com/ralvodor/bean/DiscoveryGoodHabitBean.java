package com.ralvodor.bean;

import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class DiscoveryGoodHabitBean extends BaseBean {
	public List<HabitBean> habit;

	public static class HabitBean {
		public String name;
		public String des;
		public String url;
		public String large_icon;
		public String icon;
	}
}
