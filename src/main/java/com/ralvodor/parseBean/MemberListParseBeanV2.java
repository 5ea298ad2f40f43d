/*
 * Holds class members both as a flat members list and split into GroupMembers entries, each with a
 * groupid and its own members list, plus a count_review string.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberListParseBeanV2 extends BaseBean implements Serializable
{

	public static volatile BLRalvoDorInject				$blinject;

	private static final long							serialVersionUID	= 1L;

	public ArrayList<GroupMembers>		groups;

	public ArrayList<ContactsBeanV2>				members;

	public String count_review;

	@Override
	public String toString()
	{
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			// The local text shows only members and groups; count_review and the inherited errcode
			// and errmsg are left out.
			return "MenberListParseBean [members=" + members + ", groups=" + groups +  "]";
		}

	}

	/**
	 * Static nested class, so a GroupMembers instance does not hold an enclosing bean.
	 */
	public static class GroupMembers implements Serializable
	{

		public static volatile BLRalvoDorInject	$blinject;

		private static final long				serialVersionUID	= 1L;

		public String							groupid;

		public ArrayList<ContactsBeanV2>		members;
	}
}
