package com.ralvodor.module.integral.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class AccountBean extends BaseBean {
	public AccountBeanBean account;

	public static class Account {
		public String reward;

		public String getReward() {
			return reward;
		}
	}

	public static class AccountBeanBean {
		public String reward;

		public String getReward() {
			return reward;
		}
	}
}
