package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TopicPostsParseBean extends BaseBean {
	public String data;
}
