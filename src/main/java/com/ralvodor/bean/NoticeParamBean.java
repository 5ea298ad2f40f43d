package com.ralvodor.bean;

import java.util.List;

public class NoticeParamBean {
	public List<Notice> mNotices;

	public static class Notice {
		public String classId;
		public String className;
		public String checkinId;
		public boolean selected;
	}
}
