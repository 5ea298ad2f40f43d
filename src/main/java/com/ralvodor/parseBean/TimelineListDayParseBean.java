package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatListBean;
import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class TimelineListDayParseBean extends BaseBean {
	public List<ClassChatListBean> data;
}
