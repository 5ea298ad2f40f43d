package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TopTimelinesParseBean extends BaseBean {
	public String top;
}
