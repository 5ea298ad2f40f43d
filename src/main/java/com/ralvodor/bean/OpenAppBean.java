package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class OpenAppBean extends BaseBean {
	public int delta;
}
