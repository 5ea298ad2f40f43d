/*
 * Serializable holder for a list of CalendarDetailBean entries. It extends no BaseBean, so it
 * carries no errcode or errmsg.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CalendarDetailBean;
import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarDetailParseBean implements Serializable {

    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

	public ArrayList<CalendarDetailBean> calendar;

}
