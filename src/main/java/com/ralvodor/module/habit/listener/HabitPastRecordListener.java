package com.ralvodor.module.habit.listener;

import com.ralvodor.bean.HabitHistoryReportBean;

/**
 * The screen that shows a habit's past records: it holds the check-in and template the records
 * belong to and hears when a page of them has loaded.
 */
public abstract class HabitPastRecordListener {

	public String checkinId;
	public String templateId;

	public abstract void onLoaded(HabitHistoryReportBean bean);

	public abstract void onLoadFailed();
}
