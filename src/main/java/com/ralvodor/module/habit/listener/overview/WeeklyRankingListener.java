package com.ralvodor.module.habit.listener.overview;

import com.ralvodor.bean.WeeklyRankingBean;

/** The weekly habit ranking arrived, or could not be loaded. */
public interface WeeklyRankingListener {
	void onLoaded(WeeklyRankingBean bean);

	void onLoadFailed();
}
