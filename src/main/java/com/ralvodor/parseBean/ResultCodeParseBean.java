package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class ResultCodeParseBean extends BaseBean {

	public boolean success() {
		return isSuccess();
	}
}
