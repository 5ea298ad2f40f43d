/*
 * Acts as the presenter between a class timeline view and a ClassTimelineModel helper. Taps, like
 * toggles, reply clicks and menu actions from the view arrive here and are turned into Intents
 * handed back to the view or into requests passed to dataHelper. Responses return through the
 * handle* methods, which update shared state and call the view's refresh methods. Paged feed
 * responses are merged into chattingList and topList, and lastCreateTime and pageIndex carry the
 * paging cursor between requests. classCheckin holds the current class check-in and is read
 * directly by many methods, so it must be set first; likeItem, replyItem, currentReply and
 * currentListBean remember the item from an action so a later callback can apply the result to it.
 */
package com.ralvodor.fragment.classchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.router.AdRouter;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ReplyMemberBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.home.TimelineHomeFragment;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.event.ShareResultEvent;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassChatModel implements TimelineContract.TimelinePresenter {

    /**
     * Built in the constructor with this presenter passed in. Requests, dialogs and toasts are
     * delegated to it, and its results come back through the handle* callbacks below.
     */
    ClassTimelineModel dataHelper;
    /**
     * Selects list behaviour. 0 enables the pinned top list, -1 and -2 are treated as manager
     * lists (hide result flag, manager menu), and 7, 10 and 11 allow the sync dialog in
     * checkListBean.
     */
    public int listType = 0;
    /**
     * Passed to the detail screen in unpraiseItem, and copied into classCheckin.is_manager after a
     * feed load when the server leaves that field empty.
     */
    public String isManager = "";
    public CheckinClassBean classCheckin;
    public ArrayList<ClassChatListBean> chattingList = new ArrayList();
    public ArrayList<ChatdetailPublish> publishList = new ArrayList();
    public Context context;
    public ArrayList<ClassChatListBean> topList = new ArrayList<>();
    /**
     * A single shared placeholder row appended to topList when the server reports more pinned
     * items. Because the same instance is reused, topList.remove can find and drop it on a later
     * load.
     */
    public ClassChatListBean moreTopPlaceholder = new ClassChatListBean(1);
    /**
     * Paging cursor sent with load requests. The value "0" marks a first-page load, so
     * handleFeedToList clears both lists when it sees it; after each page it becomes the
     * createdatetime of the last usable item.
     */
    public String lastCreateTime = "0";
    /**
     * A page with fewer rows than this is taken as the last one in handleFeedToList.
     */
    public int pageSize = 10;
    /**
     * Incremented after every successful response, including empty pages. handleListToView clears
     * the lists only while it is 0.
     */
    public int pageIndex = 1;
    public int startPage = 1;
    public int pendingCount = 0;
    public String contentText;
    public ClassChatListBean currentListBean;
    public String checkinId;
    public boolean isAllPublish = false;
    public boolean isMyCheckin;
    public TimelineFeedParseBean feedParseBean;
    public TimelineListV2ParseBean listParseBean;
    public ReplyMemberBean replyMember;
    public boolean isLoading;
    public ClassChatItemDataBean likeItem;
    TimelineContract.ClassHomeView view;
    public ClassChatItemDataBean replyItem;

    /**
     * The view is either a FrameBaseFragment, whose activity becomes the context, or is itself a
     * Context. Any other view type fails the cast here.
     */
    public ClassChatModel(TimelineContract.ClassHomeView view) {
        this.view = view;
        if (view instanceof FrameBaseFragment) {
            context = ((FrameBaseFragment) view).getActivity();
        } else {
            context = (Context) view;
        }
        dataHelper = new ClassTimelineModel(this);
    }

    private boolean isClassGraduated() {
        return classCheckin != null && classCheckin.isGraduated();
    }

    @Override
    public void loadPage(int run) {
        view.toastError(run);
    }

    @Override
    public void handleBasisResult(BaseBean result) {
        view.responseError(result);
    }

    /**
     * Despite the name, this toggles a like on the item. It stores the item in likeItem so
     * handleLike can update it when the result returns. A graduated class gets error code 2, and
     * no network gets code 3. The tracking call at the end runs in every branch.
     */
    @Override
    public void deleteItem(final ClassChatItemDataBean item) {
        if (isClassGraduated()) {
            view.toastError(2);
        } else if (NetworkUtil.isNetworkAvailable(context)) {
            likeItem = item;
            if (likeItem != null) {
                String tempCheckinid;
                // The analytics event is sent only for a new like, not when removing an existing
                // one.
                if (!"1".equals(likeItem.liked)) {
                    try {
                        JSONObject eventParams = new JSONObject();
                        if (classCheckin != null) {
                            eventParams.put("kid", classCheckin.kindergartenid);
                            eventParams.put("classid", classCheckin.classid);
                        }
                        UmengUtils.onEvent(context, context.getString(R.string.event_moment_list_click_like), eventParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The check-in id comes from the item itself in the all-publish view; otherwise it
                // comes from classCheckin, choosing mycheckinid or checkinid by isMyCheckin. This
                // branch therefore needs classCheckin to be set.
                if (isAllPublish) {
                    tempCheckinid = likeItem.scheckinid;
                } else {
                    if (this.isMyCheckin) {
                        tempCheckinid = classCheckin.mycheckinid;
                    } else {
                        tempCheckinid = classCheckin.checkinid;
                    }
                }

                LogUtil.e("allpublish", "tempCheckinid--->" + tempCheckinid + "allpublish" + isAllPublish);
                // Requests the opposite of the current state. For example, liked "1" sends "0"
                // (unlike), while "0", null or any other value sends "1" (like).
                String opentype = "1";
                if (("1").equals(likeItem.liked)) {
                    opentype = "0";
                }
                dataHelper.openClassDetail(likeItem.timelineid, opentype, tempCheckinid);
            }
        } else {
            // 没有网络
            view.toastError(3);
        }
        UmengEventTracker.getInstance().trackKinderAnswer(context, 3);
    }

    @Override
    public void loadFirstPage() {
        view.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        view.listViewReset();
    }

    /**
     * Needs likeItem from the preceding deleteItem call. The item's like list is replaced
     * wholesale by result.list, and left empty if the server sent none. The liked flag is then set
     * from result.like, so the view shows the server's state rather than a local guess.
     */
    @Override
    public void handleLike(TimelineLikeParseBean result) {
        boolean isLiked = result.like;
        likeItem.like.clear();
        if (result.list != null) {
            likeItem.like.addAll(result.list);
        }
        if (isLiked) {
            //点赞
            likeItem.liked = "1";
        } else {
            //取消点赞
            likeItem.liked = "0";
        }
        loadFirstPage();
        view.responseLikeData(result);

    }

    @Override
    public void hideItem(ClassChatItemDataBean item) {
        // replyItem is stored before the graduation check, so it is updated even when the reply is
        // refused.
        replyItem = item;
        // 毕业后不能回复
        if (isClassGraduated()) {
            // Graduated classes get an info dialog and no reply screen.
            DialogUtils.showDialog(context, context.getString(R.string.classchat_tips_graduate), "", 0, null, null, context.getString(com.ralvodor.wallet.R.string.btn_sure), null, 0x0006);
            return;
        }
        LogUtil.e("tempNick", "tempNick--->" + replyItem.nick + "isallpublish-->" + isAllPublish);
        // Replying to the post itself uses reply id "0" and no ReplyData. This is how it differs
        // from replying to a reply in deleteReply.
        sendReply("0", classCheckin.checkinid, replyItem.nick, replyItem.timelineid, null);
        //----------统计点击“评论回复”的次数------------------
        try {
            JSONObject eventParams = new JSONObject();
            if (classCheckin != null) {
                eventParams.put("kid", classCheckin.kindergartenid);
                eventParams.put("classid", classCheckin.classid);
            }
            UmengUtils.onEvent(context, context.getString(R.string.event_click_reply), eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UmengEventTracker.getInstance().trackKinderAnswer(context, 0);

    }

    /**
     * Only packs the reply target into an Intent together with the current classCheckin. Launching
     * the reply screen is left to the view.
     */
    @Override
    public void sendReply(String replyId, String checkinId, String nick, String timelineid, ClassChatItemDataBean.ReplyData data) {
        Intent intent = new Intent();
        intent.putExtra("replyid", replyId);
        intent.putExtra("checkinid", checkinId);
        intent.putExtra("nick", nick);
        intent.putExtra("timelineid", timelineid);
        // The cast picks the Parcelable overload of putExtra; a null data is allowed, as hideItem
        // passes it.
        intent.putExtra("ReplyData", (android.os.Parcelable) data);
        intent.putExtra("checkinBean", classCheckin);

        view.clickToReplyItem(intent);
    }

    /**
     * Chooses what a tap on a list row opens, checking in this order: post item, habit task, link
     * content, new recipe, feed ad, and finally the regular detail screen. The ad case is handled
     * inside canPraise, so the !canPraise test both opens the ad and skips the detail screen.
     */
    @Override
    public void praiseItem(ClassChatListBean listBean) {
        if (listBean != null && listBean.isPostItem()) {
            IntentUtils.openUrl(context, listBean.data.post_info.detail_url);
        } else if (listBean != null && listBean.data != null && listBean.data.ext != null && listBean.data.ext.task != null) {
            try {
                // A manager ("1") is sent to the weekly ranking for the task template; anyone else
                // opens the habit info for the task. Any exception from building or starting
                // either screen is swallowed.
                if ("1".equals(classCheckin.is_manager)) {
                    Intent manager_intent = new Intent(context, WeeklyRankingActivity.class);
                    manager_intent.putExtra("templateid", ColorUtils.parseInt(listBean.data.ext.task.templateid));
                    manager_intent.putExtra("kindergartenid", classCheckin.kindergartenid);
                    context.startActivity(manager_intent);
                } else {
                    Intent intent = new Intent(context, HabitInfoActivity.class);
                    intent.putExtra("HABIT_TASKID", listBean.data.ext.task.taskid);
                    intent.putExtra("checkinid", classCheckin.checkinid);
                    intent.putExtra("HABIT_TEMPLATEID", listBean.data.ext.task.templateid);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
            }
            // This log runs outside the try, so it still dereferences classCheckin when it is
            // null.
            LogUtil.e("startHabit", "classCheckin.kid" + classCheckin.kindergartenid + "==templateid=>" + listBean.data.ext.task.templateid);
        } else if (listBean != null && listBean.data != null && listBean.data.useLinkContent()) {
            // 使用链接内容时不做处理
        } else if (listBean != null && listBean.data != null && listBean.isNewRecipe()) {
            IntentUtils.openUrl(context, listBean.data.url);
        } else if (!canPraise(listBean)) {
            unpraiseItem(listBean);
        }
        // Tab tracking runs for every tap, including null beans and the no-op link-content case.
        UmengEventTracker.getInstance().trackTimelineTab(context, 2);
    }

    @Override
    public void unpraiseItem(ClassChatListBean listBean) {
        // This local isManager is a boolean that shadows the String field. It becomes the
        // setHideResult extra, while the field itself is sent as "is_manager".
        boolean isManager = listType == -1 || listType == -2;
        currentListBean = listBean;
        replyItem = listBean.data;
        // The row is marked read locally before the detail screen opens.
        listBean.unread = "0";
        Intent intent = new Intent();
        // Builds a fresh CheckinClassBean with only the timeline and class identifiers, instead of
        // sending the whole classCheckin.
        CheckinClassBean c3Bean = new CheckinClassBean();
        c3Bean.timelineid = listBean.data.timelineid;
        if (classCheckin != null) {
            c3Bean.checkinid = classCheckin.checkinid;
            c3Bean.kindergartenid = classCheckin.kindergartenid;
            c3Bean.kindergartenname = classCheckin.kindergartenname;
        }
        intent.putExtra("classInfo", c3Bean);
        intent.putExtra("setHideResult", isManager);
        intent.putExtra("ClassChatListBean", (android.os.Parcelable) listBean);
        intent.putExtra("is_manager", this.isManager);
        view.jumpToClassChatDetail(intent);
        // 点击时间流中的文章
        try {
            JSONObject eventParams = new JSONObject();
            if (classCheckin != null) {
                eventParams.put("kid", classCheckin.kindergartenid);
                eventParams.put("classid", classCheckin.classid);
            }
            UmengUtils.onEvent(context, context.getString(R.string.event_moment_detail), eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Like unpraiseItem, but it takes the check-in id from the checkinId field and the hide flag
     * from objects[0]. That argument must be a Boolean, or the cast or index fails.
     */
    @Override
    public void sendComment(ClassChatListBean listBean, Object... objects) {
        currentListBean = listBean;
        replyItem = listBean.data;
        listBean.unread = "0";
        Intent intent = new Intent();
        CheckinClassBean c3Bean = new CheckinClassBean();
        c3Bean.checkinid = checkinId;
        c3Bean.timelineid = listBean.data.timelineid;
        intent.putExtra("classInfo", c3Bean);
        intent.putExtra("setHideResult", ((Boolean) objects[0]).booleanValue());
        intent.putExtra("ClassChatListBean", (android.os.Parcelable) listBean);
        view.jumpToClassChatDetail(intent);
    }

    /**
     * Returns true only for a feed item that has data. As a side effect it opens the ad URL tagged
     * with source "post_source_2" and passes the ad id to the helper. Every other input, including
     * null, returns false.
     */
    @Override
    public boolean canPraise(ClassChatListBean listBean) {
        if (listBean != null && listBean.isFeedItem()) {
            if (listBean.data != null) {
                IntentUtils.openUrlWithSource(context, listBean.data.getAdUrl(), "post_source_2");
                dataHelper.showToast(listBean.data.getAdId());
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the profile of the item's author. replyMember is cleared first. Both
     * currentListBean.data and classCheckin must be non-null once a bean is given.
     */
    @Override
    public void syncListBean(ClassChatListBean listBean) {
        currentListBean = listBean;
        replyMember = null;
        if (currentListBean != null) {
            Intent intent = new Intent();
            intent.putExtra("targetid", currentListBean.data.memberid);
            intent.putExtra("showName", currentListBean.data.nick);
            intent.putExtra("showIconUrl", currentListBean.data.photo);
            intent.putExtra("intent_imid", currentListBean.data.imid);
            intent.putExtra("intent_mtype", currentListBean.data.mtype);
            intent.putExtra("checkinid", classCheckin.checkinid);
            intent.putExtra("classid", classCheckin.classid);
            intent.putExtra("classname", classCheckin.classname);
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", currentListBean.data.nick);
            bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(currentListBean.data.memberid));
            intent.putExtras(bundle);
            view.jumpToUserData(intent);
            UmengEventTracker.getInstance().trackTimelineTab(context, 3);
        }
    }

    /**
     * Drops the row from chattingList, redraws, and then asks the helper to refresh. Null beans
     * and beans without data are ignored.
     */
    @Override
    public void updateListBean(ClassChatListBean listBean) {
        if (listBean == null || listBean.data == null) {
            return;
        }
        chattingList.remove(listBean);
        loadFirstPage();
        dataHelper.onRefresh();
    }

    public ClassChatItemDataBean.ReplyData currentReply;

    /**
     * Handles taps inside a reply: -1 is a tap on the reply itself, 1 opens the replier's profile,
     * and 2 opens the profile of the quoted member. It stores currentReply and replyItem for
     * onResume.
     */
    @Override
    public void deleteReply(ClassChatItemDataBean timelineBean, ClassChatItemDataBean.ReplyData replyData, final int isCurrentDeleted) {
        currentReply = replyData;
        replyItem = timelineBean;
        LogUtil.e("ClassModel", "curChatItemReplyBean--> " + currentReply.checkinid);
        Intent intent = new Intent();
        switch (isCurrentDeleted) {
            case -1://删除回复
                if (currentReply != null) {
                    contentText = ColorUtils.parseContent(currentReply.content);
                    // Empty parsed content leads to a choice by author. If the stored "openid"
                    // preference equals the reply's memberid, the delete menu is shown; otherwise
                    // the tap opens a reply to that reply. Non-empty content shows the web variant
                    // of the menu instead.
                    if (TextUtils.isEmpty(contentText)) {
                        boolean isMine = SharedPrefs.getString("openid", "").equals(currentReply.memberid);
                        if (isMine) {
                            if (currentReply != null) {
                                view.showDeleteReplyMenu();
                            }
                        } else {
                            //回复
                            sendReply(currentReply.replyid, classCheckin.checkinid, currentReply.nick, replyItem.timelineid, currentReply);
                        }
                    } else {
                        view.showDeleteReplyMenuWeb();
                    }
                }
                break;
            case 1:
                //如果当前页面的记录不为空
                if (replyItem != null) {
                    intent.putExtra("checkinid", classCheckin.checkinid);
                    intent.putExtra("targetid", currentReply.memberid);
                    intent.putExtra("showName", currentReply.nick);
                    intent.putExtra("intent_imid", currentReply.imid);
                    intent.putExtra("intent_mtype", currentReply.mtype);
                    intent.putExtra("classid", classCheckin.classid);
                    intent.putExtra("classname", classCheckin.classname);
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_USER_NAME", currentReply.nick);
                    bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(currentReply.memberid));
                    intent.putExtras(bundle);
                    view.jumpToUserData(intent);
                }
                break;
            case 2://进入引用的信息界面
                //如果当前页面的记录不为空
                if (replyItem != null) {
                    // Same as case 1, but the target id and names come from the quoted member,
                    // while imid and mtype still come from the reply.
                    intent.putExtra("checkinid", classCheckin.checkinid);
                    intent.putExtra("targetid", currentReply.quotememberid);
                    intent.putExtra("showName", currentReply.quotename);
                    intent.putExtra("intent_imid", currentReply.imid);
                    intent.putExtra("intent_mtype", currentReply.mtype);
                    intent.putExtra("classid", classCheckin.classid);
                    intent.putExtra("classname", classCheckin.classname);
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_USER_NAME", currentReply.quotename);
                    bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(currentReply.quotememberid));
                    intent.putExtras(bundle);
                    view.jumpToUserData(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * For list types 7, 10 and 11 with syncing switched on in the last list response, it shows the
     * sync dialog with the row's current sync state and stops. Otherwise manager lists (-1, -2)
     * get the manager menu, and other types do nothing.
     */
    @Override
    public void checkListBean(ClassChatListBean listBean) {
        currentListBean = listBean;
        int viewType = listType;
        if (viewType == 7 || viewType == 10 || viewType == 11) {
            if (listParseBean != null && listParseBean.syncOnoff) {
                String kindergartenid = classCheckin.kindergartenid;
                String timelineid = listBean.data.timelineid;
                dataHelper.showClassDialog(context, listBean.hasSync(), kindergartenid, timelineid);
                return;
            }
        }
        if (listType == -1 || listType == -2) {
            view.showManagerMenu();
        }
    }

    @Override
    public void requestReply(String type, String memberId) {
        dataHelper.showUserInfo(context, type, memberId);
    }

    /**
     * Removes the reply stored by deleteReply from its timeline item, then tells the view the
     * delete finished and redraws.
     */
    @Override
    public void onResume() {
        // Depends on deleteReply having set replyItem and currentReply first. Otherwise replyItem is
        // null.
        replyItem.reply_data.remove(currentReply);
        view.responseDeleteReply();
        loadFirstPage();
    }

    /**
     * Sends lastCreateTime as the cursor. isLoading is cleared as soon as the request is handed
     * off, not when the response arrives.
     */
    @Override
    public void loadPageWithSize(int start, int size, int number) {
        dataHelper.updateReplyState(classCheckin.checkinid, start, size, number, lastCreateTime);
        isLoading = false;
    }

    @Override
    public void handleListV2(TimelineListV2ParseBean parseBean) {
        view.responseClassTimelineStyle(parseBean);
    }

    @Override
    public void requestLikeStatus(String type, String memberId, int phoneType) {
        dataHelper.showReplyDialog(context, classCheckin.kindergartenid, memberId, phoneType);
    }

    @Override
    public void requestList(boolean isShow, int isJump, int couponId, int position, String classId) {
        dataHelper.refreshClassList(isShow, isJump, classCheckin.kindergartenid, couponId, position, classId);
    }

    /**
     * Runs only when the "formType" preference is 0. With no check-in the kindergarten id is empty
     * and converts to style id 0. When the view does not accept the header style, the helper's
     * onLoadMore is called instead.
     */
    @Override
    public void release() {
        int formType = SharedPrefs.getInt("formType", 0);
        if (formType != 0) return;
        String kindergartenid = "";
        if (classCheckin != null) {
            kindergartenid = classCheckin.kindergartenid;
        }
        KindergartenStyleBean classBean = SkinManager.getStyle(context, ColorUtils.toInt(kindergartenid, 0));
        if (!view.setTimelineHomeHeader(classBean, false)) {
            dataHelper.onLoadMore();
        }
    }

    @Override
    public void requestTimeline(String timelineId) {
        dataHelper.showErrorToast(timelineId);
    }

    @Override
    public void onPause() {
        dataHelper.onLoadComplete();
    }

    /**
     * Skipped entirely while no check-in is known, unlike the sibling update methods, which read
     * classCheckin directly.
     */
    @Override
    public void loadPageRange(int position, int count) {
        if (classCheckin != null) {
            dataHelper.updateLikeCount(classCheckin.kindergartenid, position, count);
        }
    }

    @Override
    public void updateCount(int position, int count, int listCount) {
        dataHelper.updateTimelineState(classCheckin.checkinid,position,count,listCount);
    }

    @Override
    public void handleRefreshList(TimelineListV2ParseBean parseBean) {
        view.responseKindergartenAllData(parseBean);
    }

    @Override
    public void requestUnlike(String type, String memberId) {
        dataHelper.openTimeline(type, memberId);
    }

    @Override
    public void onStop() {
        loadFirstPage();
        view.responseTimelineReView();
    }

    @Override
    public void updateStatus(int location, int offset) {
        dataHelper.updateCommentCount(classCheckin.kindergartenid, location, offset, lastCreateTime);
    }

    @Override
    public void changeStatus(int location, int offset) {
        dataHelper.updateReplyCount(classCheckin.kindergartenid,location,offset,lastCreateTime);
    }

    @Override
    public void requestKindergartenList(boolean isShow, String classId) {
        dataHelper.showDeleteDialog(context, isShow,classCheckin.kindergartenid,classId);
    }

    @Override
    public void handleBaseResult(BaseBean result) {
        view.responseSyncTimelineWeb(result);
    }

    @Override
    public void handleDeleteResult(BaseBean bean) {
        view.responseSyncWebCancelSuccess(bean);
    }

    @Override
    public void requestClassList(boolean isShow, int isJump, int couponId, String classId) {
        if (classCheckin!=null){
            dataHelper.refreshKindergartenList(isShow,classCheckin.checkinid,isJump,couponId,classId,classCheckin.kindergartenid);
        }
    }

    @Override
    public void handleFeed(TimelineFeedParseBean feedParseBean) {
        view.responseClassTimeLineList(feedParseBean);
    }

    @Override
    public void handleActivityResult(int requestCode, Intent data) {
        dataHelper.startActivityForResult(context,requestCode,data);
    }

    @Override
    public void handleIntentResult(int requestCode, Intent data) {
        dataHelper.startActivityWithResult(context,requestCode,data);
    }

    /**
     * Merges one page of the class feed. It first forwards live-stream data, then handles a server
     * error, adopts the response's check-in, resets the lists on a first page, appends rows,
     * advances the cursor and updates the empty and no-more-data state.
     */
    @Override
    public void handleFeedToList(TimelineFeedParseBean result, XExpandableListView lvTimeLine) {
        if (result == null) {
            view.showOnFailView();
        } else {
            //Coding 直播间特殊处理
            LiveStreamLauncher.setEncodeCodeType(result.coding);
            //将服务器返回的准备开播信息Evenbus给直播间
            int drawingLocation = (view instanceof TimelineHomeFragment) ? 1 : 2;

            EventBus.post(new ShareResultEvent(drawingLocation, result.isDisplay, result.programmeListPageUrl, result.appointmentPageUrl, result.programme));
            // 有错误，显示错误信息
            if (result.errcode != 0) {
                BaseBean temp = new BaseBean();
                temp.errcode = result.errcode;
                temp.errmsg = result.errmsg;
                if (lvTimeLine.getDataCount() > 0) {
                    handleBasisResult(temp);
                } else {
                    view.showOnFailView();
                }
                return;
            }

            this.feedParseBean = result;
            if (feedParseBean != null && feedParseBean.checkin != null) {
                classCheckin = feedParseBean.checkin;
            }
            // classCheckin must already be set when the response carries no check-in.
            classCheckin.unread = "0";
            // First page: both lists are cleared. For listType 0 the pinned list holds at most
            // three items; for example, 5 top items keep the first 3, plus the placeholder when
            // moretop is 1.
            if ("0".equals(lastCreateTime)) {
                topList.clear();
                chattingList.clear();
                LoginHelper.load();
                final int role = LoginHelper.role;
                if (result.top != null) {
                    if (this.listType == 0) {
                        topList.clear();
                        int top = result.top.size() >= 3 ? 3 : result.top.size();
                        topList.addAll(result.top.subList(0, top));
                        if (result.moretop == 1) {
                            topList.add(moreTopPlaceholder);
                        } else {
                            topList.remove(moreTopPlaceholder);
                        }
                        loadFirstPage();
                    }
                }
            }

            // Advanced even when the page has no rows.
            ++pageIndex;// 下一页
            final int mainSize = result.main != null ? result.main.size() : 0;
            LogUtil.e("classchatlist", "mainSize" + mainSize);
            LogUtil.e("classchatlist", "  chattingList" + chattingList.size());
            if (mainSize > 0) {
                chattingList.addAll(result.main);
                // The cursor skips a trailing "0" timestamp. For example, times "300", "200", "0"
                // make the cursor "200". A single row with "0" leaves the cursor at "0", so the
                // next response is treated as a first page and clears the lists.
                lastCreateTime = result.main.get(mainSize - 1).createdatetime;
                LogUtil.e("createdatetime", "createdatetime---1--->" + result.main.get(mainSize - 1).createdatetime);
                if (result.main.get(mainSize - 1).createdatetime.equals("0")) {
                    // 最后一条的时间为"0"时，改用倒数第二条的时间
                    if (mainSize > 1) {
                        lastCreateTime = result.main.get(mainSize - 2).createdatetime;
                        LogUtil.e("createdatetime", "createdatetime---2--->" + result.main.get(mainSize - 2).createdatetime);
                    }
                }
                loadFirstPage();
            }

            // 列表为空时显示空白，否则移除空白
            if (ClickGuard.isEmpty(chattingList)) {
                view.setEmptyView();
            } else {
                view.removeEmptyView();
            }

            if (lvTimeLine != null) {
                // A short page ends paging; for example, 7 rows with pageSize 10 sets no more
                // data. A null main leaves it false, unless the list view also has no rows, which
                // the next check covers.
                lvTimeLine.setNoMoreData(result.main != null && result.main.size() < pageSize);
                if (lvTimeLine.getDataCount() == 0 && mainSize == 0) {
                    lvTimeLine.setNoMoreData(true);
                }
            }

            // Fills the manager flag from the presenter when the server left it empty, so later
            // checks on classCheckin.is_manager see a value.
            if (TextUtils.isEmpty(classCheckin.is_manager)) {
                classCheckin.is_manager = isManager;
            }
        }
    }

    /**
     * Same flow as handleFeedToList, with these differences: the first entry of a check-in list is
     * adopted (an empty list keeps the old one), the lists are cleared only when pageIndex is 0,
     * no pinned list is built, and the empty view appears only when isShow is true.
     */
    @Override
    public void handleListToView(TimelineListV2ParseBean result, XExpandableListView lvTimeLine, boolean isShow) {
        if (result == null) {
            view.showOnFailView();
        } else {
            //Coding 直播间特殊处理
            LiveStreamLauncher.setEncodeCodeType(result.coding);
            //将服务器返回的准备开播信息Evenbus给直播间
            int drawingLocation = (view instanceof TimelineHomeFragment) ? 1 : 2;

            EventBus.post(new ShareResultEvent(drawingLocation, result.isDisplay, result.programmeListPageUrl, result.appointmentPageUrl, result.programme));

            // 有错误，显示错误信息
            if (result.errcode != 0) {
                BaseBean temp = new BaseBean();
                temp.errcode = result.errcode;
                temp.errmsg = result.errmsg;
                if (lvTimeLine.getDataCount() > 0) {
                    handleBasisResult(temp);
                } else {
                    view.showOnFailView();
                }
                return;
            }

            this.listParseBean = result;
            LogUtil.log("classCheckinmynick"+result);
            if (listParseBean != null && listParseBean.checkin != null) {
                if (listParseBean.checkin.size()>0){
                    classCheckin = listParseBean.checkin.get(0);
                }
            }
            classCheckin.unread = "0";

            if (pageIndex == 0) {
                topList.clear();
                chattingList.clear();
            }

            ++pageIndex;// 下一页

            final int mainSize = result.main != null ? result.main.size() : 0;
            if (mainSize > 0) {
                lastCreateTime = result.main.get(mainSize - 1).createdatetime;
                if (result.main.get(mainSize - 1).createdatetime.equals("0")) {
                    // 最后一条的时间为"0"时，改用倒数第二条的时间
                    if (mainSize > 1) {
                        lastCreateTime = result.main.get(mainSize - 2).createdatetime;
                        LogUtil.e("createdatetime", "createdatetime---2--->" + result.main.get(mainSize - 2).createdatetime);
                    }
                }
                chattingList.addAll(result.main);
                loadFirstPage();
            }

            // 列表为空时显示空白，否则移除空白
            if (isShow && ClickGuard.isEmpty(chattingList)) {
                view.setEmptyView();
            } else {
                view.removeEmptyView();
            }

            // Paging stops only on an empty page after rows exist. For example, 0 new rows with 12
            // already loaded sets no more data; an empty first load does not.
            lvTimeLine.setNoMoreData(!ClickGuard.isEmpty(chattingList) && mainSize == 0);
        }
    }

    @Override
    public void changeCount(int location, int offset) {
        dataHelper.updateFavoriteState(classCheckin.kindergartenid, location, offset, lastCreateTime);
    }

    @Override
    public void bindListBean(ViewHelper helper, ClassChatListBean bean) {
        // The helper is not used but must be non-null. XOR with true flips isExpanded on each tap.
        if (helper != null && bean != null && bean.data != null && bean.data.insurance != null) {
            // 切换展开状态
            bean.data.insurance.isExpanded ^= true;
            view.notifyDataSetChanged();
        }
    }

    @Override
    public void cancelListBean(ClassChatListBean bean) {
        // Opens the insurance link only when the URL is non-empty.
        if (bean != null && bean.data != null && bean.data.insurance != null) {
            String url = bean.data.insurance.insurance_url;
            if (!TextUtils.isEmpty(url)) {
                AppUtils.openWebPage(context, url);
            }
        }
    }

    @Override
    public void handleBanners(TeacherBannersParseBean result) {
        view.setBannerData(result);
    }

    /**
     * Shows the action menu for one item. The normal callback removes the row at the captured
     * position, so that index must still match chattingList when the callback runs; the hidden
     * callback only redraws.
     */
    @Override
    public void showItemMenu(Context ct,  final ClassChatItemDataBean data, int position) {
        UmengUtils.onEvent(ct, com.ralvodor.wallet.R.string.event_home_more_activity);
        TimelineActionMenu menu =new TimelineActionMenu(ct,classCheckin);
        menu.showMenu(data);
        final int role = position;
        menu.setNormalCallback(new Runnable() {
            @Override
            public void run() {
                chattingList.remove(role);
                loadFirstPage();
            }
        });
        menu.setHiddenCallback(new Runnable() {
            @Override
            public void run() {
                loadFirstPage();
            }
        });

    }

    /**
     * Reports a duration only when start_time is present. It writes end_time into the caller's
     * map, sends a copy, and then clears the caller's map, so a repeat call does nothing until
     * start_time is set again.
     */
    public void reportStatistics(HashMap<String, String> params) {
        // 上报统计
        if (params != null) {
            if (!TextUtils.isEmpty(params.get("start_time"))) {
                params.put("end_time", "" + TimeTracker.currentTime());
                long start_time = ColorUtils.toLong(params.get("start_time"));
                long end_time = ColorUtils.toLong(params.get("end_time"));

                HashMap<String, String> map = new HashMap<String, String>();
                map.putAll(params);
                AdRouter.reportDuration(context, start_time, end_time, map);

                params.clear();
            }
        }
    }
    @Override
    public void openWebPage(String url) {
        // Opens the URL with the presenter's context rather than a caller-supplied one.
        IntentUtils.openUrl(context,url);
    }
}
