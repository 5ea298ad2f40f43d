package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Rows of the contact pickers: plain texts (roles, kindergartens, classes), section headers (Bean)
 * and contacts (ChatUser). A tap reports the row's position; a contact row carries its ChatUser as
 * tag and id relContact for the screen's long-press listener.
 */
public class ChatSelectAdapter extends ItemListAdapter<Object> {

	public interface ItemClickListener {
		void clickItem(int position);
	}

	private final ItemClickListener listener;

	public ChatSelectAdapter(Context context, List<?> items, ItemClickListener listener) {
		super(context, items);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		Object item = items.get(position);
		row.setOnLongClickListener(null);
		row.setLongClickable(false);
		row.setTag(null);
		row.setId(View.NO_ID);
		if (item instanceof Bean) {
			row.setText(((Bean) item).text);
			row.setOnClickListener(null);
			row.setClickable(false);
			return row;
		}
		if (item instanceof ChatUser) {
			ChatUser user = (ChatUser) item;
			row.setText(user.getRemarkIfExits());
			row.setId(R.id.relContact);
			row.setTag(user);
			if (context instanceof View.OnLongClickListener) {
				row.setOnLongClickListener((View.OnLongClickListener) context);
			}
		} else {
			row.setText(String.valueOf(item));
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickItem(position);
				}
			}
		});
		return row;
	}
}
