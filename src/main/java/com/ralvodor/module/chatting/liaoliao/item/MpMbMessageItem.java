package com.ralvodor.module.chatting.liaoliao.item;

import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.teacher.R;

import java.util.Date;

/** A public account's message in the chat list: its row shows when it came. */
public class MpMbMessageItem extends TreeItem<EMMessage> {

	public MpMbMessageItem(EMMessage message) {
		super(message);
	}

	@Override
	public int getLayoutId() {
		return R.layout.bm_chatting_liaoliao_item_mp_qr;
	}

	@Override
	public void bindView(TreeViewHolder holder) {
		TextView time = (TextView) holder.itemView.findViewById(R.id.tv_time);
		time.setText(DateUtils.getTimestampString(new Date(data.getMsgTime())));
	}
}
