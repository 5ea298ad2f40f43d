/*
 * View contract that receives a list of weekly reports to display, with loading behaviour.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.mvp_base.LoadingView;

import java.util.List;

public interface WeeklyReportView extends LoadingView {

    void showWeeklyReportList(List<WeeklyReportBean.WeeklyReport> weeklyReportList);

}
