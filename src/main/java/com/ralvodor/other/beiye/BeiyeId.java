package com.ralvodor.other.beiye;

/** The partner ad network's slot ids of the app. */
public class BeiyeId {
	/** Start-up (splash) ad. */
	public static final String startUpAdId = "startup";
	/** Banner of the parenting articles page. */
	public static final String teachChildBannerAdId = "teach_child_banner";
}
