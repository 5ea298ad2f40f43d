package com.ralvodor.module.habit.activity;

import android.view.View;
import android.widget.AbsListView;
import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.module.habit.adapter.ClassWeeklyReportAdapter;
import com.ralvodor.module.habit.listener.overview.ClassWeeklyReportListener;
import com.ralvodor.module.habit.model.ClassWeeklyReportModel;
import com.ralvodor.module.habit.view.ClassWeeklyReportView;
import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级周报: a class's weekly habit reports, newest first, a page more each time the list reaches
 * its end.
 */
public class ClassWeeklyReportActivity extends HabitListCommonActivity implements ClassWeeklyReportView, ClassWeeklyReportListener {

	private String checkinId;
	private int page = 1;
	private boolean loading;
	private boolean hasMore = true;
	private ClassWeeklyReportModel model;
	private ClassWeeklyReportAdapter adapter;
	private final List<ClassWeeklyReportBean.ClassWeeklyReport> reports = new ArrayList<>();

	@Override
	protected void findViewById() {
		findCommonViews(R.string.title_class_weekly_report);
	}

	@Override
	protected void setListener() {
		super.setListener();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loading) {
					load(page + 1);
				}
			}
		});
	}

	@Override
	protected void processBiz() {
		checkinId = getIntent().getStringExtra("checkinid");
		adapter = new ClassWeeklyReportAdapter(this, reports);
		listView.setAdapter(adapter);
		model = new ClassWeeklyReportModel(this);
		showLoadingView();
	}

	@Override
	protected void refresh(Object... params) {
		load(1);
	}

	private void load(int page) {
		this.page = page;
		loading = true;
		model.loadClassWeeklyReport(false, checkinId, page);
	}

	@Override
	public void onLoaded(ClassWeeklyReportBean bean) {
		loading = false;
		stopLoadingView();
		showWeeklyReportList(bean != null ? bean.list : null);
	}

	@Override
	public void onLoadFailed() {
		loading = false;
		stopLoadingView();
		setReTryView();
	}

	@Override
	public void showWeeklyReportList(List<ClassWeeklyReportBean.ClassWeeklyReport> weeklyReportList) {
		if (page == 1) {
			reports.clear();
		}
		hasMore = weeklyReportList != null && !weeklyReportList.isEmpty();
		if (hasMore) {
			reports.addAll(weeklyReportList);
		}
		adapter.notifyDataSetChanged();
		if (reports.isEmpty()) {
			showTip(getText(R.string.habit_report_empty));
		}
	}
}
