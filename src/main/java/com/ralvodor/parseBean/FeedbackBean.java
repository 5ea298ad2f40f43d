/*
 * Adds no fields beyond BaseBean's and declares a fixed serialVersionUID, so it carries only the
 * inherited response fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * 意见反馈
 * 
 */
public class FeedbackBean extends BaseBean
{

	public static volatile BLRalvoDorInject $blinject;

	private static final long serialVersionUID = 7033468779464773336L;
}
