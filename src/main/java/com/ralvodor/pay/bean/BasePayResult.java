package com.ralvodor.pay.bean;

public class BasePayResult {
	public String errCode;
}
