/*
 * View contract that shows a page of habit history reports or a load-failure view.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.mvp_base.LoadingView;

public interface HabitHistoryView extends LoadingView {

    void showHabitHistoryReportList(HabitHistoryReportBean weeklyReportList);

    void showLoadFailView();

}
