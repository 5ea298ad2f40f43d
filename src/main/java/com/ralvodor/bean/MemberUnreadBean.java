package com.ralvodor.bean;

public class MemberUnreadBean {
	public boolean hasread;
	public String photo;
	public String nick;
	public String memberid;
	public String imid;
	public String mtype;
	public String unreadBean;

	public void setUnreadBean(String unreadBean) {
		this.unreadBean = unreadBean;
	}
}
