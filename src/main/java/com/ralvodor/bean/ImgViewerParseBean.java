package com.ralvodor.bean;

import java.util.ArrayList;

import com.ralvodor.parseBean.base.BaseBean;

public class ImgViewerParseBean extends BaseBean {
	public ArrayList<String> imgList;
	public int position;
}
