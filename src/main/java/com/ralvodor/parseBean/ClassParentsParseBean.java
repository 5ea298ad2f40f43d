package com.ralvodor.parseBean;

import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class ClassParentsParseBean extends BaseBean {
	public List<String> parents;

	public static class ParentsBean {

		public ContactsBeanV2 toContactsBeanV2() {
			// TODO
			return null;
		}
	}
}
