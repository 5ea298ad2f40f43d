package com.ralvodor.activity.webview;

public class WebviewTitleEvent {
	public int type;
	public String title;
}
