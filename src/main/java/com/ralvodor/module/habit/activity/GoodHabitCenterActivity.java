package com.ralvodor.module.habit.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.module.habit.adapter.HabitCenterAdapter;
import com.ralvodor.module.habit.listener.overview.HabitInfoListener;
import com.ralvodor.module.habit.model.HabitInfoModel;
import com.ralvodor.module.habit.view.CircleHabitListView;
import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 好习惯中心（园长版）: a kindergarten's habits with how many of its classes finished them this
 * week; a habit opens its weekly class ranking.
 */
public class GoodHabitCenterActivity extends HabitListCommonActivity implements CircleHabitListView, HabitInfoListener {

	private TextView progressView;
	private String kindergartenId;
	private HabitInfoModel model;
	private HabitCenterAdapter adapter;
	private final List<GoodHaabitCenterBean.HabitBean> habits = new ArrayList<>();

	@Override
	protected void findViewById() {
		findCommonViews(R.string.title_habit_center);
		progressView = mFindViewById(R.id.tv_habit_progress);
	}

	@Override
	protected void processBiz() {
		kindergartenId = getIntent().getStringExtra("kindergartenid");
		adapter = new HabitCenterAdapter(this, habits, kindergartenId);
		listView.setAdapter(adapter);
		model = new HabitInfoModel(this);
		showLoadingView();
		model.loadHabitInfo(false, kindergartenId);
	}

	@Override
	protected void refresh(Object... params) {
		model.loadHabitInfo(false, kindergartenId);
	}

	@Override
	public void onLoaded(GoodHaabitCenterBean bean) {
		stopLoadingView();
		if (bean == null) {
			setReTryView();
			return;
		}
		showHabitListData(bean.list);
		setCircleProgressBar(bean.finished, bean.total);
	}

	@Override
	public void onLoadFailed() {
		stopLoadingView();
		setReTryView();
	}

	@Override
	public void showHabitListData(List<GoodHaabitCenterBean.HabitBean> lists) {
		habits.clear();
		if (lists != null) {
			habits.addAll(lists);
		}
		adapter.notifyDataSetChanged();
		if (habits.isEmpty()) {
			showTip(getText(R.string.habit_list_empty));
		}
	}

	@Override
	public void setCircleProgressBar(int finished, int total) {
		progressView.setText(getString(R.string.habit_center_progress, finished, total));
		progressView.setVisibility(View.VISIBLE);
	}
}
