package com.ralvodor.bean;

/**
 * A chat partner picked on the chat-home select screen, kept apart from the live ChatUser.
 */
public class ChatHomeSelectBean {
	public String userId;
	public String huanxinId;
	public String imid;
	public String nick;
	public String headIcon;
	public String phoneNum;
	public int isConttacts;

	public ChatHomeSelectBean() {
	}

	public ChatHomeSelectBean(ChatUser user) {
		userId = user.getUserId();
		huanxinId = user.getHuanxinId();
		imid = user.getImid();
		nick = user.getNick();
		headIcon = user.getHeadIcon();
		phoneNum = user.phoneNum;
		isConttacts = user.getIsConttacts();
	}

	public ChatUser toChatUser() {
		ChatUser user = new ChatUser();
		user.setUserId(userId);
		user.setHuanxinId(huanxinId);
		user.setImid(imid);
		user.setNick(nick);
		user.setHeadIcon(headIcon);
		user.setPhoneNum(phoneNum);
		user.setIsConttacts(isConttacts);
		return user;
	}
}
