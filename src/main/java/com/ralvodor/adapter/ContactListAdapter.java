package com.ralvodor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.teacher.R;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact list: one row per ChatUser (a class header shows its class name), tagged with its user
 * and id relContact for the screen's click and long-press listeners; an alphabet bar jumps to the
 * first contact of a letter.
 */
public class ContactListAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatUser> contacts;
	private final View.OnClickListener clickListener;
	private final View.OnLongClickListener longClickListener;

	public ContactListAdapter(Context context, List<ChatUser> contacts, View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {
		this.context = context;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		// the caller's own list, which it fills and then notifies
		this.contacts = contacts != null ? contacts : new ArrayList<ChatUser>();
	}

	/** Shows contacts in place of the rows before. */
	public void clearData(List<ChatUser> contacts) {
		List<ChatUser> shown = new ArrayList<ChatUser>(contacts);
		this.contacts.clear();
		this.contacts.addAll(shown);
		notifyDataSetChanged();
	}

	/** Lets bar jump list to the first contact whose shown name starts with the touched letter; letterView shows the letter. */
	public void bindAlphabetBar(final ListView list, final TextView letterView, QuickAlphabeticBar bar) {
		final Map<String, Integer> index = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < contacts.size(); i++) {
			String letter = firstLetter(contacts.get(i));
			if (!index.containsKey(letter)) {
				index.put(letter, i);
			}
		}
		bar.setAlphaIndexer(index);
		bar.setLetters(index.keySet().toArray(new String[0]));
		bar.setOnLetterChangedListener(new QuickAlphabeticBar.OnLetterChangedListener() {
			@Override
			public void onLetterChanged(String letter) {
				if (letterView != null) {
					letterView.setVisibility(View.VISIBLE);
					letterView.setText(letter);
				}
				Integer position = index.get(letter);
				if (list != null && position != null) {
					list.setSelection(position + list.getHeaderViewsCount());
				}
			}

			@Override
			public void onLetterReleased() {
				if (letterView != null) {
					letterView.setVisibility(View.GONE);
				}
			}
		});
	}

	private static String firstLetter(ChatUser user) {
		String name = user.isClassItem() ? user.getClassname() : user.getRemarkIfExits();
		return name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ChatUser user = contacts.get(position);
		row.setText(user.isClassItem() ? user.getClassname() : user.getRemarkIfExits());
		row.setId(R.id.relContact);
		row.setTag(user);
		row.setOnClickListener(clickListener);
		row.setOnLongClickListener(longClickListener);
		return row;
	}
}
