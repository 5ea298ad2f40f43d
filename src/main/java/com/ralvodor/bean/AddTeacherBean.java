package com.ralvodor.bean;

import android.content.Context;
import java.util.List;

public class AddTeacherBean {
	public List<M_53> classes;
	public CharSequence groupid;
	public String set_classnames;
	public String nick;
	public String photo;
	public String mobile;
	public String memberid;
	public String imid;
	public String set_classids;
	public String unset_classids;
	public CharSequence identity;
	public String mtype;

	public String getGroupString(Context arg0) {
		// TODO
		return null;
	}

	public static class M_53 {
	}
}
