/*
 * View contract for a weekly ranking screen. It shows the habit's summary info and the list of
 * ranked entries.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.mvp_base.LoadingView;

import java.util.List;

public interface RankingView extends LoadingView {

    void showHabitInfo(WeeklyRankingBean.InfoBean info);

    void showRankingListData(List<WeeklyRankingBean.RankBean> ranks);

}
