package com.ralvodor.other.ad;

/** The ad configuration: which ad places are on (1) and the timing of the start-up ad. */
public class DspConfigBean {

	public int errcode = -1;
	public String errmsg;
	public int hasAdStartUp;
	public int hasAdFeedBanner;
	public int hasAdFeedList;
	public int hasAdTeachChildBanner;
	public int hasAdTeachChildList;
	public int hasAdMyPageBanner;
	public int hasAdArticleSmallPhoto;
	public int hasAdArticleBigPhoto;
	/** How long the start-up ad may take to load, in milliseconds. */
	public long maxLoadStartAdMillis = 3000;
	/** How long the start-up ad is shown, in milliseconds. */
	public long showStartAdMillis = 3000;

	public boolean isSuccess() {
		return errcode == 0;
	}
}
