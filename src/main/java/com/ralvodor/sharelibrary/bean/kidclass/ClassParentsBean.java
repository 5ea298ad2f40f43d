package com.ralvodor.sharelibrary.bean.kidclass;

public class ClassParentsBean {
	public String parents;

	public static class ParentsBean {
	}
}
