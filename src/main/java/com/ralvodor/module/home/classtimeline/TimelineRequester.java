/*
 * Sends the teacher-side timeline requests: ad banners, banner and feed closing, ad click reports,
 * kindergarten and class timelines, replies, likes and reply visibility. Each method fills
 * RequestParams and passes a string resource as the request id to HttpManager.requestServer3Get.
 * Results go to the caller's HttpCallback, or nowhere when null is passed. The guarded methods
 * return early when an id is 0 or empty, and never call the callback in that case.
 */
package com.ralvodor.module.home.classtimeline;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.api.TimelineApis;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.util.LogUtil;
import app.data.prefs.SharedPrefs;

public class TimelineRequester implements TimelineApis.TimelineApi {

    @Override
    public void loadTimeline(Context context, boolean isLoadmore, String outResourceId, String source, String kId, int pagesize, int startPage, String lastTime, final HttpCallback callback) {
    }

    public void fetchAdBanners(HttpCallback callback) {
        RequestParams params = new RequestParams();
        // The banner fetch runs without a loading indicator.
        params.setShowLoading(false);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_banners, params, callback);
    }

    public void closeBanner() {
        // When the user is not logged in, closeBanner only logs the stored openid and sends
        // nothing.
        if (!LoginHelper.isLoggedIn()) {
            LogUtil.error("未登录，openid=" + SharedPrefs.getString("openid", ""));
            return;
        }
        RequestParams params = new RequestParams(false);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_closebanner,
                params, null);
    }

    public void reportAdClick(String adId) {
        // A null or empty ad id is only logged, and no report is sent.
        if (TextUtils.isEmpty(adId)) {
            LogUtil.warn("ad_id=" + adId);
            return;
        }
        RequestParams params = new RequestParams(false);
        params.put("ad_id", adId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_click,
                params, null);
    }


    public void fetchKindergartenTimeline(boolean fetchMore, String kindergartenId, int pageSize, int pageIndex, String lastTime, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // The loading indicator is shown only when fetching more, not on a first load.
        params.setShowLoading(fetchMore);
        params.put("kindergartenid", kindergartenId);
        // start is an offset, not a page number; for example, pageIndex 2 with pageSize 20 sends
        // "40".
        params.put("start", pageIndex * pageSize + "");
        params.put("pagesize", "" + pageSize);
        params.put("lasttime", lastTime);
        // The toolbar list is sent as written and differs from the one the class feed sends.
        params.put("availableToolbar", "teacher,monitor,notify,publicity,rank,attendance,payment,babyvideo,habit,aibeitong");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_kindergarten_timelines, params, callback);
    }

    public void fetchClassFeed(boolean fetchMore, String checkinId, int pageSize, int pageIndex, String lastTime, String kid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(fetchMore);
        params.put("checkinid", checkinId);
        // Unlike the kindergarten timeline, the class feed sends the page index itself rather than
        // an offset.
        params.put("page", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("lasttime", lastTime);
        params.put("kid", kid);
        params.put("availableToolbar", "baby,attendance,notify,payment,habit,rank,babyvideo,aibeitong");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_feed, params, callback);
    }

    public void closeFeed() {
        RequestParams params = new RequestParams(false);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_closefeed,
                params, null);

    }


    @Override
    public void sendReply(TimelineReplyBean replyBean, HttpCallback cb) {
        // A checkinid of 0 returns without calling cb, so the caller gets no reply at all.
        if (replyBean.checkinid == 0) return;
        RequestParams params = new RequestParams();
        params.put("checkinid", replyBean.checkinid);
        params.put("quoteid", replyBean.quoteid);
        params.put("content", replyBean.content);
        params.put("vpic", replyBean.vpic);
        params.put("timelineid", replyBean.timelineid);
        params.put("size", replyBean.size);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinereply, params, cb);
    }

    @Override
    public void deleteReply(long replyid, int checkinId, int position, HttpCallback cb) {
        // A checkinId of 0 skips the request; position is not sent.
        if (checkinId == 0) return;
        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        params.put("replyid", replyid);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_reply_delete, params, cb);
    }

    @Override
    public void likeTimeline(long timelineid, int checkinId, int position, String textId
            , int likeId, HttpCallback hcb) {
        LogUtil.error("TimelineLike", "22=======>checkid===timeline" + timelineid + "===likeid" + likeId);
        // If either id is 0, the like is not sent; position and textId are only part of the
        // signature.
        if ((timelineid == 0 || checkinId == 0)) return;
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("timelineid", timelineid);
        params.put("like", likeId);
        params.put("checkinid", checkinId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinelike, params, hcb);
    }


    public void setReplyVisibility(boolean hide, String replyid, HttpCallback cb) {
        RequestParams params = new RequestParams();
        params.put("replyid", replyid);
        // hide selects the hide endpoint, and false selects the display endpoint.
        int requestId = hide ? R.string.teacher_reply_hide : R.string.teacher_reply_display;
        HttpManager.getInstance().requestServer3Get(requestId, params, cb);
    }

    public void reportAdClick2(String adId) {
        if (TextUtils.isEmpty(adId)) {
            LogUtil.warn("ad_id=" + adId);
            return;
        }
        // Sends the same request as reportAdClick, with the same empty-id guard.
        RequestParams params = new RequestParams(false);
        params.put("ad_id", adId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_click,
                params, null);
    }

    /** After a row was taken out locally, the lists showing the timeline load it again. */
    public void refreshAfterRemove() {
        // Only posts the event; the reloading is done by its subscribers, and nothing is sent to
        // the server here.
        EventBus.post(new RefreshClassChatEvent());
    }
}
