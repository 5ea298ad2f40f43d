package com.ralvodor.bean;

public class FriendBean {
	public String memberId;
	public String nick;
	public String photo;
	public String imid;
}
