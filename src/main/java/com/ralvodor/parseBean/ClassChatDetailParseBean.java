package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class ClassChatDetailParseBean extends BaseBean {
	public String uniqueId;
	public String checkin;
	public String timeline;
}
