package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class VersionBean extends BaseBean {
	public String content;
	public String title;
	public String force;
	public String latest;
	public String url;
	public String toast;

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}
}
