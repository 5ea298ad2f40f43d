package com.ralvodor.module.integral.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class SignInBean extends BaseBean {
	public String delta;
}
