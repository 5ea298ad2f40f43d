package com.ralvodor.bean;

public class KuaixinPublishBean implements java.io.Serializable {
	public String groupId;
	public String kid;
	public String kindergartenName;
	public String kuaixinImage;
	public String cover;
	public String coverPicSize;
	public int imageCount;
	public int videoCount;
	public String content;
	public String checkinIds;
	public String classIds;
	public String timelineId;
	public String sharePath;
	public String title;
	public String className;

	public static KuaixinPublishBean build(String kid, String checkinIds, String classIds, String kindergartenName, String className) {
		KuaixinPublishBean bean = new KuaixinPublishBean();
		bean.kid = kid;
		bean.checkinIds = checkinIds;
		bean.classIds = classIds;
		bean.kindergartenName = kindergartenName;
		bean.className = className;
		return bean;
	}
}
