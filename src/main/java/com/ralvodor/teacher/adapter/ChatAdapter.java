package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;

import java.util.List;

/**
 * The chat tab's rows: the fixed entries (ChatItemBean: name and last text) and the conversations
 * (ChatUser: remark or nick and the unread count). Taps and long presses go to the listener by position.
 */
public class ChatAdapter extends ItemListAdapter<ChatUser> {

	public interface OnChatItemListener {
		void onItemClick(int position);

		void onItemLongClick(int position);
	}

	private final OnChatItemListener listener;

	public ChatAdapter(Context context, List<? extends ChatUser> items, OnChatItemListener listener) {
		super(context, items);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(new TextView(context));
			row.addView(new TextView(context));
		}
		TextView name = (TextView) row.getChildAt(0);
		TextView text = (TextView) row.getChildAt(1);
		ChatUser item = items.get(position);
		if (item instanceof ChatItemBean) {
			ChatItemBean bean = (ChatItemBean) item;
			name.setText(bean.itemName);
			text.setText(bean.itemUnread > 0 ? bean.itemUnread + " " + nonNull(bean.itemMsg) : nonNull(bean.itemMsg));
		} else {
			name.setText(item.getRemarkIfExits());
			int unread = item.getUnReadMsgCount();
			text.setText(unread > 0 ? String.valueOf(unread) : "");
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onItemLongClick(position);
				}
				return true;
			}
		});
		return row;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
