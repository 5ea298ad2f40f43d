/*
 * Loads a weekly habit ranking for a kindergarten and template and passes the parsed
 * WeeklyRankingBean to a listener. loadWeeklyRanking sends the request through the shared
 * callback. The callback either parses the reply for the listener or calls onLoadFailed, in both
 * cases only for the teacher_habit_rank request.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.listener.overview.WeeklyRankingListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class WeeklyRankingModel {

    private HttpCallback callback;
    private WeeklyRankingListener listener;

    public WeeklyRankingModel (WeeklyRankingListener listener) {
        this.callback = new WeeklyRankingCallback();
        this.listener = listener;
    }

    /**
     * Here the template id is an int and is sent as a number under templateid. This request has no
     * page parameter.
     */
    public void loadWeeklyRanking(final boolean loading, String kid, int templeteId) {
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(loading);
        requestParams.put("kindergartenid", kid);
        requestParams.put("templateid", templeteId);
        HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_rank, requestParams, callback);
    }

    private class WeeklyRankingCallback extends HttpCallback {
        @Override
        public void onSuccess(int resId, String cont) {
            // The bean goes to the listener unchecked, even if parsing returned null.
            if (resId == R.string.teacher_habit_rank) {
               WeeklyRankingBean bean = GsonUtil.fromJson(cont,WeeklyRankingBean.class);
                listener.onLoaded(bean);
            }
        }

        @Override
        public void onFailure(int resId, Throwable error) {
            if (resId == R.string.teacher_habit_rank)   listener.onLoadFailed();
        }
    }
}
