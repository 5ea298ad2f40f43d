package com.ralvodor.module.integral.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class AccountBean extends BaseBean {
	public Account account;

	public static class Account {
		public int reward;

		public int getReward() {
			return reward;
		}
	}
}
