package com.ralvodor.module.habit.activity;

import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.adapter.HabitListAdapter;
import com.ralvodor.module.habit.callback.HabitListCallback;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;

/**
 * 好习惯列表（老师版）: the habits of one class (check-in id). A started habit opens its info
 * screen, the others their introduction; a published check-in brings a reload.
 */
public class HabitListAty extends HabitListCommonActivity implements HabitListCallback {

	private String checkinId;
	private HabitListAdapter adapter;
	private final ArrayList<HabitListParseBean.Habits> habits = new ArrayList<>();

	@Override
	protected void findViewById() {
		findCommonViews(R.string.title_habit_list);
	}

	@Override
	protected void setListener() {
		super.setListener();
		emptyTip.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		checkinId = getIntent().getStringExtra("checkinid");
		adapter = new HabitListAdapter(this, habits, this);
		listView.setAdapter(adapter);
		loadHabits();
	}

	@Override
	protected void refresh(Object... params) {
		loadHabits();
	}

	@Override
	public String getCheckinId() {
		return checkinId;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == emptyTip) {
			loadHabits();
		}
	}

	/** A check-in was published: its habit's state changed. */
	public void onEventMainThread(HabitListRefreshEvent event) {
		loadHabits();
	}

	private void loadHabits() {
		RequestParams params = new RequestParams();
		params.put("checkinid", checkinId);
		HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_list, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				HabitListParseBean bean = GsonUtil.fromJson(response, HabitListParseBean.class);
				if (bean == null || bean.errcode != 0) {
					showTip(bean != null && bean.errmsg != null ? bean.errmsg : getString(R.string.habit_load_failed));
					return;
				}
				habits.clear();
				if (bean.list != null) {
					habits.addAll(bean.list);
				}
				adapter.notifyDataSetChanged();
				if (habits.isEmpty()) {
					showTip(getString(R.string.habit_list_empty));
				} else {
					emptyTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int action, Throwable error) {
				showTip(getString(R.string.habit_load_failed));
			}
		});
	}
}
