package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class UpdateInfoBean extends BaseBean {
	public String photo;
}
