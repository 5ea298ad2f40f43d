package com.ralvodor.bean;

import java.util.List;

public class ExpertPersonalHomeBean {

	public static class Article {
		public List<String> thumbnail;
		public String title;
		public String nick;
		public String pv;
		public String reply_data_count;
		public String photo;
		public String plate_id;
		public String post_id;
	}

	/** The expert's articles on this page. */
	public List<Article> articles;
}
