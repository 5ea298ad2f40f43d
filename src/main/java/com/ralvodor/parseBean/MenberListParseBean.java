/*
 * Holds a list of ContactsBean members alongside BaseBean's response fields, with a toString that
 * shows the list, errcode and errmsg.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ContactsBean;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MenberListParseBean extends BaseBean implements Serializable
{

	public static volatile BLRalvoDorInject	$blinject;

	private static final long			serialVersionUID	= 1L;

	/**
	 * Starts as an empty list rather than null, so reading it before anything is assigned gives
	 * size 0. Any later assignment replaces this list.
	 */
	public ArrayList<ContactsBean>		members				= new ArrayList<ContactsBean>();

	@Override
	public String toString()
	{
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			return "MenberListParseBean [members=" + members + ", errcode=" + errcode + ", errmsg=" + errmsg + "]";
		}

	}

}
