package com.ralvodor.sharelibrary.bean;

public class MyWalletInfoBean {

	public static class ProductBean {
		public String productIdentity;
		public int price;
	}
}
