package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.WebsiteItem;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Cells of the class website grid: picture, title and a line of explanation. A tapped cell (id
 * lin_container, tagged with its item under the same id) goes to the screen when it is a click
 * listener.
 */
public class WebsiteAdapter extends ItemListAdapter<WebsiteItem> {

	public WebsiteAdapter(Context context, List<WebsiteItem> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout cell = newRow(LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
			cell.setId(R.id.lin_container);
			int padding = cell.getPaddingLeft();
			holder.image = new ImageView(context);
			cell.addView(holder.image, new LinearLayout.LayoutParams(padding * 5, padding * 5));
			holder.title = new TextView(context);
			holder.title.setGravity(Gravity.CENTER);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.title.setTextColor(Color.BLACK);
			cell.addView(holder.title);
			holder.info = new TextView(context);
			holder.info.setGravity(Gravity.CENTER);
			holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			cell.addView(holder.info);
			if (context instanceof View.OnClickListener) {
				cell.setOnClickListener((View.OnClickListener) context);
			}
			holder.cell = cell;
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		WebsiteItem item = getItem(position);
		holder.image.setImageResource(item.backgroundRes);
		holder.title.setText(item.titleRes);
		holder.info.setText(item.infoRes);
		holder.cell.setTag(R.id.lin_container, item);
		return convertView;
	}

	private static class Holder {
		View cell;
		ImageView image;
		TextView title;
		TextView info;
	}
}
