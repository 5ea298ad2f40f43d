package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.module.habit.adapter.HabitHistoryReportAdapter2;
import com.ralvodor.module.habit.callback.HabitHistoryReportCallback;
import com.ralvodor.module.habit.listener.HabitRecordDetailListener;
import com.ralvodor.module.habit.model.HabitRecordDetailModel;
import com.ralvodor.module.habit.view.HabitHistoryDetailView;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

import java.util.ArrayList;

/**
 * 往期报告详情: one past habit report of a class – the babies ranked by how often they kept the
 * habit. Sharing the report opens once its last row has shown.
 */
public class HabitHistoryReportDetailActivity extends FrameBaseActivity
		implements HabitHistoryDetailView, HabitRecordDetailListener, HabitHistoryReportCallback {

	private CusRelativeLayoutOnlyTitle titleLayout;
	private ListView listView;
	private TextView reportTitle;
	private TextView emptyTip;
	private String reportId;
	private String checkinId;
	private HabitRecordDetailModel model;
	private HabitHistoryReportAdapter2 adapter;
	private HabitHistoryReportDetailBean report;
	private final ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks> ranks = new ArrayList<>();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_habit_list_common);
	}

	@Override
	protected void findViewById() {
		titleLayout = mFindViewById(R.id.rel_title);
		listView = mFindViewById(R.id.lv_habit);
		reportTitle = mFindViewById(R.id.tv_habit_progress);
		emptyTip = mFindViewById(R.id.tv_empty_tip);
		titleLayout.backButton.setVisibility(View.VISIBLE);
		titleLayout.titleText.setText(R.string.title_habit_report_detail);
		titleLayout.rightButton.setText(R.string.share);
		titleLayout.rightButton.setVisibility(View.VISIBLE);
		titleLayout.rightButton.setEnabled(false);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
		titleLayout.rightButton.setOnClickListener(this);
		emptyTip.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		reportId = getIntent().getStringExtra("HABIT_RECORDID");
		checkinId = getIntent().getStringExtra("checkinid");
		model = new HabitRecordDetailModel(this);
		showLoadingView();
		model.loadRecordDetail(false, reportId, checkinId);
	}

	@Override
	protected void refresh(Object... params) {
		model.loadRecordDetail(false, reportId, checkinId);
	}

	@Override
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		} else if (v == titleLayout.rightButton) {
			shareReport();
		} else if (v == emptyTip) {
			showLoadingView();
			model.loadRecordDetail(false, reportId, checkinId);
		}
	}

	private void shareReport() {
		if (report == null) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, report.title);
		startActivity(Intent.createChooser(send, getString(R.string.share)));
	}

	@Override
	public void onLoaded(HabitHistoryReportDetailBean bean) {
		stopLoadingView();
		showHabitHistoryDetailReportList(bean);
	}

	@Override
	public void onLoadFailed() {
		stopLoadingView();
		onFailLoadView();
	}

	@Override
	public void onLoadError() {
		stopLoadingView();
		onFailLoadView();
	}

	@Override
	public void onLastItemLoaded(boolean loaded) {
		isClickCanShare(loaded);
	}

	@Override
	public void showHabitHistoryDetailReportList(HabitHistoryReportDetailBean bean) {
		report = bean;
		reportTitle.setText(bean.title);
		reportTitle.setVisibility(View.VISIBLE);
		ranks.clear();
		if (bean.ranks != null) {
			ranks.addAll(bean.ranks);
		}
		adapter = new HabitHistoryReportAdapter2(this, this, ranks, bean.tip);
		listView.setAdapter(adapter);
		if (ranks.isEmpty()) {
			emptyTip.setText(R.string.habit_list_empty);
			emptyTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailLoadView() {
		emptyTip.setText(R.string.habit_load_failed);
		emptyTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void isClickCanShare(boolean b) {
		titleLayout.rightButton.setEnabled(b);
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
		onFailLoadView();
	}
}
