package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class FriendListBean extends BaseBean {
	public List<FriendBean> data;
}
