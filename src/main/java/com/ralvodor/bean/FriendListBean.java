package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class FriendListBean extends BaseBean {
	public String data;
}
