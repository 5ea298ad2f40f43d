/*
 * Holds a plain list of strings in data, on top of BaseBean's fields, with a toString that prints
 * that list.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class CalendarParseBean extends BaseBean
{

	public static volatile BLRalvoDorInject	$blinject;

	private static final long	serialVersionUID	= 5623423869164832851L;

	public ArrayList<String>	data;

	@Override
	public String toString()
	{
		// Formatting goes to $blinject when it is set and supports this key. Otherwise only the
		// list is shown, without the inherited errcode or errmsg.
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			return "CalendarParseBean [calendar=" + data + "]";
		}
	}

}
