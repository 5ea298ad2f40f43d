package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class ForwardContentParseBean extends BaseBean {
	public String id;
	public String content;
}
