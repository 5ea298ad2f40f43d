package com.ralvodor.bean;

public class FriendshipBean {
	public int isABlockB;
	public int isWhite;
	public int isDefaultFriend;
	public int isAFriendB;
	public int isBFriendA;
	public int isBBlockA;
}
