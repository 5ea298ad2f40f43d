/*
 * View contract for a habit header. It shows a state with a title and description, a day count, a
 * coloured progress, an expandable habit list, and failure or empty states.
 */
package com.ralvodor.module.habit.view;

import android.widget.BaseExpandableListAdapter;

import com.ralvodor.mvp_base.LoadingView;

public interface HabitHeaderView extends LoadingView {

    void showHeaderState(int state, String title, String description);

    void showDayInfo(int totalDays);

    void showProgressView(float progress, int progressColor, int trackColor, String text);

    void showFailed();

    void showHabitList(BaseExpandableListAdapter adapter);

    /**
     * resId is a resource id for the empty-state content.
     */
    void showEmpty(int resId);
}
