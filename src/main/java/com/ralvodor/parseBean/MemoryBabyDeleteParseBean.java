package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class MemoryBabyDeleteParseBean extends BaseBean {
	public String id;
}
