package com.ralvodor.module.habit.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.bean.HabitInfoBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.adapter.HabitHistoryReportAdapter;
import com.ralvodor.module.habit.adapter.HabitInfoExpandableAdapter;
import com.ralvodor.module.habit.listener.HabitPastRecordListener;
import com.ralvodor.module.habit.model.HabitPastRecordModel;
import com.ralvodor.module.habit.view.HabitHeaderView;
import com.ralvodor.module.habit.view.HabitHistoryView;
import com.ralvodor.module.habit.view.HabitProgress;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

import java.util.ArrayList;

/**
 * 习惯详情: one habit task of a class – which babies finished it yesterday and which did not, the
 * share that finished, and the habit's past reports (each opens its detail).
 */
public class HabitInfoActivity extends FrameBaseActivity implements HabitHeaderView, HabitHistoryView {

	private CusRelativeLayoutOnlyTitle titleLayout;
	private TextView headerTitle;
	private TextView headerDesc;
	private TextView dayView;
	private TextView progressText;
	private HabitProgress progressView;
	private ExpandableListView babyList;
	private ListView recordList;
	private TextView emptyTip;

	private String taskId;
	private String checkinId;
	private String templateId;
	private HabitPastRecordModel recordModel;
	private HabitHistoryReportAdapter recordAdapter;
	private final ArrayList<HabitHistoryReportBean.HabitHistoryReportRecordBean> records = new ArrayList<>();
	private final HabitPastRecordListener recordListener = new HabitPastRecordListener() {
		@Override
		public void onLoaded(HabitHistoryReportBean bean) {
			showHabitHistoryReportList(bean);
		}

		@Override
		public void onLoadFailed() {
			showLoadFailView();
		}
	};

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_habit_info);
	}

	@Override
	protected void findViewById() {
		titleLayout = mFindViewById(R.id.rel_title);
		headerTitle = mFindViewById(R.id.tv_habit_title);
		headerDesc = mFindViewById(R.id.tv_habit_desc);
		dayView = mFindViewById(R.id.tv_habit_days);
		progressText = mFindViewById(R.id.tv_habit_progress);
		progressView = mFindViewById(R.id.hp_habit_progress);
		babyList = mFindViewById(R.id.elv_habit_info);
		recordList = mFindViewById(R.id.lv_habit_records);
		emptyTip = mFindViewById(R.id.tv_empty_tip);
		titleLayout.backButton.setVisibility(View.VISIBLE);
		titleLayout.titleText.setText(R.string.title_habit_info);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		taskId = getIntent().getStringExtra("HABIT_TASKID");
		checkinId = getIntent().getStringExtra("checkinid");
		templateId = getIntent().getStringExtra("HABIT_TEMPLATEID");
		recordListener.checkinId = checkinId;
		recordListener.templateId = templateId;
		recordAdapter = new HabitHistoryReportAdapter(this, recordListener, records);
		recordList.setAdapter(recordAdapter);
		recordModel = new HabitPastRecordModel(recordListener);
		showLoadingView();
		loadTask();
		recordModel.loadPastRecords(false, checkinId, templateId, 1);
	}

	@Override
	protected void refresh(Object... params) {
		loadTask();
	}

	@Override
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		}
	}

	private void loadTask() {
		RequestParams params = new RequestParams();
		params.put("taskid", taskId);
		params.put("checkinid", checkinId);
		params.put("templateid", templateId);
		HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_taskInfo, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				stopLoadingView();
				HabitInfoBean bean = GsonUtil.fromJson(response, HabitInfoBean.class);
				if (bean == null) {
					showFailed();
					return;
				}
				showTask(bean);
			}

			@Override
			public void onFailure(int action, Throwable error) {
				stopLoadingView();
				showFailed();
			}
		});
	}

	private void showTask(HabitInfoBean bean) {
		int done = bean.done != null ? bean.done.size() : 0;
		int total = done + (bean.fail != null ? bean.fail.size() : 0);
		if (total == 0) {
			showEmpty(R.string.habit_info_empty);
			return;
		}
		showHeaderState(done == total ? 1 : 0, getString(R.string.habit_info_done, done, total), null);
		showProgressView((float) done / total, Color.parseColor("#fddd33"), Color.parseColor("#eeeeee"), done + "/" + total);
		showHabitList(new HabitInfoExpandableAdapter(this, bean));
	}

	@Override
	public void showHeaderState(int state, String title, String description) {
		headerTitle.setText(title);
		headerDesc.setText(description);
		headerDesc.setVisibility(description == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void showDayInfo(int totalDays) {
		dayView.setText(getString(R.string.habit_info_days, totalDays));
		dayView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showProgressView(float progress, int progressColor, int trackColor, String text) {
		progressView.setProgressColor(progressColor);
		progressView.setTrackColor(trackColor);
		progressView.setProgress(progress);
		progressText.setText(text);
	}

	@Override
	public void showFailed() {
		emptyTip.setText(R.string.habit_load_failed);
		emptyTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void showHabitList(BaseExpandableListAdapter adapter) {
		babyList.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			babyList.expandGroup(i);
		}
	}

	@Override
	public void showEmpty(int resId) {
		emptyTip.setText(resId);
		emptyTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void showHabitHistoryReportList(HabitHistoryReportBean bean) {
		records.clear();
		if (bean != null && bean.records != null) {
			records.addAll(bean.records);
		}
		recordAdapter.notifyDataSetChanged();
	}

	@Override
	public void showLoadFailView() {
		records.clear();
		recordAdapter.notifyDataSetChanged();
	}

	@Override
	public void showLoadingView() {
		emptyTip.setText(R.string.habit_loading);
		emptyTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopLoadingView() {
		emptyTip.setVisibility(View.GONE);
	}

	@Override
	public void setReTryView() {
		showFailed();
	}
}
