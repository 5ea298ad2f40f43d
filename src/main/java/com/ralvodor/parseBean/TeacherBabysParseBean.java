package com.ralvodor.parseBean;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class TeacherBabysParseBean extends BaseBean implements Serializable {
	public List<Baby> babys;

	public static class Baby implements Serializable {
		public String name;
	}
}
