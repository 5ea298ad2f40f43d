package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class SignupParseBean extends BaseBean {
	public String imid;
	public String impwd;
	public String accesstoken;
	public String openid;
	public String email;
	public String mobile;
}
