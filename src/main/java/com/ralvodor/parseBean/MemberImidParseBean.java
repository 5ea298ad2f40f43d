package com.ralvodor.parseBean;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.parseBean.base.BaseBean;

public class MemberImidParseBean extends BaseBean {
	public String memberid;
	public ChatUser userBean;
	public String photo;
	public String name;

	public ChatUser getUserBean() {
		return userBean;
	}
}
