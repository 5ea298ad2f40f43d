package com.ralvodor.pay.bean;

public class BasePayResult {
	public int errCode;
}
