package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.module.habit.adapter.HabitHistoryReportAdapter2;
import com.ralvodor.module.habit.callback.HabitHistoryReportCallback;
import com.ralvodor.module.habit.listener.HabitRecordDetailListener;
import com.ralvodor.module.habit.model.HabitRecordDetailModel;
import com.ralvodor.module.habit.view.HabitHistoryDetailView;
import com.ralvodor.teacher.R;

import java.util.ArrayList;

/**
 * 往期报告详情: one past habit report of a class – the babies ranked by how often they kept the
 * habit. Sharing the report opens once its last row has shown.
 */
public class HabitHistoryReportDetailActivity extends HabitListCommonActivity
		implements HabitHistoryDetailView, HabitRecordDetailListener, HabitHistoryReportCallback {

	private TextView reportTitle;
	private String reportId;
	private String checkinId;
	private HabitRecordDetailModel model;
	private HabitHistoryReportAdapter2 adapter;
	private HabitHistoryReportDetailBean report;
	private final ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks> ranks = new ArrayList<>();

	@Override
	protected void findViewById() {
		findCommonViews(R.string.title_habit_report_detail);
		reportTitle = mFindViewById(R.id.tv_habit_progress);
		titleLayout.rightButton.setText(R.string.share);
		titleLayout.rightButton.setVisibility(View.VISIBLE);
		titleLayout.rightButton.setEnabled(false);
	}

	@Override
	protected void setListener() {
		super.setListener();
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
		super.onClick(v);
		if (v == titleLayout.rightButton) {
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
			showTip(getText(R.string.habit_list_empty));
		}
	}

	@Override
	public void onFailLoadView() {
		showTip(getText(R.string.habit_load_failed));
	}

	@Override
	public void isClickCanShare(boolean canShare) {
		titleLayout.rightButton.setEnabled(canShare);
	}

	@Override
	public void showLoadingView() {
		showTip(getText(R.string.habit_loading));
	}

	@Override
	public void setReTryView() {
		onFailLoadView();
	}
}
