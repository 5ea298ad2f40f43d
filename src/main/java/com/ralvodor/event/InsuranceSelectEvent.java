package com.ralvodor.event;

import com.ralvodor.parseBean.InsuranceParseBean;

/**
 * An insurance item was picked for the post being written.
 */
public class InsuranceSelectEvent {
	public InsuranceParseBean.DataBean insurance;
	public InsuranceParseBean.DataBean data;
}
