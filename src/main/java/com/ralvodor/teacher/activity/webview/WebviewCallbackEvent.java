package com.ralvodor.teacher.activity.webview;

public class WebviewCallbackEvent {
	public String code;
	public String title;
}
