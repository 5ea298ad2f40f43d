package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class GraphCodeIdBean extends BaseBean {
	public ExtData extData;

	public static class ExtData {
		public String captchaId;
		public String captchaURL;
	}
}
