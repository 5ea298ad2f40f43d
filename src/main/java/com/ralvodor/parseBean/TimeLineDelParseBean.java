package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TimeLineDelParseBean extends BaseBean {
	public String status;
}
