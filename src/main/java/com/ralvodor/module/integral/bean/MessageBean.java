package com.ralvodor.module.integral.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class MessageBean extends BaseBean {
	public String list;

	public static class Message {
		public String message;

		public String getMessage() {
			return message;
		}
	}
}
