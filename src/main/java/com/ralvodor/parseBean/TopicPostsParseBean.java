package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TopicPostsParseBean extends BaseBean {
	public Data data;

	public static class Data {
		public String posts;
	}
}
