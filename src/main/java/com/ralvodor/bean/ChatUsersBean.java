package com.ralvodor.bean;

public class ChatUsersBean {
	public String data;
}
