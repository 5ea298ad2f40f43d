package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BaseBean;

public class InformationMonitoringKeywordsInfoParseBean extends BaseBean {
	public String security;
	public String health;
	public String fare;
	public String manage;
	public String other;
}
