package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class FreeCallHistoryBean extends BaseBean {
	public int total;
	public List<FreeCallContactBean> records;
}
