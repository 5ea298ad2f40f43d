package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.parseBean.base.BaseBean;

public class ClassChatDetailParseBean extends BaseBean {
	public String uniqueId;
	public CheckinClassBean checkin;
	public ClassChatDetailBean timeline;
}
