package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class EcardGetinfoParseBean extends BaseBean {
	public String unique_id;
	public String name;
}
