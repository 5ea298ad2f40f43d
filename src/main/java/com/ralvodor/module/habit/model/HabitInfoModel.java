/*
 * Loads a kindergarten's habit overview from the server and passes it to a listener. loadHabitInfo
 * sends the request through the shared callback. On reply, the callback parses the JSON into a
 * GoodHaabitCenterBean or calls onLoadFailed, but only when the reply belongs to the
 * teacher_habit_info request.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.listener.overview.HabitInfoListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class HabitInfoModel {

    private HttpCallback callback;
    private HabitInfoListener listener;

    public HabitInfoModel(HabitInfoListener listener) {
        this.callback = new HabitInfoCallback();
        this.listener = listener;
    }

    public void loadHabitInfo(final boolean loading, String kid) {

        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(loading);
        // Only the kindergarten id is sent; this request takes no page number.
        requestParams.put("kindergartenid", kid);
        HttpManager.getInstance().requestServer3Https(R.string.teacher_habit_info, requestParams, callback);
    }

    private class HabitInfoCallback extends HttpCallback {
        @Override
        public void onSuccess(int resId, String cont) {
            // The parsed bean is passed on without checking for null or an error code.
            if (resId == R.string.teacher_habit_info) {
                GoodHaabitCenterBean bean = GsonUtil.fromJson(cont, GoodHaabitCenterBean.class);
                listener.onLoaded(bean);
            }
        }

        @Override
        public void onFailure(int resId, Throwable error) {
            if (resId == R.string.teacher_habit_info) {
                listener.onLoadFailed();
            }
        }
    }
}
