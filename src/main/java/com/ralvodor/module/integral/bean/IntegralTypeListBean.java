package com.ralvodor.module.integral.bean;

import java.util.List;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;

public class IntegralTypeListBean extends BaseBean implements Serializable {
	public List<IntegralTypeItemBean> list;
	public List<IntegralTypeItemBean> list2;

	public static class IntegralTypeItemBean implements Serializable {
		public String prizeNumber;
		public String prizePrice;
		public String prizeName;
		public String coverUrl;
		public int rewardNum;
		public String useRule;
		public String detail;
		public String imgs;
		public String id;
	}

	public static class IntegralTypeItemBeans implements Serializable {
		public String title;
		public int prizeType;
		public List<IntegralTypeItemBean> list;

		public String getTitle() {
			return title;
		}

		public int getPrizeType() {
			return prizeType;
		}

		public List<IntegralTypeItemBean> getList() {
			return list;
		}

		public void setList(List<IntegralTypeItemBean> list) {
			this.list = list;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setPrizeType(int prizeType) {
			this.prizeType = prizeType;
		}
	}
}
