package com.ralvodor.event;

import com.ralvodor.parseBean.MemberInfoParseBean;

public class ChatContactEvent {
	public MemberInfoParseBean memberInfo;

	public ChatContactEvent() {
	}

	public ChatContactEvent(MemberInfoParseBean arg0) {
	}

	public MemberInfoParseBean getMemberInfo() {
		return memberInfo;
	}
}
