package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class GetFriendShipBean extends BaseBean {
	public Data data;

	public static class Data {
		public int isWhite;
		public int isDefaultFriend;
		public int isAFriendB;
		public int isBFriendA;
	}
}
