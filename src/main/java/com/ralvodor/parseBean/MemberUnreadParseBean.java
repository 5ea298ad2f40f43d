package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class MemberUnreadParseBean extends BaseBean {
	public Members members;

	public static class Members {
		public List<String> read;
		public List<String> unread;
	}
}
