/*
 * Requests one page of a class's weekly reports for a check-in id and hands the parsed result to a
 * listener. The constructor creates one callback and stores the listener. loadClassWeeklyReport
 * sends the request with that callback. The inner callback then either parses the JSON reply into
 * a ClassWeeklyReportBean or signals failure, both through the same listener.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.listener.overview.ClassWeeklyReportListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class ClassWeeklyReportModel {

    private HttpCallback callback;
    private ClassWeeklyReportListener listener;

    public ClassWeeklyReportModel(ClassWeeklyReportListener listener) {
        this.callback = new ClassWeeklyReportCallback();
        this.listener = listener;
    }

    /**
     * The loading flag only controls whether a loading indicator is shown; page selects which page
     * of reports the server returns.
     */
    public void loadClassWeeklyReport(final boolean loading, String checkedinId, int page) {

        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(loading);
        requestParams.put("checkinid", checkedinId);
        requestParams.put("page", page);
        HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_report, requestParams, callback);

    }

    private class ClassWeeklyReportCallback extends HttpCallback {
        @Override
        public void onSuccess(int resId, String cont) {
            // Replies for any other request id are ignored, so only this endpoint's result reaches
            // the listener.
            if (resId == R.string.teacher_habit_report) {
                ClassWeeklyReportBean bean = GsonUtil.fromJson(cont, ClassWeeklyReportBean.class);
                listener.onLoaded(bean);
            }
        }

        @Override
        public void onFailure(int resId, Throwable error) {
            if (resId == R.string.teacher_habit_report)
                listener.onLoadFailed();
        }
    }
}
