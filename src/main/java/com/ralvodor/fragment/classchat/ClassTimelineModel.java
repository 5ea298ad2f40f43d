/*
 * Sends the class timeline's network requests and merges their results back into the shared
 * ClassChatModel held in classHome. Most request methods build a RequestParams, choose an endpoint
 * by string resource id, and pass the single TimelineResponseHandler as the callback. That handler
 * switches on the same resource id, parses the JSON into the matching parse bean, calls a
 * classHome handler, and then calls classHome.refresh(). A few ad-related requests pass a null
 * callback, so their replies are never read here. The two activity-result methods do not send
 * requests: they edit classHome.replyItem and classHome.topList in place from Intent extras, then
 * call classHome.loadFirstPage().
 */
package com.ralvodor.fragment.classchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageQuoteBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.ClassTypeParseBean;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListDayParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.TimelineReplyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import app.data.prefs.SharedPrefs;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

import java.util.ArrayList;

/**
 * Each ChatListView method here sends a request rather than updating a view, and most method names
 * say little about what is sent. Before changing a method, go by the endpoint resource id it
 * passes to HttpManager and by the matching case in TimelineResponseHandler, not by its name.
 */
public class ClassTimelineModel implements ClassTimelineContract.ChatListView {

    /**
     * Holds the shared state: listType, replyItem, topList, checkinId, classCheckin and
     * isAllPublish are read from it, and the handle* results are written back to it. The
     * constructor sets it, and no method here checks it for null.
     */
    public ClassChatModel classHome;
    /**
     * One handler serves every request that passes it. Its switch tells replies apart only by
     * resultCode, so it relies on resultCode carrying the resource id that was requested.
     */
    private TimelineResponseHandler responseHandler = new TimelineResponseHandler();
    /**
     * Set by openClassDetail and read when the like reply arrives, for the TaskRewardUtils report.
     * A second like sent before the first reply comes back overwrites it, so both reports use the
     * newer id.
     */
    private String timelineId;

    ClassTimelineModel(ClassChatModel timelineHomePresent) {
        this.classHome = timelineHomePresent;
    }

