package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class LikeBean extends BaseBean {
	public int delta;
}
