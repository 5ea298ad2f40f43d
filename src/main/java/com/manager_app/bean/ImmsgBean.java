package com.manager_app.bean;

public class ImmsgBean {

	public static class ImgSize {
	}
}
