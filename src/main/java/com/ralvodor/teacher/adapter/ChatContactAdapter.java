package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Contacts found online: one row per ChatUser (its shown name, after its first letter when the
 * index is shown), tagged with the user and id relContact for the screen's listeners.
 */
public class ChatContactAdapter extends ItemListAdapter<ChatUser> {

	private final View.OnClickListener clickListener;
	private final View.OnLongClickListener longClickListener;
	private boolean showIndex = true;

	public ChatContactAdapter(Context context, List<ChatUser> items, View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {
		super(context, items);
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ChatUser user = items.get(position);
		String name = user.getRemarkIfExits() == null ? "" : user.getRemarkIfExits();
		row.setText(showIndex && !name.isEmpty() ? name.substring(0, 1).toUpperCase() + "  " + name : name);
		row.setId(R.id.relContact);
		row.setTag(user);
		row.setOnClickListener(clickListener);
		row.setOnLongClickListener(longClickListener);
		return row;
	}
}
