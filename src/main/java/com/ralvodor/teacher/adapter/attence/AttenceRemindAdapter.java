package com.ralvodor.teacher.adapter.attence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.AttenceRemindBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * 考勤语音提醒列表：每行一条离园记录（时间、姓名），正在播报的一行加粗
 */
public class AttenceRemindAdapter extends BaseAdapter {

	private Context context;
	private List<AttenceRemindBean> list;

	public AttenceRemindAdapter(Context context, List<AttenceRemindBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public AttenceRemindBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
