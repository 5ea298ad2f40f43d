package com.ralvodor.other.ad;

import com.ralvodor.other.beiye.BeiyeAdBean;

import java.io.Serializable;

/** The ads the ad server gives for a place: the partner network's ads and where they start in a list. */
public class DspDataBean implements Serializable {

	public BeiyeAdBean bayescom;
	/** Position in the list where the partner ads are put. */
	public int adStartFrame;

	/** The link of the first ad ("" when there is none). */
	public String getAdUrl() {
		if (bayescom == null || bayescom.imp == null || bayescom.imp.isEmpty() || bayescom.imp.get(0) == null) {
			return "";
		}
		String link = bayescom.imp.get(0).link;
		return link == null ? "" : link;
	}
}
