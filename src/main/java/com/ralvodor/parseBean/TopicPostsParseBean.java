package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class TopicPostsParseBean extends BaseBean {
	public Data data;

	public static class Data {
		public List<ClassChatListBean> posts;
	}
}
