package com.ralvodor.bean;

public class FriendshipBean {
	public String isABlockB;
	public String isWhite;
	public String isDefaultFriend;
	public String isAFriendB;
	public String isBFriendA;
	public String isBBlockA;
}
