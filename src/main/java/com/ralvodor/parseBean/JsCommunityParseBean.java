package com.ralvodor.parseBean;

import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class JsCommunityParseBean extends BaseBean {
	public List<String> pics;
	public String share_url;
	public String share_title;
	public String share_content;
	public String share_id;
	public MyVideo video;

	public static class MyVideo {
		public String video_thum;
		public String video_status;
		public String video_length;
		public String video_url;
	}
}
