package com.ralvodor.bean;

public class NewFriendListBean {

	public static class NewFriendBean {
		public String applicantNick;
		public String applicantId;
		public String imid;
		public String applicantPhoto;
	}

	/** The friend requests this account has not answered yet. */
	public java.util.List<NewFriendBean> list;
}
