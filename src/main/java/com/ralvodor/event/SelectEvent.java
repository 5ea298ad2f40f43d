package com.ralvodor.event;

import com.ralvodor.parseBean.InsuranceParseBean;

/**
 * An insurance item was picked (in the insurance list): the post being written takes it.
 */
public class SelectEvent extends InsuranceSelectEvent {
	public InsuranceParseBean.DataBean selected;

	public SelectEvent(InsuranceParseBean.DataBean selected) {
		this.selected = selected;
		this.insurance = selected;
	}
}
