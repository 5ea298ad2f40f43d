package com.ralvodor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils2;

import java.util.Date;
import java.util.List;

/**
 * 公众号消息列表：每条显示时间、标题和正文
 */
public class PublicMessageAdapter extends ItemListAdapter<PublicMessageBean> {

	private final int sourceId;

	public PublicMessageAdapter(Context context, List<PublicMessageBean> items, int sourceId) {
		super(context, items);
		this.sourceId = sourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_public_message, parent, false);
		}
		PublicMessageBean message = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_public_time)).setText(DateUtils2.formatTime(new Date(message.createdatetime * 1000L)));
		((TextView) convertView.findViewById(R.id.tv_public_title)).setText(TextUtils.isEmpty(message.head_text) ? message.name : message.head_text);
		((TextView) convertView.findViewById(R.id.tv_public_content)).setText(TextUtils.isEmpty(message.content) ? message.text : message.content);
		return convertView;
	}
}
