package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class CourseBean extends BaseBean {
	public Data data;

	public static class DataBean {

		public static class BLRalvoDorInject {
		}

		public static class CourseListBean {
			public String cover;
			public String name;
			public String link;
		}
	}

	public static class Data {
		public List<DataBean.CourseListBean> courseList;
		public String helpApply;
	}
}
