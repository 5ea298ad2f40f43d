package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import java.util.List;

public class TimelineFeedParseBean extends BaseBean {
	public List<ClassChatListBean> main;
	public int coding;
	public int isDisplay;
	public String programmeListPageUrl;
	public String appointmentPageUrl;
	public LiveProgrammeBean programme;
	public CheckinClassBean checkin;
	public List<ClassChatListBean> top;
	public int moretop;
	public int count_review;

	public static class MainItem {
		public String createdatetime;
	}

	public String card;
}
