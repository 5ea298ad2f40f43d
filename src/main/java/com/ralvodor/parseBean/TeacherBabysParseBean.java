package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class TeacherBabysParseBean extends BaseBean {
	public List<Baby> babys;

	public static class Baby {
		public String name;
	}
}
