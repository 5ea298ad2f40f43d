package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.activity.AddressCityAct;
import com.ralvodor.bean.Province;

import java.util.ArrayList;

/**
 * Province rows; a tap opens the cities of that province (pid, pname), whose 999 result comes back
 * to the activity.
 */
public class ProvinceAdapter extends BaseAdapter {

	private ArrayList<Province> provinces;
	private Activity activity;

	public ProvinceAdapter(ArrayList<Province> provinces, Activity activity) {
		this.provinces = provinces;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final Province province = provinces.get(position);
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
