package com.ralvodor.bean;

public class PublicMsgBean {
	public String url;
	public String type;
	public Data data;

	public static class NtBean {
		public String head_text;
		public String tail_text;
		public String url;
		public int sender;
		public int notify_id;
		public NtBean.Data data;

		public static class Data {
			public String content;
			public String keywords;
		}
	}

	public static class Data {
		public Integer cid;
		public int type;
		public String name;
		public String photo;
		public String text;
		public long createdatetime;
		public Data.Dp dp;
		public Data.Mb mb;
		public NtBean nt;

		public static class Dp {
			public String data;
		}

		public static class Mb {
			public String head_image;
			public String head_text;
			public String url;
			public String tail_text;
			public Data.Mb.MbData data;
			public Data.Mb.Head_card head_card;

			public static class MbData {
				public String content;
				public String keywords;
			}

			public static class Head_card {
				public String image;
				public String text1;
				public String text2;
			}
		}
	}
}
