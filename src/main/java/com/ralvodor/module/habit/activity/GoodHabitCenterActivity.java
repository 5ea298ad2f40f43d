package com.ralvodor.module.habit.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.module.habit.adapter.HabitCenterAdapter;
import com.ralvodor.module.habit.listener.overview.HabitInfoListener;
import com.ralvodor.module.habit.model.HabitInfoModel;
import com.ralvodor.module.habit.view.CircleHabitListView;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 好习惯中心（园长版）: a kindergarten's habits with how many of its classes finished them this
 * week; a habit opens its weekly class ranking.
 */
public class GoodHabitCenterActivity extends FrameBaseActivity implements CircleHabitListView, HabitInfoListener {

	private CusRelativeLayoutOnlyTitle titleLayout;
	private ListView listView;
	private TextView progressView;
	private TextView emptyTip;
	private String kindergartenId;
	private HabitInfoModel model;
	private HabitCenterAdapter adapter;
	private final List<GoodHaabitCenterBean.HabitBean> habits = new ArrayList<>();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_habit_list_common);
	}

	@Override
	protected void findViewById() {
		titleLayout = mFindViewById(R.id.rel_title);
		listView = mFindViewById(R.id.lv_habit);
		progressView = mFindViewById(R.id.tv_habit_progress);
		emptyTip = mFindViewById(R.id.tv_empty_tip);
		titleLayout.backButton.setVisibility(View.VISIBLE);
		titleLayout.titleText.setText(R.string.title_habit_center);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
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
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		}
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
			emptyTip.setText(R.string.habit_list_empty);
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setCircleProgressBar(int finished, int total) {
		progressView.setText(getString(R.string.habit_center_progress, finished, total));
		progressView.setVisibility(View.VISIBLE);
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
				model.loadHabitInfo(false, kindergartenId);
			}
		});
	}
}
