/*
 * Loads one page of weekly habit statistics for a kindergarten and forwards the parsed
 * WeeklyReportBean to a listener. loadWeeklyStat sends kindergartenid and page with the shared
 * callback. The callback either parses the reply for the listener or calls onLoadFailed, and only
 * for the teacher_habit_stat request id.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.listener.overview.WeeklyStatListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class WeeklyStatModel {

    private HttpCallback callback;
    private WeeklyStatListener listener;

    public WeeklyStatModel(WeeklyStatListener listener) {
        this.callback = new WeeklyStatCallback();
        this.listener = listener;
    }

    /**
     * page picks which page of weekly statistics the server returns. The loading flag only toggles
     * the loading indicator.
     */
    public void loadWeeklyStat(final boolean loading, String kid,int page) {

        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(loading);
        requestParams.put("kindergartenid", kid);
        requestParams.put("page", page);
        HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_stat, requestParams, callback);

    }

    private class WeeklyStatCallback extends HttpCallback {
        @Override
        public void onSuccess(int resId, String cont) {
            // Replies for other request ids are dropped silently.
            if (resId == R.string.teacher_habit_stat) {
                WeeklyReportBean bean = GsonUtil.fromJson(cont,WeeklyReportBean.class);
                listener.onLoaded(bean);
            }
        }

        @Override
        public void onFailure(int resId, Throwable error) {
            if (resId == R.string.teacher_habit_stat)
                listener.onLoadFailed();
        }
    }
}
