/*
 * Shows the user's redeemed prizes with name, cover image, shipping status and either a redemption
 * code or a courier number, and copies that value to the clipboard on tap.
 */
package com.ralvodor.module.integral.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.integral.bean.MyRewardListBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ToastUtils;
import com.lantemex.ImageLoadHelper;

import pull.adapter.BaseListAdapter;

public class RewardListAdapter extends BaseListAdapter<MyRewardListBean.RewardItemBean> {
	private GoodsGridAdapter itemAdapter;

	public RewardListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_reward_item, parent, false);
		return new RewardViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(ViewHolder viewHolder, final int position) {
		final RewardViewHolder holder = (RewardViewHolder) viewHolder;
		final MyRewardListBean.RewardItemBean item = getDataList().get(position);
		if (item == null) {
			return;
		}
		holder.tvPrizeName.setText(item.getPrizeName());
		// A redemption code takes precedence over a courier number. When neither is set, the label
		// and value are cleared, so a reused holder does not keep the text it already had.
		if (item.getPrizeCode() != null && !TextUtils.isEmpty(item.getPrizeCode())) {
			holder.tvCodeValue.setText(item.getPrizeCode());
			holder.tvCodeLabel.setText("兑换码：");
		} else if (item.getCourierNumber() != null && !TextUtils.isEmpty(item.getCourierNumber())) {
			holder.tvCodeValue.setText(item.getCourierNumber());
			holder.tvCodeLabel.setText("快递单号：");
		} else {
			holder.tvCodeValue.setText("");
			holder.tvCodeLabel.setText("");
		}
		// A status of 0 shows 待发货 (awaiting shipment); every other value shows 已发货 (shipped).
		holder.tvStatus.setText(item.getStatus() == 0 ? "待发货" : "已发货");

		holder.btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the value the row shows at tap time, trimmed; for an item with neither a
				// code nor a courier number, that is the empty string.
				ClipData clipData = ClipData.newPlainText("Label", holder.tvCodeValue.getText().toString().trim());
				cm.setPrimaryClip(clipData);
				ToastUtils.showToast("复制成功");
			}
		});

		// The cover url goes through ShareUrlUtils.formatUrl before it is loaded into the row's
		// image.
		ImageLoadHelper.loadImage(context, (Object) ShareUrlUtils.formatUrl(item.getCoverUrl()), holder.imgGoods);
	}

	/**
	 * Looks up the row views once when the holder is created, so binding only sets content.
	 */
	public class RewardViewHolder extends ViewHolder {
		private final TextView tvPrizeName;
		private final TextView tvCodeLabel;
		private final TextView tvCodeValue;
		private final TextView btnCopy;
		private final TextView tvStatus;
		private final ImageView imgGoods;

		public RewardViewHolder(View itemView) {
			super(itemView);
			this.tvPrizeName = (TextView) itemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
			this.tvCodeLabel = (TextView) itemView.findViewById(R.id.tv_status_str);
			this.tvCodeValue = (TextView) itemView.findViewById(R.id.tv_order_sn);
			this.btnCopy = (TextView) itemView.findViewById(R.id.btn_copy);
			this.tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
			this.imgGoods = (ImageView) itemView.findViewById(R.id.img_goods);
		}
	}
}
