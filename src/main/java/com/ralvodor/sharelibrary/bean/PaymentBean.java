package com.ralvodor.sharelibrary.bean;

public class PaymentBean {
	public int payCode;
	public String name;

	/** The payment sheet (ListDialog) shows each payment by its name. */
	@Override
	public String toString() {
		return name;
	}
}
