package com.ralvodor.wallet.rechargerecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per paid top-up: its time above its amount.
 */
public class RechargeRecordAdapter extends ArrayAdapter<RechargeRecordActivity.RecordBean> {

	public RechargeRecordAdapter(Context context, List<RechargeRecordActivity.RecordBean> records) {
		super(context, android.R.layout.simple_list_item_2, records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		RechargeRecordActivity.RecordBean record = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(record.time);
		((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(record.amount));
		return view;
	}
}
