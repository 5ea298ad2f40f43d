package com.ralvodor.bean;

import java.util.List;

public class ChatUsersBean {
	public List<ChatUser> data;
}
