package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class KuaixinTemplateParseBean extends BaseBean {
	public List<TemplatesBean> templates;
	public List<StagesBean> stages;

	public static class StagesBean {
		public String icon;
	}

	public static class TemplatesBean {
	}
}
