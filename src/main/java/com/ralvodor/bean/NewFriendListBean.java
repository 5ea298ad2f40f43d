package com.ralvodor.bean;

public class NewFriendListBean {

	public static class NewFriendBean {
		public String applicantNick;
		public String applicantId;
		public String imid;
		public String applicantPhoto;
	}
}
