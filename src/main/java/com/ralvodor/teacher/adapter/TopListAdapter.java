package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * The pinned posts above a class timeline, one line each: "[pinned] title or text". The placeholder row
 * (viewType 1) that ends a cut-down list opens all pinned posts and reads so.
 */
public class TopListAdapter extends ItemListAdapter<ClassChatListBean> {

	public TopListAdapter(Context context, List<ClassChatListBean> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setSingleLine(true);
		row.setEllipsize(TextUtils.TruncateAt.END);
		ClassChatListBean bean = getItem(position);
		if (bean.viewType == 1) {
			row.setText(R.string.classchat_alltop_title);
		} else if (bean.data != null) {
			String text = !TextUtils.isEmpty(bean.data.title) ? bean.data.title : bean.data.content;
			row.setText("[" + context.getString(R.string.chatdetail_top) + "] " + (text == null ? "" : text));
		} else {
			row.setText("");
		}
		return row;
	}
}
