package com.ralvodor.bean;

public class BabyParentBean extends com.ralvodor.parseBean.base.BaseBean {

	public static class InfoBean {
		public String photo;
		public String title;
		public String name;
		public String mobile;
		public boolean login;
		public String statusStr;
		public String memberid;

		public boolean isLogin() {
			return login;
		}
	}
}
