package com.ralvodor.bean;

public class KuaixinPublishBean {
	public String groupId;
	public String kid;
	public String kindergartenName;
	public String kuaixinImage;
	public String cover;
	public String coverPicSize;
	public String imageCount;
	public String videoCount;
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
