package com.ralvodor.hottopic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvodor.parseBean.TopicHistoryParseBean;

/** The past hot topics: one row per topic (name and time span); a tap goes to the presenter. */
public class TopicHistoryAdapter extends ArrayAdapter<TopicHistoryParseBean.TopicsBean> {

	private TopicHistoryContract.Presenter presenter;

	public TopicHistoryAdapter(Activity activity) {
		super(activity, android.R.layout.simple_list_item_2, android.R.id.text1);
	}

	public void setPresenter(TopicHistoryContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final TopicHistoryParseBean.TopicsBean topic = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(topic.name);
		((TextView) view.findViewById(android.R.id.text2)).setText(topic.getShowTime());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (presenter != null) {
					presenter.onTopicClick(v.getContext(), topic);
				}
			}
		});
		return view;
	}
}
