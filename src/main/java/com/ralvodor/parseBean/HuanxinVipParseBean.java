package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class HuanxinVipParseBean extends BaseBean {
	public Customer customer;

	public static class Customer {
		public String customer;
	}
}
