package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class JsCommunityParseBean extends BaseBean {
	public Pics pics;
	public String share_url;
	public CharSequence share_title;
	public String share_content;
	public String share_id;
	public MyVideo video;

	public static class MyVideo {
		public String video_thum;
		public String video_status;
		public CharSequence video_length;
		public String video_url;
	}

	public static class Pics {
		public boolean empty;

		public boolean isEmpty() {
			return empty;
		}

		public String get(int arg0) {
			// TODO
			return null;
		}
	}
}
