package com.ralvodor.bean;

public class VoiceBroadcastSettingBean {
	public int respCode;
	public String msg;
}
