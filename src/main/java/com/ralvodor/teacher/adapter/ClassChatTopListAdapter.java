package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Rows of a class's pinned posts: author, text and an "unpin" button (id btn_settop, tagged with
 * its post under the same id) that goes to the given click listener.
 */
public class ClassChatTopListAdapter extends ItemListAdapter<ClassChatItemDataBean> {

	private final View.OnClickListener clickListener;

	public ClassChatTopListAdapter(Context context, List<ClassChatItemDataBean> items,
			View.OnClickListener clickListener) {
		super(context, items);
		this.clickListener = clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LinearLayout row = newRow(LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.nick = new TextView(context);
			holder.nick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			texts.addView(holder.nick);
			holder.content = new TextView(context);
			holder.content.setMaxLines(2);
			holder.content.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(holder.content);
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			holder.unpin = new Button(context);
			holder.unpin.setId(R.id.btn_settop);
			holder.unpin.setText("取消置顶");
			holder.unpin.setFocusable(false);
			holder.unpin.setOnClickListener(clickListener);
			row.addView(holder.unpin);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ClassChatItemDataBean item = getItem(position);
		holder.nick.setText(item.nick);
		holder.content.setText(item.content);
		holder.unpin.setTag(R.id.btn_settop, item);
		return convertView;
	}

	private static class Holder {
		TextView nick;
		TextView content;
		Button unpin;
	}
}
