package com.ralvodor.other.ad;

import com.ralvodor.parseBean.base.BaseBean;

public class DspConfigBean extends BaseBean {
	public String hasAdFeedBanner;
	public String hasAdFeedList;
	public String hasAdTeachChildBanner;
	public String hasAdTeachChildList;
	public String hasAdMyPageBanner;
	public String hasAdStartUp;
	public String hasAdArticleSmallPhoto;
	public String hasAdArticleBigPhoto;
	public long maxLoadStartAdMillis;
	public long showStartAdMillis;
}
