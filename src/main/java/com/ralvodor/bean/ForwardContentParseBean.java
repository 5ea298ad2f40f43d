package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class ForwardContentParseBean extends BaseBean {
	public CharSequence id;
	public CharSequence content;
}
