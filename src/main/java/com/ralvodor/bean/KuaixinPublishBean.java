package com.ralvodor.bean;

public class KuaixinPublishBean {
	public String groupId;
	public String kid;
	public String kindergartenName;
	public CharSequence kuaixinImage;
	public CharSequence cover;
	public String coverPicSize;
	public int imageCount;
	public int videoCount;
	public String content;
	public String checkinIds;
	public String classIds;
	public String timelineId;
	public String sharePath;
	public String title;

	public KuaixinPublishBean build(String arg0, String arg1, String arg2, String arg3, String arg4) {
		// TODO
		return null;
	}
}
