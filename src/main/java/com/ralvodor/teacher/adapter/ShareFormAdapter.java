package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.ShareForm;

import java.util.List;

/** The share grid: each target's icon with its label under it. */
public class ShareFormAdapter extends BaseAdapter {

	private Context context;
	private List<ShareForm> forms;

	public ShareFormAdapter(Context context, List<ShareForm> forms) {
		this.context = context;
		this.forms = forms;
	}

	@Override
	public int getCount() {
		return forms == null ? 0 : forms.size();
	}

	@Override
	public ShareForm getItem(int position) {
		return forms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return forms.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ShareForm form = forms.get(position);
		textView.setGravity(Gravity.CENTER);
		textView.setText(form.name);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, form.iconRes, 0, 0);
		textView.setTag(com.ralvodor.teacher.R.layout.dialog_shareform_item, form.id);
		return textView;
	}
}
