package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class ModifyinfoBean extends BaseBean {
	public String accesstoken;
	public String openid;
	public String photo;
}
