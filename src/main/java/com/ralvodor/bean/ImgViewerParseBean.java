package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class ImgViewerParseBean extends BaseBean {
	public String imgList;
	public int position;
}
