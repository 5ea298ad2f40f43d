package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.activity.AddressCityAct;
import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.Province;

import java.util.ArrayList;

/**
 * Province rows; a tap opens the cities of that province (pid, pname), whose 999 result comes back
 * to the activity.
 */
public class ProvinceAdapter extends ItemListAdapter<Province> {

	private final Activity activity;

	public ProvinceAdapter(ArrayList<Province> items, Activity activity) {
		super(activity, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final Province province = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(province.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AddressCityAct.class);
				intent.putExtra("pid", String.valueOf(province.id));
				intent.putExtra("pname", province.name);
				activity.startActivityForResult(intent, 888);
			}
		});
		return convertView;
	}
}
