package com.ralvodor.module.habit.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

/**
 * The habit screens on activity_habit_list_common: a title with a back button over one list and a
 * tip line that shows loading, empty and failed states.
 */
public abstract class HabitListCommonActivity extends FrameBaseActivity {

	protected CusRelativeLayoutOnlyTitle titleLayout;
	protected ListView listView;
	protected TextView emptyTip;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_habit_list_common);
	}

	protected void findCommonViews(int titleRes) {
		titleLayout = mFindViewById(R.id.rel_title);
		listView = mFindViewById(R.id.lv_habit);
		emptyTip = mFindViewById(R.id.tv_empty_tip);
		titleLayout.backButton.setVisibility(View.VISIBLE);
		titleLayout.titleText.setText(titleRes);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		}
	}

	protected void showTip(CharSequence text) {
		emptyTip.setText(text);
		emptyTip.setVisibility(View.VISIBLE);
	}

	public void showLoadingView() {
		showTip(getText(R.string.habit_loading));
		emptyTip.setOnClickListener(null);
	}

	public void stopLoadingView() {
		emptyTip.setVisibility(View.GONE);
	}

	/** Shows the failed tip; a click on it loads again. */
	public void setReTryView() {
		showTip(getText(R.string.habit_load_failed));
		emptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView();
				refresh();
			}
		});
	}
}
