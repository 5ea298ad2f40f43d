/*
 * Builds a full-width dialog listing one centered text row per non-empty title, with thin dividers
 * between rows, plus a cancel row from the layout. Each row's tag holds its position in the titles
 * array and the cancel row's tag holds titles.length. onClick reports that index to the optional
 * listener and then dismisses the dialog. show and dismiss log exceptions instead of throwing.
 */
package com.ralvodor.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.wallet.R;

public class OptionsMenu implements View.OnClickListener {

	public interface OnItemClickListener {
		void onItemClick(View v, int index);
	}

	private OnItemClickListener listener;
	private Dialog dialog;

	public OptionsMenu(Context context, String[] titles) {
		// Row height, divider thickness and divider side margins are given in dp and converted to
		// pixels for the current density.
		final int HEIGHT = DensityUtils.dip2px(context, 50);
		final int LINE_HEIGHT = DensityUtils.dip2px(context, 1);
		final int MARGIN = DensityUtils.dip2px(context, 10);
		final int textColor = context.getResources().getColor(R.color.format_blue);

		View view = View.inflate(context, com.ralvodor.teacher.R.layout.options_publish, null);
		LinearLayout menuView = view.findViewById(com.ralvodor.teacher.R.id.menu_group);
		// Skipped empty titles keep their index, so reported indexes match positions in the titles
		// array rather than visible rows; for titles {"A", "", "B"}, tapping B reports 2.
		for (int i = 0; i < titles.length; i++) {
			String text = titles[i];
			if (TextUtils.isEmpty(text)) {
				continue;
			}
			// A divider precedes every kept row except index 0, so when titles[0] is empty the
			// first visible row still has a divider above it.
			if (i > 0) {
				View divider = new View(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, LINE_HEIGHT);
				params.leftMargin = MARGIN;
				params.rightMargin = MARGIN;
				divider.setLayoutParams(params);
				divider.setBackgroundResource(R.color.line_list_item);
				menuView.addView(divider);
			}
			TextView item = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT);
			item.setLayoutParams(params);
			item.setTextColor(textColor);
			item.setTextSize(16);
			item.setText(text);
			item.setGravity(Gravity.CENTER);
			item.setTag(i);
			item.setOnClickListener(this);
			menuView.addView(item);
		}
		View cancel = view.findViewById(com.ralvodor.teacher.R.id.text_cancel);
		// Cancel reports one past the last title index; with three titles the listener receives 3.
		cancel.setTag(titles.length);
		cancel.setOnClickListener(this);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		dialog = new Dialog(context, com.ralvodor.teacher.R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(com.ralvodor.teacher.R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// These offsets reach the window through onWindowAttributesChanged below; where they place
		// it depends on the gravity set by the dialog style.
		wl.y = metrics.heightPixels;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		try {
			dialog.show();
		} catch (Exception e) {
			LogUtil.printException("", e);
		}
	}

	public void dismiss() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			LogUtil.printException("", e);
		}
	}

	@Override
	public void onClick(View v) {
		// Every tag is an int boxed in the constructor, so the cast holds for each title row and
		// for cancel.
		int index = (Integer) v.getTag();
		if (listener != null) {
			listener.onItemClick(v, index);
		}
		// The dialog closes after any click, including cancel and when no listener is set.
		dismiss();
	}

}
