package com.ralvodor.module.integral.bean;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;

public class IntegralTypeListBean extends BaseBean implements Serializable {
	public String list;
	public String list2;

	public static class IntegralTypeItemBean implements Serializable {
		public String prizeNumber;
		public String prizePrice;
		public String prizeName;
		public String coverUrl;
		public String rewardNum;
		public String useRule;
		public String detail;
		public String imgs;
		public String id;
	}

	public static class IntegralTypeItemBeans implements Serializable {
		public String title;
		public int prizeType;
		public String list;

		public String getTitle() {
			return title;
		}

		public int getPrizeType() {
			return prizeType;
		}

		public String getList() {
			return list;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setPrizeType(int prizeType) {
			this.prizeType = prizeType;
		}
	}
}
