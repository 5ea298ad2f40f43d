package com.ralvodor.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表：一行一条通知，点击交给 onItemClick
 */
public class NotificationListAdapter extends BaseAdapter {

	protected final Context context;
	/** True in the teacher app, whose rows open the notice's detail. */
	protected final boolean teacher;
	private final List<NotificationListBean> data = new ArrayList<>();

	public NotificationListAdapter(Context context, boolean teacher) {
		this.context = context;
		this.teacher = teacher;
	}

	public List<NotificationListBean> getData() {
		return data;
	}

	public void setData(List<NotificationListBean> items) {
		data.clear();
		if (items != null) {
			data.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void appendData(List<NotificationListBean> items) {
		if (items != null) {
			data.addAll(items);
		}
		notifyDataSetChanged();
	}

	protected void onItemClick(NotificationListBean item) {
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public NotificationListBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final NotificationListBean item = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(item);
			}
		});
		return convertView;
	}
}
