package com.ralvodor.module.integral.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class TaskBean extends BaseBean {
	public String delta;

	public String getDelta() {
		return delta;
	}
}
