package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class LoadPatchParseBean extends BaseBean {
	public String patch;
	public int sort;
}
