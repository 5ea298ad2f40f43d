/*
 * Keeps one timeline helper response per user per day in SharedPrefs, with every key suffixed by
 * the user id. fetchRecommend serves the stored bean when it was saved on today's day of the year;
 * otherwise it may call the server, store the raw response and the day, and then parse it.
 * showRecommendIfNeeded decides whether the callback runs by comparing a separate shown-day
 * record, so through loadRecommend a caller hears at most once per day number.
 */
package com.ralvodor.module.home;

import app.data.prefs.SharedPrefs;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.JsonObjectCallback;

import java.util.Calendar;

public class TimelineRecommendHelper {
    private static volatile TimelineRecommendHelper instance;
    private final String beanKey = "TimelineRecommendHelper.bean";
    private final String lastDayKey = "TimelineRecommendHelper.lastDay";
    private final String shownDayKey = "TimelineRecommendHelper.shownDay";
    /**
     * Shared between fetchRecommend and the response handler, which both write it.
     */
    private int lastDay;

    private TimelineRecommendHelper() {
    }

    public static TimelineRecommendHelper getInstance() {
        if (instance == null) {
            synchronized (TimelineRecommendHelper.class) {
                if (instance == null) {
                    instance = new TimelineRecommendHelper();
                }
            }
        }
        return instance;
    }

    public void loadRecommend(JsonObjectCallback<TimelineHelperParseBean> callback) {
        fetchRecommend(callback, true);
    }

    public void fetchRecommend(final JsonObjectCallback<TimelineHelperParseBean> callback, final boolean fetchAnyway) {
        final String userId = String.valueOf(LoginHelper.getUserId());
        lastDay = SharedPrefs.getInt(lastDayKey + userId, 0);
        TimelineHelperParseBean bean = GsonUtil.fromJson(SharedPrefs.getString(beanKey + userId, ""), TimelineHelperParseBean.class);
        // A stored day of 0, the default, never matches, since DAY_OF_YEAR runs from 1 to 366.
        if (bean != null && bean.isSuccess() && lastDay == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            showRecommendIfNeeded(callback, bean, fetchAnyway, userId);
            return;
        }
        // Without fetchAnyway, a request is made only when today's stored result was missing or
        // unsuccessful.
        if (fetchAnyway || lastDay == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            RequestParams params = new RequestParams();
            HttpManager.getInstance().requestServer3(R.string.teacher_timeline_helper, params, new HttpCallback() {
                @Override
                public void onSuccess(int code, String response) {
                    lastDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    SharedPrefs.putInt(lastDayKey + userId, lastDay);
                    SharedPrefs.putString(beanKey + userId, response);
                    TimelineHelperParseBean bean = GsonUtil.fromJson(response, TimelineHelperParseBean.class);
                    if (bean != null && bean.isSuccess()) {
                        showRecommendIfNeeded(callback, bean, fetchAnyway, userId);
                    }
                }
            });
        }
    }

    private void showRecommendIfNeeded(JsonObjectCallback<TimelineHelperParseBean> callback, TimelineHelperParseBean bean, boolean fetchAnyway, String userId) {
        int shownDay = SharedPrefs.getInt(shownDayKey + userId, 0);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // With fetchAnyway true, a shownDay of 45 on day 45 skips the callback; with fetchAnyway
        // false the callback runs every time, and each call records today.
        if (shownDay != day || !fetchAnyway) {
            SharedPrefs.putInt(shownDayKey + userId, day);
            if (callback != null) {
                callback.onSuccess(bean);
            }
        }
    }
}
