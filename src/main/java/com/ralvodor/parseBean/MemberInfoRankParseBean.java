package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class MemberInfoRankParseBean extends BaseBean {
	public int kindergartenid;
}
