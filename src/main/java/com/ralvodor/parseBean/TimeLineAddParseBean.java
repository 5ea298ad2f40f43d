package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TimeLineAddParseBean extends BaseBean {
	public int delta;
	public String replyid;
	public String nick;
}
