package com.ralvodor.bean;

public class AttenceRemindBean {
	public String time;
	public String name;
	public boolean isPlaying;
}
