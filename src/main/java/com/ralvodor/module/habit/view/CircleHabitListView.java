/*
 * View contract showing a habit list and a circular progress of finished habits out of total.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.mvp_base.LoadingView;

import java.util.List;

public interface CircleHabitListView extends LoadingView {

    void showHabitListData(List<GoodHaabitCenterBean.HabitBean> lists);

    void setCircleProgressBar(int finished, int total);
}
