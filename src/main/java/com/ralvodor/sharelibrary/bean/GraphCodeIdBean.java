package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class GraphCodeIdBean extends BaseBean {
	public String extData;
}
