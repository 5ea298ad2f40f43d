package com.ralvodor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.bean.ChatUser;

import java.util.List;

/**
 * Rows of a contact picker whose items are chat users (picture and name) or plain entries shown by
 * their text. A tapped row tells the listener its index in the items.
 */
public class ContactAdapter2 extends ItemListAdapter<Object> {

	public interface ItemClickListener {
		void onItemClick(int position);
	}

	private final ItemClickListener listener;

	public ContactAdapter2(Context context, List<?> items, ItemClickListener listener) {
		super(context, items);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout row = newRow(LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
			int padding = row.getPaddingLeft();
			holder.avatar = new ImageView(context);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.avatar, new LinearLayout.LayoutParams(padding * 3, padding * 3));
			holder.name = new TextView(context);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.name.setPadding(padding, 0, 0, 0);
			row.addView(holder.name);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Object item = getItem(position);
		if (item instanceof ChatUser) {
			ChatUser user = (ChatUser) item;
			holder.avatar.setVisibility(View.VISIBLE);
			holder.name.setText(!TextUtils.isEmpty(user.remarkname) ? user.remarkname : user.nick);
			if (!TextUtils.isEmpty(user.photo)) {
				Glide.with(context).load(user.photo).into(holder.avatar);
			} else {
				holder.avatar.setImageDrawable(null);
			}
		} else {
			holder.avatar.setVisibility(View.GONE);
			holder.name.setText(item == null ? "" : String.valueOf(item));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	private static class Holder {
		ImageView avatar;
		TextView name;
	}
}
