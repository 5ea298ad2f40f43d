package com.ralvodor.module.integral.bean;

import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class MessageBean extends BaseBean {
	public List<Message> list;

	public static class Message {
		public String message;

		public String getMessage() {
			return message;
		}
	}
}
