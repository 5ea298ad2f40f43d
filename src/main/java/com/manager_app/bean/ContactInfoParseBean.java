package com.manager_app.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class ContactInfoParseBean extends BaseBean {

	public static class ContactInfoData {
		public String imid;
		public String kid;
		public String glturl;
	}
}
