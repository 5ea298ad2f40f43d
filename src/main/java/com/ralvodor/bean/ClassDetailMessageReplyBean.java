package com.ralvodor.bean;

import java.io.Serializable;

public class ClassDetailMessageReplyBean implements Serializable {
	public String checkinid;
	public String content;
	public String memberid;
	public String mobile;
	public String nick;
	public String replyid;
	public String status;
	public String vpic;
	public ClassDetailMessageQuoteBean quote;
	public String imid;
	public String mtype;
	public String photo;
	public boolean hidden;

	public boolean isHidden() {
		return hidden || "3".equals(status);
	}
}
