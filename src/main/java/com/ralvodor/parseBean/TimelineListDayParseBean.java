package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TimelineListDayParseBean extends BaseBean {
	public String data;
}
