package com.ralvodor.module.home.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvodor.hottopic.TopicHistoryView;
import com.ralvodor.sharelibrary.view.RefreshListView;

/** The past hot topics: a list loaded page by page by TopicHistoryPresenter. */
public class HotTopicHistoryActivity extends Activity implements TopicHistoryView {

	private RefreshListView listView;
	private TextView stateView;
	private TopicHistoryPresenter presenter;

	public static void start(Context context) {
		context.startActivity(new Intent(context, HotTopicHistoryActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		listView = new RefreshListView(this);
		stateView = new TextView(this);
		stateView.setVisibility(View.GONE);
		root.addView(listView);
		root.addView(stateView);
		setContentView(root);
		presenter = new TopicHistoryPresenter(this, this);
		presenter.start();
	}

	@Override
	public RefreshListView getListView() {
		return listView;
	}

	@Override
	public void showLoading(boolean show) {
		stateView.setVisibility(View.GONE);
	}

	@Override
	public void showEmpty() {
		stateView.setText(com.ralvodor.teacher.R.string.hot_topic_history_empty);
		stateView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showError() {
		stateView.setText(com.ralvodor.teacher.R.string.hot_topic_history_error);
		stateView.setVisibility(View.VISIBLE);
	}
}
