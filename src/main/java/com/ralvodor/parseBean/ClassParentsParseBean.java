package com.ralvodor.parseBean;

import java.util.List;

import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * The server's answer listing the parents in a class.
 */
public class ClassParentsParseBean extends BaseBean {
	public List<ParentsBean> parents;

	public static class ParentsBean {
		public String openid;
		public String checkinid;
		public String nick;
		public String photo;
		public String mobile;
		public String roleid;
		public String role;
		public String invite;
		public String mtype;
		public String status;
		public String groupid;
		public String imid;

		public ContactsBeanV2 toContactsBeanV2() {
			ContactsBeanV2 contact = new ContactsBeanV2();
			contact.openid = openid;
			contact.checkinid = checkinid;
			contact.nick = nick;
			contact.photo = photo;
			contact.mobile = mobile;
			contact.roleid = roleid;
			contact.role = role;
			contact.invite = invite;
			contact.mtype = mtype;
			contact.status = status;
			contact.groupid = groupid;
			contact.imid = imid;
			return contact;
		}
	}
}
