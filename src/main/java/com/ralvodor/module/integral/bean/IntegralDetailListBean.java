package com.ralvodor.module.integral.bean;

import java.util.List;

public class IntegralDetailListBean {
	public List<DetailItemBean> list;

	public static class DetailItemBean {
		public String title;
		public String createTime;
		public int delta;

		public String getTitle() {
			return title;
		}

		public String getCreateTime() {
			return createTime;
		}

		public int getDelta() {
			return delta;
		}
	}
}
