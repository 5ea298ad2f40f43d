package com.ralvodor.event;

import com.ralvodor.parseBean.MemberInfoParseBean;

/**
 * A chat contact changed; carries the member info when known.
 */
public class ChatContactEvent {
	public MemberInfoParseBean memberInfo;

	public ChatContactEvent() {
	}

	public ChatContactEvent(MemberInfoParseBean memberInfo) {
		this.memberInfo = memberInfo;
	}

	public MemberInfoParseBean getMemberInfo() {
		return memberInfo;
	}
}
