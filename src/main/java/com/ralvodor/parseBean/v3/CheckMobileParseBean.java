package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BaseBean;

public class CheckMobileParseBean extends BaseBean {
	public int used;
	public String rmobile;
}
