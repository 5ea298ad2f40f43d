package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class EmployeeListBean extends BaseBean {
	public String staff;

	public static class EmployeeItemBean {
		public String memberid;
		public String imid;
		public String name;
		public String photo;
	}
}
