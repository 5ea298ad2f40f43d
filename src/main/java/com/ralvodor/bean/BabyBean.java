package com.ralvodor.bean;

import java.util.List;

public class BabyBean extends com.ralvodor.parseBean.base.BaseBean {
	public List<InfoBean> info;

	public static class InfoBean {
		public String photo;
		public String nick;
		public String pcount;
		public String babyid;
		public java.util.ArrayList<BabyParentBean.InfoBean> parents;
	}
}
