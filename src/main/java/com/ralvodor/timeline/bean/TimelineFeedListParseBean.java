package com.ralvodor.timeline.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class TimelineFeedListParseBean extends BaseBean {
	public List<String> top;

	public String updateItemLocal(List<TimelineBean> arg0, int arg1) {
		// TODO
		return null;
	}
}
