package com.ralvodor.teacher.adapter.attence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.AttenceRemindBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * 考勤语音提醒列表：每行一条离园记录（时间、姓名），正在播报的一行加粗
 */
public class AttenceRemindAdapter extends ItemListAdapter<AttenceRemindBean> {

	public AttenceRemindAdapter(Context context, List<AttenceRemindBean> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_attence_remind, parent, false);
		}
		AttenceRemindBean bean = getItem(position);
		TextView timeText = (TextView) convertView.findViewById(R.id.tv_remind_time);
		TextView nameText = (TextView) convertView.findViewById(R.id.tv_remind_name);
		timeText.setText(bean.time);
		nameText.setText(bean.name);
		nameText.getPaint().setFakeBoldText(bean.isPlaying);
		return convertView;
	}
}
