package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.parseBean.base.BaseBean;

public class ClassChatDetailParseBean extends BaseBean {
	public String uniqueId;
	public Checkin checkin;
	public ClassChatDetailBean timeline;

	public static class Checkin {
		public int class_status;
		public String roleid;
		public String id;
	}
}
