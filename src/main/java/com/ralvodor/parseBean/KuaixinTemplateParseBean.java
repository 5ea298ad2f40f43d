package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class KuaixinTemplateParseBean extends BaseBean {
	public String templates;
	public String stages;

	public static class StagesBean {
		public String icon;
	}

	public static class TemplatesBean {
	}
}
