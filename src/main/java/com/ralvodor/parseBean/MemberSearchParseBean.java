package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class MemberSearchParseBean extends BaseBean {
	public java.util.List<Data> data;

	public static class Data {
		public String id;
		public String name;
		public String photo;
		public String imid;
	}

	public static class DataBean {
		public boolean empty;

		public boolean isEmpty() {
			return empty;
		}
	}
}
