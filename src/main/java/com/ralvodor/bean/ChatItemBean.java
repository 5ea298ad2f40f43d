package com.ralvodor.bean;

public class ChatItemBean extends ChatUser {
	public int itemType;
	public String itemName;
	public int itemIconRes;
	public String itemMsg;
	public int cid;
	public long itemTime;
	public int itemUnread;
	public String customType;
	public boolean leaveMsg;
	public boolean publicChat;

	public boolean isLeaveMsg() {
		return leaveMsg;
	}

	public boolean isPublic() {
		return publicChat;
	}
}
