package com.ralvodor.module.habit.listener.overview;

import com.ralvodor.bean.WeeklyReportBean;

/** The class's weekly habit statistics arrived, or could not be loaded. */
public interface WeeklyStatListener {
	void onLoaded(WeeklyReportBean bean);

	void onLoadFailed();
}
