package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class ClassTypeParseBean extends BaseBean {
	public TimelineListV2ParseBean v2Bean;

	public TimelineListV2ParseBean getV2Bean() {
		return v2Bean;
	}
}
