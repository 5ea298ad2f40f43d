package com.ralvodor.bean;

import java.io.Serializable;

public class FreeCallContactBean implements Serializable {
	public String name;
	public String mobile;
	public int memberid;
	public boolean showTag;
	public boolean showDivider;
	public boolean isParent;
	public String photo;
	public String last_call;
}
