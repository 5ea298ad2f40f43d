package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class EmployeeListBean extends BaseBean {
	public List<EmployeeItemBean> staff;

	public static class EmployeeItemBean {
		public String memberid;
		public String imid;
		public String name;
		public String photo;
	}
}
