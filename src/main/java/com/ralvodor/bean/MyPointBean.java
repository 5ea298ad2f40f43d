package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class MyPointBean extends BaseBean {
	public Account account;
	public String todayDelta;

	public static class Account {
		public int reward;
	}
}
