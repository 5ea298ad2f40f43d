package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu sheet at the bottom of the screen: one row per item and a cancel row. Tapping an
 * item closes the sheet and tells the listener set (whichever of the listener kinds it is)
 * the item's position.
 */
public class ListDialog extends Dialog {

	/** Told the tapped row and its position; override onItemClick or onItemClicked. */
	public abstract static class ItemClickListener {
		public void onItemClick(View view, int position) {
			onItemClicked(position);
		}

		public void onItemClicked(int position) {
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnMenuItemClickListener {
		void onItemClick(int position);
	}

	public interface OnSheetItemClick {
		void onClick(int which);
	}

	public interface OnOperItemClickL {
		void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface DialogItemListener {
		void onSelected(int position, String text);
	}

	private static final int TEXT_COLOR = 0xff333333;

	/** The first item is a title: shown grey and not tappable. */
	public boolean hasTitle;

	/** The caller's list itself: items it adds or clears later show on the next show(). */
	private List<?> items = new ArrayList<Object>();
	private ItemClickListener itemClickListener;
	private OnItemClickListener onItemClickListener;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSheetItemClick sheetItemClick;
	private OnOperItemClickL operItemClickListener;
	private DialogItemListener dialogItemListener;

	public ListDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public ListDialog(Context context, List<?> items) {
		this(context);
		setItems(items);
	}

	public ListDialog setItems(List<?> list) {
		items = list == null ? new ArrayList<Object>() : list;
		return this;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemClickListener(OnSheetItemClick listener) {
		sheetItemClick = listener;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnOperItemClickListener(OnOperItemClickL listener) {
		operItemClickListener = listener;
	}

	public void setDialogItemListener(DialogItemListener listener) {
		dialogItemListener = listener;
	}

	/** The text colour of an item's row; subclasses colour single items. */
	protected int getItemColor(String item) {
		return TEXT_COLOR;
	}

	@Override
	public void show() {
		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (14 * density);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			final String text = String.valueOf(items.get(i));
			boolean title = hasTitle && i == 0;
			TextView row = row(context, text, title ? 0xff999999 : getItemColor(text), pad);
			if (!title) row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					onItem(v, position, text);
				}
			});
			list.addView(row);
			View line = new View(context);
			line.setBackgroundColor(0xffe5e5e5);
			list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
		}
		TextView cancel = row(context, context.getString(android.R.string.cancel), TEXT_COLOR, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = (int) (8 * density);
		content.addView(cancel, cancelParams);
		setContentView(content);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		super.show();
	}

	private static TextView row(Context context, String text, int color, int pad) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, pad);
		tv.setBackgroundColor(Color.WHITE);
		return tv;
	}

	private void onItem(View view, int position, String text) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(view, position);
		}
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(view, position);
		}
		if (menuItemClickListener != null) {
			menuItemClickListener.onItemClick(position);
		}
		if (sheetItemClick != null) {
			sheetItemClick.onClick(position);
		}
		if (operItemClickListener != null) {
			operItemClickListener.onOperItemClick(null, view, position, position);
		}
		if (dialogItemListener != null) {
			dialogItemListener.onSelected(position, text);
		}
	}

	/** Builds a sheet: new Builder(context).setItems(list).setOnItemClickListener(l).create().show(). */
	public static class Builder {
		private final ListDialog dialog;

		public Builder(Context context) {
			dialog = new ListDialog(context);
		}

		public Builder setItems(List<?> list) {
			dialog.setItems(list);
			return this;
		}

		public Builder setOnItemClickListener(OnItemClickListener listener) {
			dialog.setOnItemClickListener(listener);
			return this;
		}

		public ListDialog create() {
			return dialog;
		}
	}

	/** Colours a subclass's getItemColor picks from: a greyed, a warning and the normal item. */
	protected int grayColor = 0xff999999;
	protected int redColor = 0xffff4444;
	protected int normalColor = TEXT_COLOR;
}
