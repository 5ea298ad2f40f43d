package com.ralvodor.module.habit.listener.overview;

import com.ralvodor.bean.ClassWeeklyReportBean;

/** The class weekly report arrived, or could not be loaded. */
public interface ClassWeeklyReportListener {
	void onLoaded(ClassWeeklyReportBean bean);

	void onLoadFailed();
}
