package com.ralvodor.bean;

public class BabyParentBean {

	public static class InfoBean {
	}
}
