/*
 * View contract for a habit report's detail. It shows the loaded detail, a load failure, and
 * whether sharing is enabled.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.mvp_base.LoadingView;

public interface HabitHistoryDetailView extends LoadingView {

    void showHabitHistoryDetailReportList(HabitHistoryReportDetailBean weeklyReportList);

    void onFailLoadView();

    void isClickCanShare(boolean canShare);
}
