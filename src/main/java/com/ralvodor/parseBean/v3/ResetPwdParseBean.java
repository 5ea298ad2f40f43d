package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BaseBean;

public class ResetPwdParseBean extends BaseBean {
	public String accesstoken;
	public String openid;
	public String mobile;
}
