package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class TeacherGltListParseBean extends BaseBean {
	public List<GltListBean> glt_list;

	public List<GltListBean> getGlt_list() {
		return glt_list;
	}

	public static class GltListBean {
		public String imid;
		public String name;
		public String photo;
		public String id;

		public String getImid() {
			return imid;
		}

		public String getName() {
			return name;
		}

		public String getPhoto() {
			return photo;
		}

		public String getId() {
			return id;
		}
	}
}
