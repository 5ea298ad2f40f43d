package com.ralvodor.parseBean;

import com.ralvodor.bean.AddTeacherBean;
import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class AddTeacherParseBean extends BaseBean {
	public List<AddTeacherBean> members;
	public List<GroupMembers> groups;

	public static class GroupMembers {
		public List<AddTeacherBean> members;
		public String groupid;
	}
}
