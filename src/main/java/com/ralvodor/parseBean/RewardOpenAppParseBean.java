package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class RewardOpenAppParseBean extends BaseBean {
	public String delta;
}
