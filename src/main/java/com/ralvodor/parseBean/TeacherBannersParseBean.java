package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.Iterator;

public class TeacherBannersParseBean extends BaseBean {
	public Banner banner;
	public int width;
	public int height;

	public static class BannerBean {
		public String url;
		public int width;
		public int height;
		public String cover;
		public int ad_id;
	}

	public static class Banner {
		public boolean empty;

		public boolean isEmpty() {
			return empty;
		}

		public Iterator<BannerBean> iterator() {
			// TODO
			return null;
		}
	}
}
