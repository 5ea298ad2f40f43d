package com.ralvodor.bean;

public class MpMbBean {

	public static class HeadCard {
		public String image;
		public String text1;
		public String text2;
	}
}
