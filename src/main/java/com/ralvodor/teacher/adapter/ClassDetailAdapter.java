package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.ClassDetailMessageBean;

import java.util.List;

/**
 * The replies under a post on its detail screen, one row each: "nick: content", or
 * "nick reply quoted-nick: content" when the reply answers another one. Hidden replies are greyed.
 */
public class ClassDetailAdapter extends ItemListAdapter<ClassDetailMessageBean> {

	/** The viewer's check-in in the post's class. */
	private final String checkinId;

	public ClassDetailAdapter(Context context, List<ClassDetailMessageBean> items, String checkinId) {
		super(context, items);
		this.checkinId = checkinId;
	}

	/** True when the reply at this position was written from the viewer's own check-in. */
	public boolean isMine(int position) {
		ClassDetailMessageBean message = getItem(position);
		return message.reply != null && !TextUtils.isEmpty(checkinId) && checkinId.equals(message.reply.checkinid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		ClassDetailMessageBean message = getItem(position);
		StringBuilder text = new StringBuilder();
		if (message.reply != null) {
			text.append(message.reply.nick == null ? "" : message.reply.nick);
			if (message.quote != null && !TextUtils.isEmpty(message.quote.nick)) {
				text.append(" @").append(message.quote.nick);
			}
			text.append(": ").append(message.reply.content == null ? "" : message.reply.content);
			row.setAlpha(message.reply.isHidden() ? 0.5f : 1f);
		}
		// A tap on the row opens the screen's reply menu (its onClick reads the message from the tag).
		row.setId(com.ralvodor.teacher.R.id.rel_chatdetail_item);
		row.setTag(message);
		row.setOnClickListener((View.OnClickListener) context);
		row.setText(text);
		return row;
	}
}
