package com.ralvodor.bean;

import java.util.ArrayList;

public class MpQrBean {
	public String head_image;
	public String head_text;
	public MpMbBean.HeadCard head_card;
	public QrData data;

	public static class QrData {
		public String etype;
		public String eid;
		public String content;
		public ArrayList<String[]> events;
	}
}
