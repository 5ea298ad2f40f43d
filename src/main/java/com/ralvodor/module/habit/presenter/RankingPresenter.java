package com.ralvodor.module.habit.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.module.habit.listener.overview.WeeklyRankingListener;
import com.ralvodor.module.habit.model.WeeklyRankingModel;
import com.ralvodor.module.habit.view.RankingView;
import com.ralvodor.util.IntentUtils;

/**
 * 每周排行: loads a kindergarten's weekly class ranking for one habit and hands it to the screen.
 */
public class RankingPresenter implements WeeklyRankingListener {

	private final RankingView view;
	private final WeeklyRankingModel model;
	private WeeklyRankingBean.InfoBean info;

	public RankingPresenter(RankingView view) {
		this.view = view;
		this.model = new WeeklyRankingModel(this);
	}

	public void loadRanking(boolean loading, String kindergartenId, int templateId) {
		model.loadWeeklyRanking(loading, kindergartenId, templateId);
	}

	/** Opens the habit's description page, once the ranking has brought it. */
	public void showAbout(Context context) {
		if (info != null && !TextUtils.isEmpty(info.desc_url)) {
			IntentUtils.openUrl(context, info.desc_url);
		}
	}

	@Override
	public void onLoaded(WeeklyRankingBean bean) {
		view.stopLoadingView();
		if (bean == null) {
			view.setReTryView();
			return;
		}
		info = bean.info;
		view.showHabitInfo(bean.info);
		view.showRankingListData(bean.ranks);
	}

	@Override
	public void onLoadFailed() {
		view.stopLoadingView();
		view.setReTryView();
	}
}
