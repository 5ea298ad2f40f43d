package com.ralvodor.event;

import com.ralvodor.parseBean.InsuranceParseBean;

/**
 * An insurance item was picked.
 */
public class SelectEvent {
	public InsuranceParseBean.DataBean selected;

	public SelectEvent(InsuranceParseBean.DataBean selected) {
		this.selected = selected;
	}
}
