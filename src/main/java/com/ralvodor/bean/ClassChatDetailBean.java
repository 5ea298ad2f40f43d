package com.ralvodor.bean;

import java.util.List;

public class ClassChatDetailBean {
	public String timelineid;
	public String unique_id;
	public String style;
	public String content;
	public String video_thum;
	public String video_url;
	public String video_size;
	public String video_length;
	public String video_status;
	public String status;
	public List<ClassDetailMessageReplyBean> reply;
	public String reply_count;
	public List<String> like;
	public String liked;
	public String top;
	public String checkinid;
	public String nick;
	public String classname;
	public String createdatetime;
	public String photo;
	public List<String> pics;
	public List<String> size;
	public List<String> vpics;
	public String classChatListBean;
	public String kindergartenid;
	public String classid;
	public String original_definition;
	public String viewcount;
	public String top_checkin_nick;
	public String title;
	public String fcontent;
	public String memberid;
	public String imid;
	public String mtype;
	public String links;
	public String ilinks;
	public String ititle;
	public String ficon;
	public String ftitle;
	public String firstPicture;
	public InsuranceBean insurance;
	public String roleid;
	public long top_time;

	public String getClassChatListBean() {
		return classChatListBean;
	}

	public String getFirstPicture() {
		return firstPicture;
	}

	public boolean hasPicture() {
		return pics != null && !pics.isEmpty();
	}

	public boolean hasVideo() {
		return video_url != null && video_url.length() > 0;
	}
}
