package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TeacherUserAddParseBean extends BaseBean {
	public int type;
}
