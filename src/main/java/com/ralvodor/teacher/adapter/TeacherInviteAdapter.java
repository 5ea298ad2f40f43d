package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.InviteTeacher;

import java.util.List;

/**
 * One row per teacher being invited: the phone number, then the name, classes and roles, each
 * tapped to edit it in its own screen.
 */
public class TeacherInviteAdapter extends ItemListAdapter<InviteTeacher> {

	public interface TeacherItemClickListener {
		void onNickItemClick(View nickItem, int position);

		void onClassItemClick(View classItem, int position);

		void onRoleItemClick(View roleItem, int position);
	}

	private final TeacherItemClickListener listener;

	public TeacherInviteAdapter(Context context, List<InviteTeacher> items, TeacherItemClickListener listener) {
		super(context, items);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		InviteTeacher teacher = getItem(position);
		TextView phoneText = new TextView(context);
		phoneText.setText(teacher.phone);
		final TextView nickText = new TextView(context);
		nickText.setText(teacher.name);
		final TextView classText = new TextView(context);
		classText.setText(teacher.classes);
		final TextView roleText = new TextView(context);
		roleText.setText(teacher.roles);
		nickText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNickItemClick(nickText, position);
			}
		});
		classText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClassItemClick(classText, position);
			}
		});
		roleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRoleItemClick(roleText, position);
			}
		});
		row.addView(phoneText);
		row.addView(nickText);
		row.addView(classText);
		row.addView(roleText);
		return row;
	}
}
