package com.ralvodor.module.integral.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * All provinces, cities and regions of the delivery address picker; a city's parentId is its
 * province's id, a region's that of its city.
 */
public class RegionsListBean extends BaseBean {
	public List<DataBean> provinces;
	public List<DataBean> citys;
	public List<DataBean> regions;

	public static class DataBean {
		private Integer id;
		private Integer parentId;
		private String name;

		public Integer getId() {
			return id;
		}

		public Integer getParentId() {
			return parentId;
		}

		public String getName() {
			return name;
		}
	}
}
