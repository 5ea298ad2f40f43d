package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.adapter.ItemListAdapter;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.swipelayout.util.Attributes;

import java.util.List;

/**
 * Rows of the class (type 0) or community (type 1) message list. A row swipes left to show its
 * delete button; in Single mode only one row stays open. Taps on the row (bg_layout), the sender
 * (imgIcon, textTitle) and delete (lin_delete) go to the screen when it is a click listener, each
 * view tagged with its message (the sender views also under the id "image").
 */
public class MessageListAdapter extends ItemListAdapter<ClassAndCommunityMessageBean> {

	public static final int TYPE_CLASS = 0;
	public static final int TYPE_COMMUNITY = 1;

	private final int type;
	private Attributes.Mode mode = Attributes.Mode.Single;
	private SwipeRow openRow;

	public MessageListAdapter(Context context, List<ClassAndCommunityMessageBean> items) {
		this(context, items, TYPE_CLASS);
	}

	public MessageListAdapter(Context context, List<ClassAndCommunityMessageBean> items, int type) {
		super(context, items);
		this.type = type;
	}

	public void setMode(Attributes.Mode mode) {
		this.mode = mode;
	}

	/** Closes any open row and redraws the list from its messages. */
	public void refreshData() {
		closeOpenRow();
		notifyDataSetChanged();
	}

	/** Closes any open row and redraws the list from its messages. */
	public void updateData() {
		refreshData();
	}

	private void closeOpenRow() {
		if (openRow != null) {
			openRow.close();
			openRow = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeRow row = (SwipeRow) convertView;
		if (row == null) {
			row = new SwipeRow(context);
		}
		row.close();
		int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		if (row.content.getLayoutParams().width != width) {
			row.content.getLayoutParams().width = width;
			row.content.requestLayout();
		}
		ClassAndCommunityMessageBean message = getItem(position);
		row.title.setText(message.nick);
		row.title.setTypeface(null, "2".equals(message.status) ? Typeface.NORMAL : Typeface.BOLD);
		String from = type == TYPE_COMMUNITY ? message.platename : message.classname;
		row.content.setTag(message);
		row.text.setText(message.content);
		row.from.setText((from == null ? "" : from + "  ")
				+ (message.createdatetime > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", message.createdatetime * 1000) : ""));
		if (!TextUtils.isEmpty(message.photo)) {
			Glide.with(context).load(message.photo).into(row.icon);
		} else {
			row.icon.setImageDrawable(null);
		}
		row.icon.setTag(R.id.image, message);
		row.title.setTag(message);
		row.title.setTag(R.id.image, message);
		row.delete.setTag(message);
		return row;
	}

	/** A message row that scrolls sideways to uncover its delete button. */
	private class SwipeRow extends HorizontalScrollView {

		final LinearLayout content;
		final ImageView icon;
		final TextView title;
		final TextView text;
		final TextView from;
		final TextView delete;
		private final int deleteWidth = dp(80);

		SwipeRow(Context context) {
			super(context);
			setHorizontalScrollBarEnabled(false);
			setOverScrollMode(OVER_SCROLL_NEVER);
			LinearLayout inner = new LinearLayout(context);
			inner.setOrientation(LinearLayout.HORIZONTAL);
			addView(inner);

			content = new LinearLayout(context);
			content.setId(R.id.bg_layout);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setGravity(Gravity.CENTER_VERTICAL);
			content.setPadding(dp(12), dp(10), dp(12), dp(10));
			content.setBackgroundColor(Color.WHITE);
			icon = new ImageView(context);
			icon.setId(R.id.imgIcon);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			content.addView(icon, new LinearLayout.LayoutParams(dp(44), dp(44)));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(10), 0, 0, 0);
			title = new TextView(context);
			title.setId(R.id.textTitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			texts.addView(title);
			text = new TextView(context);
			text.setMaxLines(2);
			text.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(text);
			from = new TextView(context);
			from.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts.addView(from);
			content.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			inner.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			delete = new TextView(context);
			delete.setId(R.id.lin_delete);
			delete.setText("删除");
			delete.setGravity(Gravity.CENTER);
			delete.setTextColor(Color.WHITE);
			delete.setBackgroundColor(Color.RED);
			inner.addView(delete, new LinearLayout.LayoutParams(deleteWidth, ViewGroup.LayoutParams.MATCH_PARENT));

			if (context instanceof View.OnClickListener) {
				View.OnClickListener listener = (View.OnClickListener) context;
				content.setOnClickListener(listener);
				icon.setOnClickListener(listener);
				title.setOnClickListener(listener);
				delete.setOnClickListener(listener);
			}
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			boolean handled = super.onTouchEvent(ev);
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (getScrollX() > deleteWidth / 2) {
					smoothScrollTo(deleteWidth, 0);
					if (mode == Attributes.Mode.Single && openRow != null && openRow != this) {
						openRow.close();
					}
					openRow = this;
				} else {
					smoothScrollTo(0, 0);
					if (openRow == this) {
						openRow = null;
					}
				}
				return true;
			}
			return handled;
		}
	}
}
