package com.ralvodor.parseBean;

import java.util.List;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * The server's answer listing the user's kindergartens and, in each, the classes they are in.
 */
public class KindergartenParseBean extends BaseBean {
	public List<Kindergarten> kindergartens;
	public List<Kindergarten> unVKindergartens;
	public String kindergartenV;
	public int fromType;
	public String loadingImg;

	public static class Kindergarten implements java.io.Serializable {
		public int kindergartenid;
		public String kindergartenname;
		public String roleid;
		public int is_manager;
		public int checkinid;
		public String unique_id;
		public Integer cloudSchool;
		public int unread;
		public int keywordNum;
		public int audit;
		public List<Manager> managers;
		public List<Class_> classes;

		/** The user's check-in in this kindergarten's first class, or null when it has none. */
		public CheckinClassBean getCheckinClassBean() {
			if (classes == null || classes.isEmpty()) {
				return null;
			}
			return new CheckinClassBean(this, classes.get(0));
		}

		/** The kindergarten has the information monitoring (morning report) open (audit 1). */
		public boolean useNewInfo() {
			return audit == 1;
		}
	}

	public static class Class_ implements java.io.Serializable {
		public int roleid;
		public String classid;
		public String checkinid;
		public String classname;
		public String classphoto;
		public String photo;
		public String nick;
		public String unread;
		public String timelineid;
		public String memo;
		public String status;
		public String invite;
		public boolean graduate;

		public boolean isGraduate() {
			return graduate;
		}
	}

	public static class Manager implements java.io.Serializable {
		public String type;
		public int value;
		public String url;
	}

	/** Marks a cached list that came back without kindergartens. */
	public boolean isEmpty;
}
