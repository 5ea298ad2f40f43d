package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * The server's answer with how the user and another member stand to each other.
 */
public class GetFriendShipBean extends BaseBean {
	public FriendshipBean data;

	public static class Data {
		public int isWhite;
		public int isDefaultFriend;
		public int isAFriendB;
		public int isBFriendA;
	}
}
