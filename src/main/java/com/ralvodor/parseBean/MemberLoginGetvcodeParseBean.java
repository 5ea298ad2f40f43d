/*
 * Holds two strings, minsecs and rmobile, alongside BaseBean's response fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class MemberLoginGetvcodeParseBean extends BaseBean implements Serializable
{

	public static volatile BLRalvoDorInject	$blinject;

	private static final long	serialVersionUID	= 1L;

	public String	minsecs;

	public String	rmobile;

	@Override
	public String toString()
	{
		// Routed to $blinject when it supports this key. Otherwise the text includes errcode and
		// errmsg, and any unset field prints as null.
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			return "MemberLoginGetvcodeParseBean [errcode=" + errcode + ", errmsg=" + errmsg + ", minsecs=" + minsecs
					+ ", rmobile=" + rmobile + "]";
		}
	}

}
