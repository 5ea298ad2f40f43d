package com.ralvodor.bean;

import java.io.Serializable;

import android.content.Context;
import java.util.ArrayList;

import com.ralvodor.teacher.R;

public class AddTeacherBean implements Serializable {
	public ArrayList<String> classes;
	public String groupid;
	public String set_classnames;
	public String nick;
	public String photo;
	public String mobile;
	public String memberid;
	public String imid;
	public String set_classids;
	public String unset_classids;
	public String identity;
	public String mtype;

	public String getGroupString(Context context) {
		if ("1".equals(groupid))
			return context.getString(R.string.groupname_id1);
		else if ("2".equals(groupid))
			return context.getString(R.string.groupname_id2);
		else if ("3".equals(groupid))
			return context.getString(R.string.groupname_id3);
		else if ("4".equals(groupid))
			return context.getString(R.string.groupname_id4);
		return "";
	}
}
