package com.ralvodor.other.ad;

import com.ralvodor.parseBean.base.BaseBean;

public class PopAdParseBean extends BaseBean {
	public String adImg;
	public String adUrl;
	public String adId;
	public long dailyTimes;
}
