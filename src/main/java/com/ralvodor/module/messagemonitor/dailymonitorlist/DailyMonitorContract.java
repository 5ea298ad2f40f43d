/*
 * Declares the three roles of the daily monitor list. The presenter pages and refreshes; the view
 * shows the list, its loading, retry, error and empty states, and the title. The request loads one
 * page of items for a kindId, classId and today flag.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;

import java.util.List;

public class DailyMonitorContract {
    interface DailyMonitorPresenter extends BasePresenter {
        void loadData();
        void refresh();
    }

    interface DailyMonitorView {
        /**
         * The presenter passes true when the last page came back short, and the activity uses it
         * as the no-more-data flag.
         */
        void showList(List<DailyMessageMonitorBean.ItemsBean> mList, boolean mIsAll);
        void showLoadingView();
        void stopLoadingView();
        void showRetryView();
        void showErrorView(String error);
        void showEmptyView();
        void setTitle(String title);
    }

    interface DailyMonitorRequest {
        void loadMonitorList(int kindId, String classId, int page, int pageSize, int isToday, HttpCallback httpCallback);
    }
}
