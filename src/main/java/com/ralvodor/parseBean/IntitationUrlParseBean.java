package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class IntitationUrlParseBean extends BaseBean {
	public String invitationUrl;
}
