package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class PublishSuccessParseBean extends BaseBean {
	public int delta;
	public String uniqueId;
}
