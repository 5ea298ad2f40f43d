package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class UserInfoParseBean extends BaseBean {

	public static class InfoBean {
	}
}
