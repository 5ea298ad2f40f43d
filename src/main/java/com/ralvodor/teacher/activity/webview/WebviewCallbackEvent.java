package com.ralvodor.teacher.activity.webview;

public class WebviewCallbackEvent {
	public int code;
	public String title;
}
