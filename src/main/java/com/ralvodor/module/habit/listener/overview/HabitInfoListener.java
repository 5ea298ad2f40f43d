package com.ralvodor.module.habit.listener.overview;

import com.ralvodor.bean.GoodHaabitCenterBean;

/** The habit centre data arrived, or could not be loaded. */
public interface HabitInfoListener {
	void onLoaded(GoodHaabitCenterBean bean);

	void onLoadFailed();
}
