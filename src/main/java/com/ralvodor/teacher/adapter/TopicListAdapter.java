package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.teacher.activity.TopicDetailActivity;

import java.util.List;

/**
 * Community posts of a board or of one user (TopicListParseBean.NewTopic items): title, author and
 * reply count; a tap opens the post in TopicDetailActivity.
 */
public class TopicListAdapter extends ItemListAdapter<Object> {

	private final boolean expertPlate;
	private String plateId;
	private String plateName;

	public TopicListAdapter(Context context, List<Object> items) {
		this(context, items, false);
	}

	public TopicListAdapter(Context context, List<Object> items, boolean expertPlate) {
		super(context, items);
		this.expertPlate = expertPlate;
	}

	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	public void setPlateName(String plateName) {
		this.plateName = plateName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(new TextView(context));
			row.addView(new TextView(context));
		}
		final TopicListParseBean.NewTopic topic = (TopicListParseBean.NewTopic) getItem(position);
		((TextView) row.getChildAt(0)).setText(topic.title);
		String author = expertPlate && !TextUtils.isEmpty(plateName) ? plateName : topic.nick;
		((TextView) row.getChildAt(1)).setText(author + "  " + (topic.replys == null ? "0" : topic.replys));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("post_id", topic.post_id);
				intent.putExtra("plate_id", TextUtils.isEmpty(topic.plate_id) ? plateId : topic.plate_id);
				context.startActivity(intent);
			}
		});
		return row;
	}
}
