/*
 * Fetches one page of a habit's past records for a check-in id and template id and forwards the
 * parsed HabitHistoryReportBean to a listener. loadPastRecords builds the request and logs its
 * parameters before sending it. The inner callback logs the raw reply and then either parses it
 * for the listener or calls onLoadFailed.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.listener.HabitPastRecordListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

public class HabitPastRecordModel {

    private HttpCallback callback;
    private HabitPastRecordListener listener;

    public HabitPastRecordModel(HabitPastRecordListener listener) {
        this.callback = new HabitPastRecordCallback();
        this.listener = listener;
    }

    /**
     * templeteId is sent as a string under the key templateid, and page selects which page of
     * history the server returns.
     */
    public void loadPastRecords(final boolean loading, String checkedinId, String templeteId, int page) {

        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(loading);
        requestParams.put("checkinid", checkedinId);
        requestParams.put("templateid", templeteId);
        requestParams.put("page", page);
        // Logs the full parameter set at error level before the request goes out.
        LogUtil.e("habithistory", "data------》" + requestParams.toString());
        HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_pastRecord, requestParams,
                callback);
    }

    private class HabitPastRecordCallback extends HttpCallback {
        @Override
        public void onSuccess(int resId, String cont) {
            // Other request ids are ignored, so the raw reply is logged and parsed only for this
            // endpoint.
            if (resId == R.string.teacher_habit_pastRecord) {
                LogUtil.e("habithistory", "----->" + cont);
                HabitHistoryReportBean bean = GsonUtil.fromJson(cont, HabitHistoryReportBean.class);
                listener.onLoaded(bean);
            }
        }

        @Override
        public void onFailure(int resId, Throwable error) {
            // This log runs for every failure, whatever the request id. A matching failure is then
            // logged a second time after the listener call.
            LogUtil.e("habithistory", "----->" + error.getMessage());
            if (resId == R.string.teacher_habit_pastRecord) {
                listener.onLoadFailed();
                LogUtil.e("habithistory", "----->" + error.getMessage());
            }
        }
    }
}
