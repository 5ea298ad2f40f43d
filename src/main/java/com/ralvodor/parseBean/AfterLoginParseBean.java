package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class AfterLoginParseBean extends BaseBean {
	public String imid;
	public String impwd;
}
