package com.ralvodor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page numbers to pick from in a Gallery, one centred text per page.
 */
public class PageSelectAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> pages = new ArrayList<String>();

	public PageSelectAdapter(Context context, List<String> pages) {
		this.context = context;
		if (pages != null) {
			this.pages.addAll(pages);
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public String getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		if (text == null) {
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
					context.getResources().getDisplayMetrics());
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setLayoutParams(new android.widget.Gallery.LayoutParams(size, size));
		}
		text.setText(pages.get(position));
		return text;
	}
}
