package com.ralvodor.sharelibrary.bean.groupchat;

public class GroupChatMemberBean {

	public static class MembersBean {
		public String photo;
		public String nick;
		public String imid;
	}

	/** The members of the group. */
	public java.util.List<MembersBean> members;

	public int errcode;
	public String errmsg;
}
