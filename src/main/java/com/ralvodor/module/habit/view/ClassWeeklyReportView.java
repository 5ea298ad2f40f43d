/*
 * View contract that receives the list of class weekly reports to display, with loading behaviour.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.mvp_base.LoadingView;

import java.util.List;

public interface ClassWeeklyReportView extends LoadingView {

    void showWeeklyReportList(List<ClassWeeklyReportBean.ClassWeeklyReport> weeklyReportList);

}
