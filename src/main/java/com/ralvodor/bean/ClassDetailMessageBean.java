package com.ralvodor.bean;

public class ClassDetailMessageBean {
	public Reply reply;
	public String roleid;
	public ClassDetailMessageReplyBean.Quote quote;

	public static class Reply {
		public String replyid;
		public boolean hidden;
		public String content;
		public String nick;
		public String memberid;
		public String checkinid;
		public String imid;
		public String mtype;
		public String photo;
		public String status;

		public boolean isHidden() {
			return hidden;
		}
	}
}
