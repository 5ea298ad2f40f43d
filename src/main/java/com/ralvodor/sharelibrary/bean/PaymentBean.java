package com.ralvodor.sharelibrary.bean;

public class PaymentBean {
	public int payCode;
}
