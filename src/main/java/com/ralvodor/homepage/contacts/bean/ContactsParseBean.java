package com.ralvodor.homepage.contacts.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class ContactsParseBean extends BaseBean {
	public List<KindergartensBean> kindergartens;

	public static class KindergartensBean {
		public boolean enableManage;
		public int ismanager;
		public int kindergartenid;
		public String name;
	}
}
