package com.ralvodor.module.home.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.hottopic.TopicDetailView;
import com.ralvodor.module.home.classtimeline.ClassTimelinePresenter;
import com.ralvodor.parseBean.TopicDetailParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;

import pull.pullableview.RefreshLayout;

import java.util.List;

/**
 * One hot topic's page, opened with its name (extra "topicName", as links and the topic history pass it): the
 * topic and its posts in two tabs, run by TopicDetailPresenter; the posts' likes and replies go through it too.
 */
public class HotTopicDetailActivity extends FrameBaseActivity implements TopicDetailView {

	public static final String EXTRA_TOPIC_NAME = "topicName";

	private TextView titleView;
	private TextView stateView;
	private TextView[] buttons;
	private RefreshLayout listView;
	private TimelineAdapter<TimelineBean> adapter;
	private TopicDetailPresenter presenter;

	public static void start(Context context, String topicName) {
		Intent intent = new Intent(context, HotTopicDetailActivity.class);
		intent.putExtra(EXTRA_TOPIC_NAME, topicName);
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(this);
		root.addView(titleView);
		int[] names = {R.string.hot_topic_tab_hot, R.string.hot_topic_tab_newest, R.string.hot_topic_history, R.string.hot_topic_publish};
		buttons = new TextView[names.length];
		for (int i = 0; i < names.length; i++) {
			buttons[i] = new TextView(this);
			buttons[i].setText(names[i]);
			root.addView(buttons[i]);
		}
		stateView = new TextView(this);
		stateView.setVisibility(View.GONE);
		root.addView(stateView);
		listView = new RefreshLayout(this);
		root.addView(listView);
		setContentView(root);
	}

	@Override
	protected void findViewById() {
		adapter = new TimelineAdapter<>(this);
		ClassTimelinePresenter.registerPostRow(adapter);
		presenter = new TopicDetailPresenter(listView, adapter, new TopicDataSource());
		presenter.setHost(this);
		adapter.setExtras(presenter);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		for (TextView button : buttons) {
			button.setOnClickListener(this);
		}
	}

	@Override
	protected void processBiz() {
		presenter.init(this, getIntent(), this);
		presenter.start();
	}

	@Override
	protected void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		if (v == buttons[0]) {
			presenter.onFirstTabSelected();
		} else if (v == buttons[1]) {
			presenter.onSecondTabSelected();
		} else if (v == buttons[2]) {
			presenter.openHistory();
		} else if (v == buttons[3]) {
			presenter.publish();
		}
	}

	/**
	 * A reply written (QuickReplyActivity) from this page goes to the topic's post; another page of the same
	 * topic leaves it. The reply screen hands back a copy, so the post is the one at the reply's position with its post id.
	 */
	public void onEvent(TimelineReplyBean bean) {
		List<TimelineBean> posts = adapter.getDataList();
		if (presenter.replying && bean.itemPosition < posts.size() && TextUtils.equals(posts.get(bean.itemPosition).chatListBean.sourceid, bean.sourceid)) {
			presenter.sendReply(bean);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from the reply screen: a reply started here has been sent (onEvent comes first) or dropped
		presenter.replying = false;
	}

	@Override
	public RefreshLayout getRefreshLayout() {
		return listView;
	}

	@Override
	public void showTopic(TopicDetailParseBean.TopicBean topic) {
		titleView.setText("#" + topic.name + "#");
	}

	@Override
	public void selectTab(int index) {
		buttons[0].setSelected(index == 0);
		buttons[1].setSelected(index == 1);
	}

	@Override
	public void showLoading(boolean show) {
		stateView.setVisibility(View.GONE);
	}

	@Override
	public void showEmpty(boolean show) {
		stateView.setText(R.string.hot_topic_history_empty);
		stateView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showError() {
		stateView.setText(R.string.hot_topic_history_error);
		stateView.setVisibility(View.VISIBLE);
	}
}
