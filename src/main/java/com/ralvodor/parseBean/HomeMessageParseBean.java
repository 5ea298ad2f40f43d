/*
 * Holds a list of HomeMessageBean notices with BaseBean's response fields. It has no logic, and
 * the list stays null until assigned.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.HomeMessageBean;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 消息序列
 * 
 */
public class HomeMessageParseBean extends BaseBean
{
	public static volatile BLRalvoDorInject	$blinject;
	public List<HomeMessageBean>	notice;	// 消息列表
}
