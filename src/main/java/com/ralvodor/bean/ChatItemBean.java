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

	/** The chat tab gives a public-account row its messages' type: "leave" for leave messages. */
	public boolean isLeaveMsg() {
		return "leave".equals(customType);
	}

	/** The chat tab marks public-account rows itemType 3. */
	public boolean isPublic() {
		return itemType == 3;
	}
}