    @Override
    public void openClassDetail(String timelineid, String like, String checkinid) {
        LogUtil.e("TimelineLike", "11=======>checkid===timeline" + timelineid+"===likeid"+like);
        timelineId = timelineid;
        if (!TextUtils.isEmpty(timelineid)) {
            RequestParams params = new RequestParams();
            params.setShowProgress(false);
            params.put("timelineid", timelineid);
            params.put("like", like);
            params.put("checkinid", checkinid);
            HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinelike, params, responseHandler);
        }
    }

    @Override
    public void showToast(String ad) {
        if (TextUtils.isEmpty(ad)) {
            LogUtil.debug("ad_id=" + ad);
            return;
        }
        RequestParams params = new RequestParams(false);
        params.put("ad_id", ad);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_click, params, null);
    }

    @Override
    public void onLoadComplete() {
        RequestParams params = new RequestParams(false);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_closebanner, params, null);
    }

    @Override
    public void bindReplyHolder(String ad, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowProgress(false);
        params.put("kindergartenId", ad);
        HttpManager.getInstance().requestLive(R.string.api_teacher_tv_live_sdk, params, callback);
    }

    @Override
    public void onRefresh() {
        RequestParams params = new RequestParams(false);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_closefeed, params, null);
    }


    @Override
    public void showClassDialog(Context context, boolean isShare, String kid, final String id) {
        // Maps classHome.listType to the style parameter. Values 1 to 5 pass through, 10 becomes
        // "4", and anything else (0, negatives, 6 to 9, above 10) falls back to "1". For example,
        // listType 3 sends "3", 10 sends "4" and 7 sends "1".
        String style = "1";
        if (classHome.listType > 0 && classHome.listType <= 5) {
            style = String.valueOf(classHome.listType);
        } else if (classHome.listType == 10) {
            style = "4";
        }

        RequestParams params = new RequestParams();
        params.setProgressDialog((Activity) context, true);
        params.put("timelineid", id);
        params.put("kindergartenid", kid);
        params.put("style", style);
        // The handler treats the two endpoints differently on success: sync goes to
        // handleBaseResult, and cancel goes to handleDeleteResult.
        int url = isShare ? R.string.teacher_timeline_cancelSyncTimelineWeb
                : R.string.teacher_timeline_syncTimelineWeb;
        HttpManager.getInstance().requestServer3Get(url, params, responseHandler);
    }

    @Override
    public void showUserInfo(Context context, String checkinid, String replyid) {
        RequestParams params = new RequestParams();
        params.setProgressDialog((Activity) context, true);
        LogUtil.e("ClassModel"," requestDeleteReply  checkinid"+checkinid);
        params.put("checkinid", checkinid);
        params.put("replyid", replyid);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_reply_delete, params, responseHandler);
    }

    @Override
    public void updateReplyState(String kindergartenid, int start, int like, int counts, String lasttime) {
        RequestParams params = new RequestParams();
        params.setShowProgress(true);
        params.put("checkinid", kindergartenid);
        params.put("method", start + "");
        params.put("listid", like + "");
        params.put("pagesize", counts + "");
        params.put("style", classHome.listType + "");
        params.put("lasttime", lasttime);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_class_style, params, responseHandler);
    }

    @Override
    public void refreshClassList(boolean showProgress, int flag, String extra, int pageSize, int pageIndex, String lastId) {
        RequestParams params = new RequestParams();
        params.setShowProgress(showProgress);
        params.put("kindergartenid", extra);
        params.put("start", pageSize * pageIndex + "");
        params.put("pagesize", pageSize + "");
        params.put("lasttime", lastId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_kindergarten_timelines, params, responseHandler);
    }

    @Override
    public void updateLikeCount(String kid, int pageSize, int pageCurrent) {
        RequestParams params = new RequestParams();
        params.setShowProgress(true);
        params.put("kindergartenid", kid);
        params.put("start", pageSize * pageCurrent + "");
        params.put("pagesize", pageSize + "");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_getInformationMonitor, params, responseHandler);
    }

    @Override
    public void onLoadMore() {
        RequestParams params = new RequestParams();
        params.setShowProgress(false);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_banners, params, responseHandler);
    }

    @Override
    public void updateTimelineState(String kindergartenId, int pageSize, int index, int count) {
        RequestParams params = new RequestParams();
        params.setShowProgress(true);
        params.put("checkinid", kindergartenId);
        params.put("method", pageSize + "");
        params.put("listid", index + "");
        params.put("pagesize", count + "");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_classTimelines, params, responseHandler);
    }

    @Override
    public void openTimeline(String kindergartenId, String time) {
        RequestParams params = new RequestParams();
        params.setShowProgress(true);
        params.put("checkinid", kindergartenId);
        params.put("day", time);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_classTimelineDay, params, responseHandler);
    }

    @Override
    public void updateCommentCount(String kindergartenId, int pageSize, int index, String lasttime) {
        RequestParams params = new RequestParams();
        params.setShowProgress(true);
        params.put("kindergartenid", kindergartenId);
        params.put("start", pageSize * index + "");
        params.put("pagesize", pageSize + "");
        params.put("lasttime", lasttime);
        // style is put as an int here, while most other values in this class are turned into
        // Strings before put.
        params.put("style", 4);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_kindergarten_styles, params, responseHandler);

    }

    @Override
    public void updateReplyCount(String kindergartenId, int pageSize, int index, String lasttime) {
        RequestParams params = new RequestParams();
        params.setShowProgress(true);
        params.put("kindergartenid", kindergartenId);
        params.put("start", pageSize * index + "");
        params.put("pagesize", pageSize + "");
        params.put("exclude", 4);
        params.put("lasttime", lasttime);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_kindergarten_excludes, params, responseHandler);
    }

    @Override
    public void showReplyDialog(Context context, String kindergartenId, String timelineId, int status) {
        RequestParams params = new RequestParams();
        params.setProgressDialog((Activity) context, true);
        params.put("kindergartenid", kindergartenId);
        params.put("id", timelineId);
        params.put("status", status + "");
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinereview, params, responseHandler);
    }

    @Override
    public void showDeleteDialog(Context context, boolean isShare, String kindergartenId, String timelineId) {
        String style = "1";
        if (classHome.listType > 0 && classHome.listType <= 5) {
            style = String.valueOf(classHome.listType);
        } else if (classHome.listType == 10) {
            style = "4";
        }
        RequestParams params = new RequestParams();
        params.setProgressDialog((Activity) context, true);
        params.put("timelineid", timelineId);
        params.put("kindergartenid", kindergartenId);
        params.put("style", style);
        int url = isShare ? R.string.teacher_timeline_cancelSyncTimelineWeb
                : R.string.teacher_timeline_syncTimelineWeb;
        HttpManager.getInstance().requestServer3Get(url, params, responseHandler);
    }

    @Override
    public void refreshKindergartenList(boolean isDown, String userId, int page, int isEval, String evol, String lasttime) {
        RequestParams params = new RequestParams();
        params.setShowProgress(isDown);
        params.put("checkinid", userId);
        params.put("page", String.valueOf(isEval));
        params.put("pagesize", String.valueOf(page));
        params.put("lasttime", evol);
        params.put("kid", lasttime);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_feed, params, responseHandler);
    }

    @Override
    public void startActivityWithResult(Context context, int flag, Intent model) {

        if (model != null && classHome.replyItem != null) {
            ClassChatDetailBean extra = model.getParcelableExtra("ClassChatDetailBean");
            ClassChatItemDataBean.ReplyData data = model.getParcelableExtra("ReplyData");
            String content = model.getStringExtra("replyContent");
            String replyid = model.getStringExtra("replyid");

            if (extra != null) {
                LogUtil.info(getClass().getSimpleName(), "resultCode=" + flag + ",curChatItemDataBean=" + classHome.replyItem + ",detailBean=" + extra);

                // The reply list is rebuilt only when reply_data already exists; a null list stays
                // null. The status copied here and the count and like fields below are still
                // updated either way.
                classHome.replyItem.status = extra.status;
                if (classHome.replyItem.reply_data != null) {
                    classHome.replyItem.reply_data.clear();

                    for (ClassDetailMessageReplyBean bean : extra.reply) {
                        ClassChatItemDataBean.ReplyData replyData = new ClassChatItemDataBean.ReplyData();

                        LogUtil.e("ClassModel", "reply checkinid-->" + bean.checkinid);
                        replyData.checkinid = bean.checkinid;
                        replyData.content = bean.content;
                        replyData.memberid = bean.memberid;
                        replyData.mobile = bean.mobile;
                        replyData.nick = bean.nick;
                        replyData.replyid = bean.replyid;
                        replyData.status = bean.status;
                        // A non-empty vpic appends the fixed marker string to the content,
                        // replacing the plain copy assigned a few lines above.
                        if (!TextUtils.isEmpty(bean.vpic)) {
                            replyData.content = bean.content + "[\u56fe\u7247]";
                        }

                        // A quoted reply carries only the quote's id and nick into the item; other
                        // quote fields are not copied.
                        if (bean.quote != null) {
                            ClassDetailMessageQuoteBean typeQ = bean.quote;
                            replyData.quoteid = typeQ.quoteid;
                            replyData.quotename = typeQ.nick;
                        }
                        classHome.replyItem.reply_data.add(replyData);
                    }
                }

                classHome.replyItem.reply_data_count = extra.reply_count;
                classHome.replyItem.like = extra.like;
                classHome.replyItem.liked = extra.liked;
            } else {
                // With no detail bean and no replyContent, the method returns before
                // loadFirstPage, so the list is not reloaded.
                if (content == null) {
                    return;
                }
                // A reply whose text equals the chatreply_emptyimg resource gets the same marker
                // appended that picture replies get from vpic.
                String replayImg = context.getString(R.string.chatreply_emptyimg);
                if (replayImg.equals(content)) {
                    content += "[\u56fe\u7247]";
                }
                ClassChatItemDataBean.ReplyData itemData = new ClassChatItemDataBean.ReplyData();
                // The locally built reply takes checkinid from classHome and memberid from the
                // openid preference, which defaults to an empty string. status is fixed at "1".
                itemData.checkinid = classHome.checkinId;
                itemData.memberid = SharedPrefs.getString("openid", "");
                itemData.content = content;

                itemData.replyid = replyid;
                itemData.status = "1";

                // The nick comes from replyItem.mynick when isAllPublish is set or classCheckin is
                // null, and from classCheckin.nick otherwise. On a NullPointerException the catch
                // tries mynick first, then classCheckin.nick. The finally block fills in the
                // userName preference whenever nick is still empty.
                try {
                    if (classHome.isAllPublish || classHome.classCheckin == null) {
                        itemData.nick = classHome.replyItem.mynick;
                    } else {
                        itemData.nick = classHome.classCheckin.nick;
                    }
                } catch (NullPointerException e) {
                    if (!TextUtils.isEmpty(classHome.replyItem.mynick)) {
                        itemData.nick = classHome.replyItem.mynick;
                    } else {
                        itemData.nick = classHome.classCheckin.nick;
                    }
                } finally {
                    if (TextUtils.isEmpty(itemData.nick)) {
                        itemData.nick = SharedPrefs.getString("userName", "");
                    }
                }

                // data is the ReplyData being answered; its memberid and nick become the new
                // reply's quote fields.
                if (data != null) {
                    itemData.quotememberid = data.memberid;
                    itemData.quotename = data.nick;
                }

                // Unlike the detail-bean branch, this path creates the list when it is missing, so
                // the new reply is always kept.
                if (classHome.replyItem.reply_data == null) {
                    classHome.replyItem.reply_data = new ArrayList<>();
                }

                classHome.replyItem.reply_data.add(itemData);
            }

            // Reloads the first page so the changed replyItem is redrawn.
            classHome.loadFirstPage();
        }
    }

    @Override
    public void updateFavoriteState(String kid, int pageSize, int index, String lasttime) {
        RequestParams params = new RequestParams();
        params.setShowProgress(true);
        params.put("kindergartenid", kid);
        params.put("start", pageSize * index + "");
        params.put("pagesize", pageSize + "");
        params.put("exclude", 4);
        params.put("lasttime", lasttime);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_kindergarten_excludes, params, responseHandler);
    }

    @Override
    public void showErrorToast(String adId) {
        if (TextUtils.isEmpty(adId)) {
            LogUtil.debug("ad_id=" + adId);
            return;
        }
        RequestParams params = new RequestParams(false);
        params.put("ad_id", adId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_click, params, null);
    }

    @Override
    public void startActivityForResult(Context context, int flag, Intent model) {
        if (classHome.replyItem != null) {
            classHome.replyItem.viewcount += 1;
            if (model != null) {

                ClassChatDetailBean extra = model.getParcelableExtra("ClassChatDetailBean");
                ClassChatItemDataBean.ReplyData data = model.getParcelableExtra("ReplyData");
                String content = model.getStringExtra("replyContent");
                String replyid = model.getStringExtra("replyid");
                com.ralvodor.util.LogUtil.e("replyAct", content + "==" + replyid);
                if (extra != null) {
                    //设置回复信息
                    LogUtil.info(getClass().getSimpleName(), "resultCode=" + flag + ", classHomePresent.curChatItemDataBean="
                            + classHome.replyItem + ",detailBean=" + extra);

                    classHome.replyItem.status = extra.status;
                    if (classHome.replyItem.reply_data != null) {
                        classHome.replyItem.reply_data.clear();
                        for (ClassDetailMessageReplyBean bean : extra.reply) {
                            ClassChatItemDataBean.ReplyData itemData = new ClassChatItemDataBean.ReplyData();
                            itemData.checkinid = bean.checkinid;
                            itemData.content = bean.content;
                            itemData.memberid = bean.memberid;
                            itemData.mobile = bean.mobile;
                            itemData.nick = bean.nick;
                            itemData.replyid = bean.replyid;
                            itemData.status = bean.status;
                            if (!TextUtils.isEmpty(bean.vpic)) {
                                itemData.content = bean.content + "[\u56fe\u7247]";
                            }

                            if (bean.quote != null) {
                                ClassDetailMessageQuoteBean typeQ = bean.quote;
                                itemData.quoteid = typeQ.quoteid;
                                itemData.quotename = typeQ.nick;
                            }
                            classHome.replyItem.reply_data.add(itemData);
                        }
                    }


                    classHome.replyItem.reply_data_count = extra.reply_count;
                    classHome.replyItem.like = extra.like;
                    classHome.replyItem.liked = extra.liked;

                } else {
                    // This return comes after viewcount has already been incremented, so the count
                    // change stays but no reload happens.
                    if (content == null) {
                        return;
                    }
                    String replayImg = context.getString(R.string.chatreply_emptyimg);
                    if (replayImg.equals(content)) {
                        content += "[\u56fe\u7247]";
                    }
                    ClassChatItemDataBean.ReplyData itemData = new ClassChatItemDataBean.ReplyData();
                    itemData.checkinid = classHome.checkinId;
                    // memberid defaults to "0" here, where startActivityWithResult defaults to an
                    // empty string. nick comes straight from the nick extra, with no fallback.
                    itemData.memberid = SharedPrefs.getString("openid", "0");
                    itemData.content = content;
                    itemData.replyid = replyid;
                    itemData.status = "1";
                    itemData.nick = model.getStringExtra("nick");

                    if (data != null) {
                        itemData.quotememberid = data.memberid;
                        itemData.quotename = data.nick;
                    }

                    if (classHome.replyItem.reply_data == null) {
                        classHome.replyItem.reply_data = new ArrayList<>();
                    }

                    classHome.replyItem.reply_data.add(itemData);

                }

                // The detail bean is read again. When it is absent, topList is left unchanged.
                extra = model.getParcelableExtra("ClassChatDetailBean");
                if (extra != null) {
                    // Searches topList linearly for an entry with the same timelineid, skipping
                    // entries with null data or a null id. pos stays -1 when nothing matches.
                    int pos = -1;
                    for (int i = 0; i < classHome.topList.size(); i++) {
                        ClassChatListBean topData = classHome.topList.get(i);
                        if (topData.data != null && topData.data.timelineid != null && topData.data.timelineid.equals(extra.timelineid)) {
                            pos = i;
                            break;
                        }
                    }

                    // Only two cases change the list: an existing pinned entry with top "0" is
                    // removed, and a missing entry with top "1" is inserted at index 0. For
                    // example, an entry found at pos 2 with top "1", or an entry not found with
                    // top "0", leaves the list as it is.
                    if (pos >= 0) {
                        if ("0".equals(extra.top)) { //去掉置顶
                            classHome.topList.remove(pos);
                        }
                    } else if ("1".equals(extra.top)) { //新增置顶
                        // The new pinned entry carries only timelineid, content and style; all
                        // other fields keep their defaults.
                        ClassChatListBean topData = new ClassChatListBean();
                        topData.data = new ClassChatItemDataBean();
                        topData.data.timelineid = extra.timelineid;
                        topData.data.content = extra.content;
                        topData.data.style = extra.style;
                        classHome.topList.add(0, topData);
                    }
                }
            }

            classHome.loadFirstPage();
        }
    }

    /**
     * Dispatches every reply by resultCode. Codes that match no case still reach
     * classHome.refresh(). Among handled codes, only the like branch can skip it, through its
     * early return on a null parse.
     */
    public class TimelineResponseHandler extends HttpCallback {

        @Override
        public void onSuccess(int resultCode, String jsonResult) {
            LogUtil.e("loadFailView", "========>onSuccess" + jsonResult);
            // errcode starts at -1 so that a body that parses to null counts as a failure in the
            // branches that test this local value.
            int errcode = -1;
            BaseBean baseBean = GsonUtil.fromJson(jsonResult, BaseBean.class);
            if (baseBean != null) {
                errcode = baseBean.errcode;
            }
            String errmsg = null;
            if (baseBean != null) {
                errmsg = baseBean.errmsg;
            }
            switch (resultCode) {
                case R.string.teacher_reply_delete:
                    // Only errcode 0 triggers onResume. A failed or unparseable delete reply gets
                    // no handler call of its own.
                    BaseBean replyDeleteBean = GsonUtil.fromJson(jsonResult, TimelineReplyDeleteParseBean.class);
                    if (replyDeleteBean != null && replyDeleteBean.errcode == 0) {
                        classHome.onResume();
                    }
                    break;
                case R.string.teacher_timeline_classTimelineDay:
                    TimelineListDayParseBean dayBean = GsonUtil.fromJson(jsonResult, TimelineListDayParseBean.class);
                    // A null parse breaks out of the switch, but the classHome.refresh() after the
                    // switch still runs.
                    if (dayBean == null) {
                        break;
                    }
                    if (dayBean.errcode == 0) {
                        TimelineListV2ParseBean safeCheckinModel = new TimelineListV2ParseBean();
                        safeCheckinModel.main = dayBean.data;
                        classHome.handleRefreshList(safeCheckinModel);

                    } else {
                        classHome.handleBasisResult(baseBean);
                    }
                    break;
                case R.string.teacher_activityad_banners:
                    TeacherBannersParseBean teacherBannersModel = GsonUtil.fromJson(jsonResult, TeacherBannersParseBean.class);
                    if (teacherBannersModel != null && teacherBannersModel.errcode == 0) {
                        classHome.handleBanners(teacherBannersModel);
                    } else {
                        // On failure the banners bean itself is passed, which may be null, rather
                        // than the first-parsed baseBean.
                        classHome.handleBasisResult((BaseBean) teacherBannersModel);

                    }

                    break;
                case R.string.teacher_timelinelike:
                    LogUtil.debug("timelinelike", jsonResult);
                    TimelineLikeParseBean bean = GsonUtil.fromJson(jsonResult, TimelineLikeParseBean.class);
                    if (bean == null) {
                        // This returns instead of breaking, so a null parse skips both the
                        // TaskRewardUtils report and classHome.refresh().
                        return;
                    }
                    // The TaskRewardUtils report below runs after both success and error, using
                    // the timelineId stored by the latest openClassDetail call.
                    if (bean.errcode == 0) {
                        classHome.handleLike(bean);
                    } else {
                        // A like error reloads page 1 instead of reporting through
                        // handleBasisResult; onFailure does the same for this endpoint.
                        classHome.loadPage(1);
                    }
                    // 点赞后通知积分模块
                    TaskRewardUtils.completeTask(1, timelineId);
                    break;
                case R.string.teacher_timeline_feed:
                    LogUtil.e("teacher_timeline_feed","===>"+jsonResult);
                    TimelineFeedParseBean teacherImagCheckinModel = GsonUtil.fromJson(jsonResult, TimelineFeedParseBean.class);

                    if (teacherImagCheckinModel != null && teacherImagCheckinModel.errcode == 0) {
                        classHome.handleFeed(teacherImagCheckinModel);
                    } else {
                        classHome.handleBasisResult(baseBean);
                    }
                    break;
                // When the body cannot be parsed, errcode stays -1 and the null syncResult is
                // passed to handleBasisResult.
                case R.string.teacher_timeline_syncTimelineWeb:
                    BaseBean syncResult = GsonUtil.fromJson(jsonResult, BaseBean.class);
                    // This checks the errcode taken from the first parse, not syncResult.errcode.
                    // Both come from the same JSON.
                    if (errcode == 0) {
                        classHome.handleBaseResult(syncResult);
                    } else {
                        classHome.handleBasisResult(syncResult);
                    }
                    break;
                case R.string.teacher_timeline_cancelSyncTimelineWeb:
                    BaseBean cancelSyncResult = GsonUtil.fromJson(jsonResult, BaseBean.class);
                    if (cancelSyncResult != null && cancelSyncResult.errcode == 0) {
                        classHome.handleDeleteResult(cancelSyncResult);
                    } else {
                        classHome.handleBasisResult(cancelSyncResult);
                    }
                    break;
                case R.string.teacher_timeline_class_style:
                    // There is no errcode check: any parsed reply is converted with getV2Bean and
                    // passed on, and a null parse does nothing.
                    ClassTypeParseBean classTypeModel = GsonUtil.fromJson(jsonResult, ClassTypeParseBean.class);
                    if (classTypeModel != null) {
                        classHome.handleListV2(classTypeModel.getV2Bean());
                    }
                    break;
                case R.string.teacher_timelinereview:
                    BaseBean reviewResult = GsonUtil.fromJson(jsonResult, BaseBean.class);
                    // A successful review has no handler call of its own; only nonzero errcodes
                    // are reported.
                    if (reviewResult != null && reviewResult.errcode != 0) {
                        classHome.handleBasisResult(reviewResult);
                    }
                    break;
                // Six list endpoints share this path. errcode from the first BaseBean parse picks
                // handleRefreshList or handleBasisResult, and the body is parsed again as
                // TimelineListV2ParseBean only on success.
                case R.string.teacher_timeline_getInformationMonitor:
                case R.string.teacher_timeline_kindergarten_styles:
                case R.string.teacher_timeline_kindergarten_timelines:
                case R.string.teacher_timeline_kindergarten_excludes:
                case R.string.teacher_timeline_classTimelines:
                case R.string.teacher_timeline_kindergartenTimelines:
                    LogUtil.e("classhome", "--alltiemline--" + jsonResult);
                    if (errcode == 0) {
                        TimelineListV2ParseBean timelineModel = GsonUtil.fromJson(jsonResult, TimelineListV2ParseBean.class);
                        classHome.handleRefreshList(timelineModel);
                    } else {
                        classHome.handleBasisResult(baseBean);
                    }
                    break;
            }
            // Runs for every resultCode that falls through the switch, handled or not.
            classHome.refresh();
        }

        @Override
        public void onFailure(int resultCode, Throwable error) {
            super.onFailure(resultCode, error);
            if (resultCode != R.string.teacher_timelinelike) {
                if(resultCode== R.string.teacher_timeline_feed){
                    LogUtil.e("teacher_timeline_feed","===>"+error.getMessage());
                }
                classHome.handleBasisResult((BaseBean) null);
                LogUtil.e("loadFailView", "========onErron" + error.getMessage());

            } else {
                classHome.loadPage(1);
            }
        }

    }
}
