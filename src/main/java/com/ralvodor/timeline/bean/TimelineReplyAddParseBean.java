package com.ralvodor.timeline.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class TimelineReplyAddParseBean extends BaseBean {
	public String replyid;
	public String sourceid;
	public String sourcetype;
	public String nick;
	public String status;
}
