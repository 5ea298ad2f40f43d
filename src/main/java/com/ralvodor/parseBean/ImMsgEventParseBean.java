package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class ImMsgEventParseBean extends BaseBean {
	public String msg;
	public String msgid;
}
