package com.ralvodor.module.discovery.model;

import com.ralvodor.bean.ExpertPersonalHomeBean;

/** An expert's page data arrived (success) or not. */
public interface ExpertDetailListener {
	void onExpertDetailLoaded(boolean success, ExpertPersonalHomeBean bean);
}
