/*
 * Shows sign-in days, each with its day number and whether that day is signed. The signed flag
 * sets the selected state of the icon and the row layout and picks the label text.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.module.integral.bean.SignDayListBean;
import com.ralvodor.teacher.R;

import java.util.List;

import pull.adapter.BaseListAdapter;

public class SignDayAdapter extends BaseListAdapter<SignDayListBean.DayItemBean> {
	private final Context context;

	private List<SignDayListBean.DayItemBean> days;

	public SignDayAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.sign_day_item, parent, false);
		return new SignDayViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(ViewHolder viewHolder, final int position) {
		final SignDayViewHolder holder = (SignDayViewHolder) viewHolder;
		final SignDayListBean.DayItemBean item = getDataList().get(position);
		if (item == null) {
			return;
		}
		// Shows the day number followed by the day suffix, for example 3 becomes 3天.
		holder.tvDay.setText(item.getDay() + "天");

		// Both branches set all three views, so a reused holder never keeps the previous day's
		// state; a signed day is selected and shows 已签到 (signed), otherwise it shows 未签到 (not
		// signed).
		if (item.getImgChecked() == true) {
			holder.imgIcon.setSelected(true);
			holder.llDaySign.setSelected(true);
			holder.tvName.setText("已签到");
		} else {
			holder.imgIcon.setSelected(false);
			holder.llDaySign.setSelected(false);
			holder.tvName.setText("未签到");
		}
	}

	public class SignDayViewHolder extends ViewHolder {
		private final LinearLayout llDaySign;
		private final TextView tvName;
		private final TextView tvDay;
		private final ImageView imgIcon;

		public SignDayViewHolder(View itemView) {
			super(itemView);
			this.llDaySign = (LinearLayout) itemView.findViewById(R.id.ll_day_sign);
			this.tvName = (TextView) itemView.findViewById(com.ralvodor.wallet.R.id.tv_name);
			this.tvDay = (TextView) itemView.findViewById(R.id.tv_day);
			this.imgIcon = (ImageView) itemView.findViewById(com.ralvodor.wallet.R.id.img_icon);
		}
	}
}
