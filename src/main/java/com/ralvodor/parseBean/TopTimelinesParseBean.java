package com.ralvodor.parseBean;

import java.util.List;

import com.ralvodor.bean.ClassChatItemDataBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TopTimelinesParseBean extends BaseBean {
	public List<ClassChatItemDataBean> top;
}
