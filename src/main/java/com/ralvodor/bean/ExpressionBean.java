package com.ralvodor.bean;

public class ExpressionBean {
	/** The expressions of one page, each as the text it types. */
	public java.util.List<String> items;
}
