package com.ralvodor.homepage.contacts.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class ContactsParseBean extends BaseBean {
	public String kindergartens;

	public static class KindergartensBean {
		public String enableManage;
		public String ismanager;
	}
}
