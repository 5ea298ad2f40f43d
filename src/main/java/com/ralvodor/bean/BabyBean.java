package com.ralvodor.bean;

public class BabyBean {
	public String info;

	public static class InfoBean {
	}
}
