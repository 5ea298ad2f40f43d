package com.ralvodor.module.habit.listener;

import com.ralvodor.bean.HabitHistoryReportDetailBean;

/** A habit record's details arrived; onLoadFailed: the answer was an error; onLoadError: the request failed. */
public interface HabitRecordDetailListener {
	void onLoaded(HabitHistoryReportDetailBean bean);

	void onLoadFailed();

	/** The request itself failed (network or server error). */
	void onLoadError();
}
