/*
 * Holds one contact with invite, status, group and im fields beside those of ContactsBean. It can
 * be copied, sorted by groupid and given a localized group name. Sorting a list of these beans
 * places members of the same groupid together, and getGroupString turns that same id into a
 * display string.
 */
package com.ralvodor.bean;

import android.content.Context;

import com.ralvodor.teacher.R;
import com.ralvodor.util.ColorUtils;

import java.io.Serializable;

/**
 * 通讯录
 * 
 */
public class ContactsBeanV2 implements Serializable, Cloneable, Comparable<ContactsBeanV2> {

	private static final long serialVersionUID = 1L;
	public String openid;
	public String checkinid;
	public String nick;
	public String photo;
	public String mobile;
	public String roleid;
	public String role;
	public String invite;
	public String mtype;
	public String status;
	public String groupid;
	public String imid;

	@Override
	public String toString() {
		return "ContactsBeanV2 [openid=" + openid + ", checkinid=" + checkinid + ", nick=" + nick + ", photo=" + photo
				+ ", mobile=" + mobile + ", roleid=" + roleid + ", role=" + role + ", invite=" + invite + ", status="
				+ status + ", groupid=" + groupid + "]";
	}

	/**
	 * Same rule as ContactsBean: a null, blank or unparsable roleid yields 0.
	 */
	public int getRoleId() {
		if (roleid != null && !roleid.trim().equals("")) {
			try {
				return ColorUtils.parseInt(roleid);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	@Override
	public Object clone() {
		ContactsBeanV2 o = null;
		try {
			o = (ContactsBeanV2) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Only the ids "1" to "4" have names; any other value, null included, gives "". The
	 * literal-first equals calls never dereference groupid.
	 */
	public String getGroupString(Context context){
		if("1".equals(groupid))
			return context.getString(R.string.groupname_id1);
		else if("2".equals(groupid))
			return context.getString(R.string.groupname_id2);
		else if("3".equals(groupid))
			return context.getString(R.string.groupname_id3);
		else if("4".equals(groupid))
			return context.getString(R.string.groupname_id4);
		return "";
	}

	/**
	 * Compares groupid as strings, so "10" sorts before "2". A null argument, or one with a null
	 * groupid, sorts this bean first unless this bean's groupid is null too; null groupids sort last.
	 */
	@Override
	public int compareTo(ContactsBeanV2 another) {
		if(another!=null&&this.groupid==null)
			return another.groupid==null?0:1;
		if(another!=null&&another.groupid!=null)
			return this.groupid.compareTo(another.groupid);
		return -1;
	}
}
