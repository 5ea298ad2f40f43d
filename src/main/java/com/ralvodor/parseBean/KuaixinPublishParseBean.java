package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class KuaixinPublishParseBean extends BaseBean {
	public int delta;
}
