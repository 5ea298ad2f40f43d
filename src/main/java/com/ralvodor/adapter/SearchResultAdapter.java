package com.ralvodor.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Users found by a search, the searched text marked in each name. A row carries its ChatUser as tag;
 * its id is rel_select_item on a picker (listener is a ContactAdapter2.ItemClickListener), else relContact.
 */
public class SearchResultAdapter extends ItemListAdapter<ChatUser> {

	private static final int MARK_COLOR = 0xff22aa66;

	private final View.OnClickListener listener;
	private String keyword = "";

	public SearchResultAdapter(Context context, List<ChatUser> items, View.OnClickListener listener) {
		super(context, items);
		this.listener = listener;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword == null ? "" : keyword;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ChatUser user = items.get(position);
		String name = user.getRemarkIfExits() == null ? "" : user.getRemarkIfExits();
		SpannableString text = new SpannableString(name);
		int at = keyword.isEmpty() ? -1 : name.indexOf(keyword);
		if (at >= 0) {
			text.setSpan(new ForegroundColorSpan(MARK_COLOR), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		row.setText(text);
		row.setId(listener instanceof ContactAdapter2.ItemClickListener ? R.id.rel_select_item : R.id.relContact);
		row.setTag(user);
		row.setOnClickListener(listener);
		return row;
	}
}
