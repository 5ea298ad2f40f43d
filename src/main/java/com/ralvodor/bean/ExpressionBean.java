package com.ralvodor.bean;

import java.util.List;

public class ExpressionBean {
	/** The expression names shown on one page of the expression panel. */
	public List<String> items;
}
