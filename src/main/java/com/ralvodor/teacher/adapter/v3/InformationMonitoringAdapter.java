package com.ralvodor.teacher.adapter.v3;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Rows of the information monitoring list: the author and text of a post (or of a reply) and a
 * manage button. Taps on the row, the author and the button go to the screen (the context, when
 * it is a click listener) with the row position as tag.
 */
public class InformationMonitoringAdapter extends ItemListAdapter<InformationMonitoringListParseBean.InfomationMonitoringData> {

	public InformationMonitoringAdapter(Context context,
			List<InformationMonitoringListParseBean.InfomationMonitoringData> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout row = newRow(LinearLayout.VERTICAL, Gravity.NO_GRAVITY);
			row.setId(R.id.timeline_item);
			holder.nameText = new TextView(context);
			holder.nameText.setId(R.id.textUserName);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.addView(holder.nameText);
			holder.contentText = new TextView(context);
			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			row.addView(holder.contentText);
			holder.manageButton = new Button(context);
			holder.manageButton.setId(R.id.btn_manager);
			holder.manageButton.setText("管理");
			row.addView(holder.manageButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.row = row;
			if (context instanceof View.OnClickListener) {
				View.OnClickListener listener = (View.OnClickListener) context;
				row.setOnClickListener(listener);
				holder.nameText.setOnClickListener(listener);
				holder.manageButton.setOnClickListener(listener);
			}
			convertView = row;
			convertView.setTag(R.id.btn_manager, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.btn_manager);
		}
		InformationMonitoringListParseBean.InfomationMonitoringData data = getItem(position);
		if (data.timeline != null) {
			holder.nameText.setText(data.timeline.nick);
			holder.contentText.setText(data.timeline.content);
		} else if (data.reply != null) {
			holder.nameText.setText(data.reply.nick);
			holder.contentText.setText(data.reply.content);
		} else {
			holder.nameText.setText("");
			holder.contentText.setText("");
		}
		holder.row.setTag(position);
		holder.nameText.setTag(position);
		holder.manageButton.setTag(position);
		return convertView;
	}

	private static class Holder {
		View row;
		TextView nameText;
		TextView contentText;
		Button manageButton;
	}
}
