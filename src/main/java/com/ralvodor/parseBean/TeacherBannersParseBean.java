package com.ralvodor.parseBean;

import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class TeacherBannersParseBean extends BaseBean {
	public List<BannerBean> banner;
	public int width;
	public int height;

	public static class BannerBean {
		public String url;
		public int width;
		public int height;
		public String cover;
		public int ad_id;
	}
}
