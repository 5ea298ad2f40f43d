package com.ralvodor.bean;

import java.io.Serializable;

import com.easemob.chat.EMMessage;

public class ChatUser implements Serializable, Comparable<ChatUser> {
	public String headIcon;
	public String photo;
	public String nick;
	public String userId;
	public String huanxinId;
	public String phoneNum;
	public int isConttacts;
	public String imid;
	public String memberid;
	public String classid;
	public String classname;
	public int unReadMsgCount;
	public transient EMMessage lastMessage;
	public String remarkname;

	public String getHeadIcon() {
		return headIcon != null ? headIcon : photo;
	}

	public String getPhoto() {
		return photo != null ? photo : headIcon;
	}

	public String getNick() {
		return nick;
	}

	/** The remark name the user gave this contact, or the nick when there is none. */
	public String getRemarkIfExits() {
		return remarkname != null && remarkname.length() > 0 ? remarkname : nick;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setHuanxinId(String huanxinId) {
		this.huanxinId = huanxinId;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setIsConttacts(int isConttacts) {
		this.isConttacts = isConttacts;
	}

	public String getUserId() {
		return userId;
	}

	public String getImid() {
		return imid != null ? imid : huanxinId;
	}

	/** A row that stands for a class rather than a person (a class's members carry its classid too, and their user id). */
	public boolean isClassItem() {
		return (userId == null || userId.length() == 0) && classid != null && classid.length() > 0;
	}

	public String getHuanxinId() {
		return huanxinId != null ? huanxinId : imid;
	}

	public String getMemberid() {
		return memberid;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getIsConttacts() {
		return isConttacts;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public void setRemarkname(String remarkname) {
		this.remarkname = remarkname;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassid(int classid) {
		this.classid = String.valueOf(classid);
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public void setLastMessage(EMMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	/** Contacts sort by the name shown for them (remark, else nick); nameless ones last. */
	@Override
	public int compareTo(ChatUser other) {
		String a = getRemarkIfExits();
		String b = other.getRemarkIfExits();
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return a.compareTo(b);
	}


	public String getRemark() {
		return remarkname;
	}

	public String getPhone() {
		return phoneNum;
	}
}
