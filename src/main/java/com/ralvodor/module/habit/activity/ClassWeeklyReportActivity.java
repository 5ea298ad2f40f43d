package com.ralvodor.module.habit.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.module.habit.adapter.ClassWeeklyReportAdapter;
import com.ralvodor.module.habit.listener.overview.ClassWeeklyReportListener;
import com.ralvodor.module.habit.model.ClassWeeklyReportModel;
import com.ralvodor.module.habit.view.ClassWeeklyReportView;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级周报: a class's weekly habit reports, newest first, a page more each time the list reaches
 * its end.
 */
public class ClassWeeklyReportActivity extends FrameBaseActivity implements ClassWeeklyReportView, ClassWeeklyReportListener {

	private CusRelativeLayoutOnlyTitle titleLayout;
	private ListView listView;
	private TextView emptyTip;
	private String checkinId;
	private int page = 1;
	private boolean loading;
	private boolean hasMore = true;
	private ClassWeeklyReportModel model;
	private ClassWeeklyReportAdapter adapter;
	private final List<ClassWeeklyReportBean.ClassWeeklyReport> reports = new ArrayList<>();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_habit_list_common);
	}

	@Override
	protected void findViewById() {
		titleLayout = mFindViewById(R.id.rel_title);
		listView = mFindViewById(R.id.lv_habit);
		emptyTip = mFindViewById(R.id.tv_empty_tip);
		titleLayout.backButton.setVisibility(View.VISIBLE);
		titleLayout.titleText.setText(R.string.title_class_weekly_report);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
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
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		}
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
			emptyTip.setText(R.string.habit_report_empty);
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showLoadingView() {
		emptyTip.setText(R.string.habit_loading);
		emptyTip.setVisibility(View.VISIBLE);
		emptyTip.setOnClickListener(null);
	}

	@Override
	public void stopLoadingView() {
		emptyTip.setVisibility(View.GONE);
	}

	@Override
	public void setReTryView() {
		emptyTip.setText(R.string.habit_load_failed);
		emptyTip.setVisibility(View.VISIBLE);
		emptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView();
				load(1);
			}
		});
	}
}
