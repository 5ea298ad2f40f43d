package com.ralvodor.other.ad;

import com.ralvodor.parseBean.base.BaseBean;

public class DspConfigBean extends BaseBean {
	public int hasAdFeedBanner;
	public int hasAdFeedList;
	public int hasAdTeachChildBanner;
	public int hasAdTeachChildList;
	public int hasAdMyPageBanner;
	public int hasAdStartUp;
	public int hasAdArticleSmallPhoto;
	public int hasAdArticleBigPhoto;
	public long maxLoadStartAdMillis;
	public long showStartAdMillis;
}
