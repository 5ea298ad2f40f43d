package com.ralvodor.bean;

public class WebsiteItem {
	public int position;
}
