package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Rows of the community's plates: picture, name (bold while unread), description and counts. A
 * tapped row (id rel_item, tagged with its Plate) goes to the screen when it is a click listener.
 */
public class PlateAdapter extends ItemListAdapter<CommunityParseBean.Plate> {

	public PlateAdapter(Context context, List<CommunityParseBean.Plate> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout row = new LinearLayout(context);
			row.setId(R.id.rel_item);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(12), dp(10), dp(12), dp(10));
			holder.photo = new ImageView(context);
			holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.photo, new LinearLayout.LayoutParams(dp(50), dp(50)));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(10), 0, 0, 0);
			holder.name = new TextView(context);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.name.setTextColor(Color.BLACK);
			texts.addView(holder.name);
			holder.desc = new TextView(context);
			holder.desc.setSingleLine(true);
			holder.desc.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(holder.desc);
			holder.count = new TextView(context);
			holder.count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts.addView(holder.count);
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			if (context instanceof View.OnClickListener) {
				row.setOnClickListener((View.OnClickListener) context);
			}
			holder.row = row;
			convertView = row;
			convertView.setTag(R.id.rel_item, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.rel_item);
		}
		CommunityParseBean.Plate plate = getItem(position);
		holder.name.setText(plate.name);
		holder.name.setTypeface(null, plate.isRead ? Typeface.NORMAL : Typeface.BOLD);
		holder.desc.setText(plate.desc);
		holder.count.setText("话题 " + plate.post_count + "  回复 " + plate.reply_count);
		if (!TextUtils.isEmpty(plate.photo)) {
			Glide.with(context).load(plate.photo).into(holder.photo);
		} else {
			holder.photo.setImageDrawable(null);
		}
		holder.row.setTag(plate);
		return convertView;
	}

	private static class Holder {
		View row;
		ImageView photo;
		TextView name;
		TextView desc;
		TextView count;
	}
}
