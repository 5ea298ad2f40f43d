package com.ralvodor.module.integral.bean;

import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class MyRewardListBean extends BaseBean {
	public List<RewardItemBean> list;

	public static class RewardItemBean {
		public String prizeName;
		public String prizeCode;
		public String courierNumber;
		public int status;
		public String coverUrl;

		public String getPrizeName() {
			return prizeName;
		}

		public String getPrizeCode() {
			return prizeCode;
		}

		public String getCourierNumber() {
			return courierNumber;
		}

		public int getStatus() {
			return status;
		}

		public String getCoverUrl() {
			return coverUrl;
		}
	}
}
