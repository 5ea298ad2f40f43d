package com.ralvodor.sharelibrary.viewbean.selectgroupmember;

public class SelectGroupMemberViewBean implements java.io.Serializable {
	public String id;
	public String imid;
	public String nick;
	public String photo;
	public boolean checked;
}
