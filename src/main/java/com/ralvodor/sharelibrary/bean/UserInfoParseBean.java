package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class UserInfoParseBean extends BaseBean {

	public static class InfoBean {
		public String name;
		public String imid;
		public String memberid;
		public String mobile;
		public String photo;
		public String note;
		public int relation;
	}

	/** The member asked for. */
	public InfoBean data;
}
