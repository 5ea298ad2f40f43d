package com.ralvodor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.bean.Province;

import java.util.List;

/**
 * City or county rows; a tap closes the picker with result 999 and the chosen ids
 * (pid and cid for a city, cid and id for a county).
 */
public class AddressAdapter extends ItemListAdapter<Object> {

	private final Activity activity;

	public AddressAdapter(List<?> items, Activity activity) {
		super(activity, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final Object item = items.get(position);
		final Intent result = new Intent();
		String name;
		if (item instanceof Province.City) {
			Province.City city = (Province.City) item;
			name = city.name;
			result.putExtra("pid", String.valueOf(city.pid));
			result.putExtra("cid", String.valueOf(city.id));
		} else {
			Province.Country country = (Province.Country) item;
			name = country.name;
			result.putExtra("cid", String.valueOf(country.cid));
			result.putExtra("id", String.valueOf(country.id));
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(999, result);
				activity.finish();
			}
		});
		return convertView;
	}
}
