package com.ralvodor.bean;

public class LogVideoInfo {
	public String videoUrl;
	public String videoResult;
	public String videoJobj;
	public String videoClient;
}
