package com.ralvodor.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeParamBean {
	public List<Notice> mNotices;

	public static class Notice implements Serializable {
		public String classId;
		public String className;
		public String checkinId;
		public boolean selected;
	}
}
