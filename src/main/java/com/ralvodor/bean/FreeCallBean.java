package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class FreeCallBean extends BaseBean {
	public String call_sid;
}
