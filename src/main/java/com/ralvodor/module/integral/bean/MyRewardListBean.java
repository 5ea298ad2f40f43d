package com.ralvodor.module.integral.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class MyRewardListBean extends BaseBean {
	public String list;

	public static class RewardItemBean {
		public String prizeName;
		public CharSequence prizeCode;
		public CharSequence courierNumber;
		public int status;
		public String coverUrl;

		public String getPrizeName() {
			return prizeName;
		}

		public CharSequence getPrizeCode() {
			return prizeCode;
		}

		public CharSequence getCourierNumber() {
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
