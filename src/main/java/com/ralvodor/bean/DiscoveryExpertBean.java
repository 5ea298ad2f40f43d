package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class DiscoveryExpertBean extends BaseBean {
	public ExpertOnLiveBean expert_post;
	public List<ExpertBean> experts;

	public static class ExpertBean {
		public int id;
		public String name;
		public String photo;
		public String title;
	}

	public static class ExpertOnLiveBean {
		public ExpertOnLiveBean.Expert expert;
		public String title;
		public String url;

		public static class Expert {
			public int id;
			public String photo;
			public String name;
			public String title;
		}
	}
}
