package com.ralvodor.bean;

public class FriendShipApplyMsgBean {
	public int isRead;
	public String openid;
	public String applyId;
}
