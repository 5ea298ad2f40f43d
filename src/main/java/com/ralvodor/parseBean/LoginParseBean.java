package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class LoginParseBean extends BaseBean {
	public String accesstoken;
	public String openid;
	public String email;
	public String mobile;
	public String photo;
	public String name;
	public String imid;
	public String impwd;
	public String title;
	public String city;
	public String province;
	public String cname;
	public String cpwd;
	public int checkinCount;
	public String superLeagueId;
	public String superTvUrl;
}
