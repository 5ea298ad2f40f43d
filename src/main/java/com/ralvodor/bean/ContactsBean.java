/*
 * Holds one address-book contact as public fields and turns its text role id into a number.
 */
package com.ralvodor.bean;

import com.ralvodor.util.ColorUtils;

import java.io.Serializable;

/**
 * 通讯录
 * 
 */
public class ContactsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String checkinid;
	public String nick;
	public String photo;
	public String mobile;
	public String roleid;
	public String role;

	
	@Override
	public String toString() {
		return "Members [checkinid=" + checkinid + ", nick=" + nick + ", photo=" + photo + ", mobile=" + mobile
				+ ", roleid=" + roleid + ", role=" + role + "]";
	}
	
	/**
	 * A null or blank roleid gives 0, and so does any exception from ColorUtils.parseInt; for
	 * example, " " gives 0 without the parser being called.
	 */
	public int getRoleId(){
		if(roleid!=null&&!roleid.trim().equals("")){
			try {
				return ColorUtils.parseInt(roleid);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
}
