package com.ralvodor.sharelibrary.bean.kidclass;

import java.util.List;

public class ClassParentsBean {
	public List<ParentsBean> parents;

	public static class ParentsBean {
		public String memberid;
		public String imid;
		public String nick;
		public String photo;
	}
}
