package com.ralvodor.bean;

public class MpQrBtnBean {
	public String msgId;
	public String myMsg;

	public String getMsgId() {
		return msgId;
	}

	public String getMyMsg() {
		return myMsg;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMyMsg(String myMsg) {
		this.myMsg = myMsg;
	}
}
