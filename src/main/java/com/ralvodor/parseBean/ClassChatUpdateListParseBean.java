/*
 * Carries the same two lists as ClassChatListParseBean, timeline and calendar, as a separate type.
 * It has no methods and does not extend BaseBean.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CalendarBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassChatUpdateListParseBean implements Serializable
{

	public static volatile BLRalvoDorInject			$blinject;

	private static final long						serialVersionUID	= 1L;

	public ArrayList<ClassChatListBean>				timeline;

	public ArrayList<CalendarBean.CalendarEvents>	calendar;

}
