package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.parseBean.TopicHistoryParseBean;
import com.ralvodor.util.JsonObjectCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of topic tags ("#name#"); a tapped tag goes to the callback.
 */
public class TopicTagAdapter extends RecyclerView.Adapter<TopicTagAdapter.TagHolder> {

	private final Context context;
	private final List<TopicHistoryParseBean.TopicsBean> tags = new ArrayList<TopicHistoryParseBean.TopicsBean>();
	private JsonObjectCallback<TopicHistoryParseBean.TopicsBean> callback;

	public TopicTagAdapter(Context context, List<TopicHistoryParseBean.TopicsBean> tags) {
		this.context = context;
		setData(tags);
	}

	public void setCallback(JsonObjectCallback<TopicHistoryParseBean.TopicsBean> callback) {
		this.callback = callback;
	}

	public void setData(List<TopicHistoryParseBean.TopicsBean> data) {
		if (data != null) {
			tags.addAll(data);
		}
	}

	public void clear() {
		tags.clear();
	}

	@Override
	public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView view = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		view.setPadding(padding, padding / 2, padding, padding / 2);
		return new TagHolder(view);
	}

	@Override
	public void onBindViewHolder(TagHolder holder, int position) {
		final TopicHistoryParseBean.TopicsBean tag = tags.get(position);
		((TextView) holder.itemView).setText("#" + tag.name + "#");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSuccess(tag);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	static class TagHolder extends RecyclerView.ViewHolder {
		TagHolder(View itemView) {
			super(itemView);
		}
	}
}
