package com.ralvodor.sharelibrary.bean.groupchat;

public class GroupChatMemberBean {

	public static class MembersBean {
		public String photo;
		public String nick;
		public String imid;
	}
}
