package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.ArrayList;

public class FreeCallQueryBean extends BaseBean {
	public int remaining_time;
	public int total_time;
	public ArrayList<FreeCallContactBean> parents;
	public ArrayList<FreeCallContactBean> teachers;
	public String tel;
}
