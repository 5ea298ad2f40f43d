/*
 * Loads the detail of one habit report for a report id and check-in id and sends the result to a
 * listener. A successful reply is parsed into a HabitHistoryReportDetailBean. The listener
 * receives it only when the bean is non-null and its errcode is 0. The listener has two failure
 * signals: onLoadFailed when the server answers but parsing fails or errcode is non-zero, and
 * onLoadError when the request itself fails.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.listener.HabitRecordDetailListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

public class HabitRecordDetailModel {

    private HttpCallback callback;
    private HabitRecordDetailListener listener;

    public HabitRecordDetailModel(HabitRecordDetailListener listener) {
        this.callback = new HabitRecordDetailCallback();
        this.listener = listener;
    }

    public void loadRecordDetail(final boolean loading, String reportId, String checkedinId) {

        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(loading);
        requestParams.put("reportid", reportId);
        requestParams.put("checkinid", checkedinId);
        // Logs the request parameters at error level before sending.
        LogUtil.e("historyhabit", "data-->" + requestParams.toString());
        HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_recordDetail, requestParams, callback);
    }

    private class HabitRecordDetailCallback extends HttpCallback {
        @Override
        public void onSuccess(int resId, String cont) {
            if (resId == R.string.teacher_habit_recordDetail) {
                LogUtil.e("habithistory", "----->" + cont);
                HabitHistoryReportDetailBean bean = GsonUtil.fromJson(cont, HabitHistoryReportDetailBean.class);
                // A null bean means the JSON could not be parsed. Any non-zero errcode is a
                // server-side rejection. Both cases go to onLoadFailed rather than onLoaded.
                if (bean != null && bean.errcode == 0) {
                    listener.onLoaded(bean);
                    // Runs after the listener has received the bean. It logs the counts of medals
                    // and ranks.
                    LogUtil.e("habithistory", "--bean--->" + bean+"--medals--"+bean.medals.size()+"--ranks--"+bean.ranks.size());
                } else {
                    listener.onLoadFailed();
                    return;
                }

            }
        }

        @Override
        public void onFailure(int resId, Throwable error) {
            LogUtil.e("habithistory", "----->" + error.getMessage());
            if (resId == R.string.teacher_habit_recordDetail) {
                // A transport failure uses onLoadError, so the view can treat it differently from
                // a rejected reply.
                listener.onLoadError();
            }
        }
    }
}
