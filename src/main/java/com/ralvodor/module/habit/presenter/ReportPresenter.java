package com.ralvodor.module.habit.presenter;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.module.habit.listener.overview.WeeklyStatListener;
import com.ralvodor.module.habit.model.WeeklyStatModel;
import com.ralvodor.module.habit.view.WeeklyReportView;

/**
 * 每周统计: loads a kindergarten's weekly habit statistics page by page and hands them to the screen.
 */
public class ReportPresenter implements WeeklyStatListener {

	private final WeeklyReportView view;
	private final WeeklyStatModel model;

	public ReportPresenter(WeeklyReportView view) {
		this.view = view;
		this.model = new WeeklyStatModel(this);
	}

	public void loadReport(boolean loading, String kindergartenId, int page) {
		model.loadWeeklyStat(loading, kindergartenId, page);
	}

	@Override
	public void onLoaded(WeeklyReportBean bean) {
		view.stopLoadingView();
		if (bean == null) {
			view.setReTryView();
			return;
		}
		view.showWeeklyReportList(bean.list);
	}

	@Override
	public void onLoadFailed() {
		view.stopLoadingView();
		view.setReTryView();
	}
}
