package com.ralvodor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.parseBean.TeacherBabysParseBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * The class's babies by name; the name view (id tv_name) carries its Baby as tag and goes to the
 * click listener. The baby already chosen is shown in bold.
 */
public class BabySelectAdapter extends ItemListAdapter<TeacherBabysParseBean.Baby> {

	private final View.OnClickListener listener;
	private String selectName;

	public BabySelectAdapter(Context context, List<TeacherBabysParseBean.Baby> items, View.OnClickListener listener) {
		super(context, items);
		this.listener = listener;
	}

	public void setSelectName(String selectName) {
		this.selectName = selectName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		TeacherBabysParseBean.Baby baby = getItem(position);
		nameView.setId(R.id.tv_name);
		nameView.setText(baby.name);
		nameView.setTypeface(null, baby.name != null && baby.name.equals(selectName) ? Typeface.BOLD : Typeface.NORMAL);
		nameView.setTag(baby);
		nameView.setOnClickListener(listener);
		return nameView;
	}
}
