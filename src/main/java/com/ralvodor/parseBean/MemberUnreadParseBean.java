package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/** The parents of a post's class, split into those who have read the post and those who have not. */
public class MemberUnreadParseBean extends BaseBean {
	public Members members;

	public static class Members {
		public List<Member> read;
		public List<Member> unread;
	}

	public static class Member {
		public String memberid;
		public String nick;
		public String photo;
		public String imid;
		public String mtype;
	}
}
