package com.ralvodor.module.home.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** One hot topic's page, opened with its name (extra "topicName", as links and the topic history pass it). */
public class HotTopicDetailActivity extends Activity {

	public static final String EXTRA_TOPIC_NAME = "topicName";

	public static void start(Context context, String topicName) {
		Intent intent = new Intent(context, HotTopicDetailActivity.class);
		intent.putExtra(EXTRA_TOPIC_NAME, topicName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titleView = new TextView(this);
		titleView.setText("#" + getIntent().getStringExtra(EXTRA_TOPIC_NAME) + "#");
		setContentView(titleView);
	}
}
