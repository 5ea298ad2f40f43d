package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class UpdateUserBean extends BaseBean {
	public String accesstoken;
}
