package com.ralvodor.bean;

import com.ralvodor.parseBean.MemberUnreadParseBean;

public class MemberUnreadBean {
	public boolean hasread;
	public String photo;
	public String nick;
	public String memberid;
	public String imid;
	public String mtype;

	/** Takes the parent's details from the server's read/unread list. */
	public void setUnreadBean(MemberUnreadParseBean.Member member) {
		this.photo = member.photo;
		this.nick = member.nick;
		this.memberid = member.memberid;
		this.imid = member.imid;
		this.mtype = member.mtype;
	}
}
