/*
 * Handles user actions on the rows of a class timeline list and keeps the adapter's data list in
 * step with the server. Most handlers either start a screen with extras built from the row's
 * TimelineBean, or call TimelineRequester and, on a successful parsed response, change the row in
 * place and call notifyDataSetChanged. The handler keeps some shared state: the block of pinned
 * items (topItems plus one footer row) spliced into the adapter list, the single open long-press
 * popup, the scroll flag that stops popups, and the ad tracking map. updateTopItems must run
 * before onTopicClick can do anything, because it stores classInfo. onAdClick fills the tracking
 * map, and reportAdStats later sends it and clears it.
 */
package com.ralvodor.module.home.classtimeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.other.beiye.BeiyeAdBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.activity.ClassChatAllTopListAty;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;
import com.ralvodor.timeline.bean.TimelineFeedListParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.timeline.bean.TimelineReplyAddParseBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.timeline.contract.TimelineContract;
import com.ralvodor.timeline.event.TimelineEventFilter;
import com.ralvodor.timeline.event.popup.PopupStyle;
import com.ralvodor.timeline.view.TimelinePopup;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.wallet.R;
import com.ralvodor.router.AdRouter;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.other.ad.AdReportBuilder;
import com.popup.builder.PopupBuilder;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * 描述：数据处理
 */
public class TimelineItemHandler implements TimelineContract.TimelineActionListener {

    /**
     * Owns the list shown on screen; handlers change adapter.getDataList() directly and then call
     * notifyDataSetChanged, so any index they keep must point into this list.
     */
    protected final TimelineAdapter<TimelineBean> adapter;
    /**
     * Network layer for likes, replies, deletes, visibility and ad reports; callbacks run after
     * the request, so row positions captured at click time are reused there.
     */
    protected final TimelineRequester api;
    /**
     * Chooses which checkin id goes to the server: in teacher mode the row's scheckinid, otherwise
     * the viewer's user.checkinid. It also keeps onTopChanged from changing the local pinned
     * block.
     */
    private boolean teacherMode;
    /**
     * Inflated on the first copy popup and reused after that; its click listener is set again on
     * each show so it copies the current text.
     */
    private View copyPopupView;
    /**
     * Reused view for the reply popup, inflated once; its listeners and hide label are set again
     * on each show for the bean being pressed.
     */
    private View replyPopupView;
    /**
     * True while the list is not idle; showCopyPopup and showReplyPopup use it to refuse to open a
     * popup mid-scroll.
     */
    private boolean isScrolling;
    /*广告上报*/
    private HashMap<String, String> trackParams = new HashMap<>();

    /**
     * Builds the footer row used by the pinned block and hooks the list's scroll events. The
     * footer shares view type 14 with the pinned items, and isCornerBottom is what onTopicClick
     * checks to open the list of all pinned topics.
     */
    public TimelineItemHandler(RefreshLayout refreshLayout, TimelineAdapter<TimelineBean> adapter, TimelineRequester api) {
        this.adapter = adapter;
        this.api = api;

        footerItem = new TimelineBean();
        footerItem.setViewType(14);
        footerItem.isCornerBottom = true;

        refreshLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than SCROLL_STATE_IDLE, dragging or settling, counts as
                // scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any movement closes the open popup and drops the reference, so a popup never
                // stays behind while its anchor row moves away.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
    }

    public void setTeacherMode(boolean teacherMode) {
        this.teacherMode = teacherMode;
    }

    /**
     * Either a Fragment or an Activity, set by one of the setHost overloads; onTopicClick starts
     * its screen through it so the result comes back to that host. It stays null if neither
     * overload is called.
     */
    private Object host;

    public void setHost(Fragment fragment) {
        this.host = fragment;
    }

    public void setHost(Activity activity) {
        this.host = activity;
    }

    @Override
    public void onNoOpClick(Context context, TimelineBean data) {
        /** do nothing **/
    }

    @Override
    public void onNoOpLongClick(Context context, TimelineBean data) {
        /** do nothing **/
    }

    /**
     * Dispatch order counts: a feed ad goes to onAdClick first, then post items open post details,
     * new recipes and live items open their URL, and any other kind of row does nothing.
     */
    @Override
    public void onItemClick(Context context, TimelineBean data) {
        ClassChatListBean bean = data.chatListBean;
        if (data.isFeedItem())
            onAdClick(context, data);
        else if (bean.isPostItem()) {// 跳转post详情
            onPostClick(context, data);
        } else if (bean.isNewRecipe()) {
            IntentUtils.openUrl(context, bean.data.url);
        } else if (data.isLiveItem()) {
            UmengUtils.onEvent(context, R.string.event_recommended_live);
            IntentUtils.openUrl(context, data.chatListBean.data.link);
        }

    }

    @Override
    public void openUserProfile(Context context, TimelineBean data) {
        // Feed ad rows carry no member data, so they never open a profile.
        if (data.isFeedItem())//广告没有个人信息
            return;
        ClassChatListBean bean = data.chatListBean;
        long memberId = ColorUtils.toLong(bean.data.memberid);
        // A member id that ColorUtils.toLong turns into 0 stops here, and no profile screen opens.
        if (memberId == 0) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (bean.data != null) {
            intent.putExtra("targetid", bean.data.memberid);
            intent.putExtra("showName", bean.data.nick);
            intent.putExtra("showIconUrl", bean.data.photo);

            intent.putExtra("intent_imid", bean.data.imid);
            intent.putExtra("intent_mtype", bean.data.mtype);

            bundle.putLong("INTENT_MEMBER_ID", memberId);
            bundle.putString("INTENT_USER_NAME", bean.data.nick);
            intent.putExtras(bundle);
        }
        // Class context is added only when the row has a user record; without it the profile opens
        // with member data only.
        if (data.user != null) {
            intent.putExtra("checkinid", data.user.checkinid);
            intent.putExtra("classid", data.user.classid);
            intent.putExtra("classname", data.user.classname);
        }
        IntentHelper.setupProfileIntent(context, intent);
        context.startActivity(intent);
    }

    /**
     * Builds the same profile intent as openUserProfile, but from a liker entry, so the liked row
     * only adds the class extras.
     */
    @Override
    public void openLikerProfile(Context context, TimelineBean dataBean, ClassChatItemDataBean.LikeData like) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtra("targetid", like.memberid);
        intent.putExtra("showName", like.nick);
        intent.putExtra("showIconUrl", like.photo);
        bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(like.memberid));
        bundle.putString("INTENT_USER_NAME", like.nick);
        intent.putExtras(bundle);
        if (dataBean.user != null) {
            intent.putExtra("checkinid", dataBean.user.checkinid);
            intent.putExtra("classid", dataBean.user.classid);
            intent.putExtra("classname", dataBean.user.classname);
        }
        IntentHelper.setupProfileIntent(context, intent);
        context.startActivity(intent);
    }

    @Override
    public void onDeleteItem(Context context, final TimelineBean data, final int itemPosition) {
        // TimelineActionHelper runs the action menu for the row, and only its callbacks change the
        // local list; this method changes nothing by itself.
        new TimelineActionHelper(context, data, teacherMode).setCallback(new TimelineActionHelper.ActionCallback() {
            @Override
            public void onRestored() {
                // Drops the row at the position captured when the menu opened, then redraws the
                // whole list.
                TimelineFeedListParseBean.removeItemLocal(adapter.getDataList(), itemPosition);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHidden() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTopChanged() {
                // Outside teacher mode the pinned block is rebuilt here from the row's new top
                // flag; in teacher mode only the toast is shown.
                if (!teacherMode) {
                    if (data.chatListBean.data.hasSetTop()) {
                        pinToTop(data.chatListBean);
                    } else {
                        unpinFromTop(data.chatListBean);
                    }
                }
                if (data.chatListBean.data.hasSetTop()) {
                    ToastUtils.show(com.ralvodor.teacher.R.string.chatdetail_tip1);
                } else {
                    ToastUtils.show(com.ralvodor.teacher.R.string.chatdetail_tip2);
                }
            }
        });

    }

    @Override
    public boolean shouldHideItem(TimelineEventFilter filter, int position) {
        return false;
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

    /*置顶消息*******************************************************************************************************************************************************/
    private CheckinClassBean classInfo;
    /**
     * Pinned rows currently spliced into the adapter list, newest first, plus footerItem when the
     * block overflows; the same objects live in both lists, so removeAll can take them back out.
     */
    private List<TimelineBean> topItems = new ArrayList<>();
    /**
     * Limit on pinned rows shown; once it is reached the rest are cut and the footer row is added.
     */
    private int maxTopCount = 5;// 置顶消息最多显示5条

    /**
     * Swaps the pinned block in the adapter list for the one in payload.top. The old block is
     * removed first so repeated refreshes do not stack copies. classInfo is stored even when the
     * payload has no pinned items, which lets onTopicClick work afterwards.
     */
    public void updateTopItems(TimelineFeedListParseBean payload, CheckinClassBean classInfo) {
        if (payload == null || adapter == null || classInfo == null)
            return;
        this.classInfo = classInfo;

        List<TimelineBean> list = adapter.getDataList();
        // 清理
        if (!ClickGuard.isEmpty(topItems)) {
            // Removes by equality against the previous block, so the new block does not sit next
            // to a stale copy.
            list.removeAll(topItems);
            topItems.clear();
        }
        // 添加置顶消息
        if (ClickGuard.isEmpty(payload.top))
            return;
        int topLen = payload.top.size();
        for (int i = 0; i < topLen; i++) {
            ClassChatListBean data = payload.top.get(i);
            TimelineBean item = new TimelineBean(data, classInfo.getCheckin());
            // Pinned rows all use view type 14, the same as the footer row built in the
            // constructor.
            item.setViewType(14);
            topItems.add(item);
        }
        refreshTopItemCorners();
        // A block rebuilt here goes at the end of the current list, while pinToTop and
        // unpinFromTop put it back where it was.
        list.addAll(topItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks for a pinned row with the same timelineid; rows without chat data are skipped, and a
     * null item or an item without data always gives false.
     */
    public boolean containsItem(ClassChatListBean item) {
        boolean contains = false;
        for (TimelineBean ti : topItems) {
            if (ti == null || ti.chatListBean == null || ti.chatListBean.data == null)
                continue;
            if (item != null && item.data != null) {
                if (ClickGuard.isEqual((Object) ti.chatListBean.data.timelineid, (Object) item.data.timelineid)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    // item过多的情况下，最后一个item用来放一个按钮，点击后进入聊天室置顶页面
    private TimelineBean footerItem;

    /**
     * Keeps the block's shape after any change. The footer is taken out first so it never counts
     * toward the limit. At or above maxTopCount, entries past index 4 are removed and the footer
     * goes last. For example, 7 pinned rows become 5 plus the footer, 6 entries in all; exactly 5
     * also gain the footer. Then only index 0 is marked isCornerTop.
     */
    private void refreshTopItemCorners() {
        topItems.remove(footerItem);// remove footer item
        int topItemsSize = topItems.size();
        if (topItemsSize >= maxTopCount) {// item 过多的情况下
            for (int i = maxTopCount; i < topItemsSize; i++) {
                // Always removes at index maxTopCount: each removal shifts the next extra row into
                // that slot, so the loop runs topItemsSize minus maxTopCount times.
                topItems.remove(maxTopCount);
            }
            topItems.add(footerItem);
        }
        // mark items' isCornerTop
        for (int i = 0; i < topItems.size(); i++) {
            topItems.get(i).isCornerTop = (i == 0);
        }
    }

    /**
     * Adds a row at the front of the pinned block and puts the block back where it was. For
     * example, with list [A, B, T1, T2, C] the block starts at index 2; after removeAll the list
     * is [A, B, C], and the new block [N, T1, T2] is inserted at 2, giving [A, B, N, T1, T2, C].
     * With no block yet the row goes in at index 0.
     */
    public void pinToTop(ClassChatListBean chatItem) {
        if (chatItem == null || chatItem.data == null)
            return;
        if (adapter == null)
            return;
        // 在列表中找到置顶条目要插入的位置
        List<TimelineBean> list = adapter.getDataList();
        int index = 0;
        if (!ClickGuard.isEmpty(topItems)) {
            // The insert position must be read before removeAll, or the first pinned row would no
            // longer be found.
            index = list.indexOf(topItems.get(0));
            list.removeAll(topItems);
        }
        TimelineBean item = new TimelineBean();
        item.setViewType(14);
        item.chatListBean = chatItem;
        // Both branches put the new row first, so the newest pin is at the top of the block.
        if (topItems.isEmpty())
            topItems.add(item);
        else
            topItems.add(0, item);
        refreshTopItemCorners();
        // The new row is a plain TimelineBean holding only the chat item, with no class checkin
        // attached, unlike rows built in updateTopItems.
        list.addAll(index, topItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same splice as pinToTop: note the block's start, lift it out, drop the row whose timelineid
     * matches, fix corners and the footer, then reinsert at the same index. If no row matches, the
     * block is put back unchanged.
     */
    public void unpinFromTop(ClassChatListBean chatItem) {
        if (chatItem == null || chatItem.data == null)
            return;
        if (adapter == null)
            return;
        List<TimelineBean> list = adapter.getDataList();
        // 在列表中找到置顶条目要插入的位置
        int index = 0;
        if (!ClickGuard.isEmpty(topItems)) {
            index = list.indexOf(topItems.get(0));
            list.removeAll(topItems);
        }
        // 移除此条目
        for (int i = 0, iLen = topItems.size(); i < iLen; i++) {
            TimelineBean item = topItems.get(i);
            if (item == null || item.chatListBean == null || item.chatListBean.data == null)
                continue;
            if (ClickGuard.isEqual((Object) chatItem.data.timelineid, (Object) item.chatListBean.data.timelineid)) {
                topItems.remove(i);
                break;
            }
        }
        refreshTopItemCorners();
        list.addAll(index, topItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes image taps the way a row tap would for ads, recipes, social, live and post items.
     * Only a plain chat item opens the image viewer at the tapped picture index.
     */
    @Override
    public void onImageClick(Context context, TimelineBean dataBean, int position) {
        if (dataBean.isFeedItem()) {
            onAdClick(context, dataBean);
        } else if (dataBean.isNewRecipe() || dataBean.chatListBean.isSocialItem() || dataBean.isLiveItem()) {
            onItemClick(context, dataBean);
        } else if (dataBean.isPostItem()) {// 跳转post详情
            onPostClick(context, dataBean);
        } else {
            ClassChatItemDataBean data = dataBean.chatListBean.data;

            Intent intent = new Intent();
            intent.setClass(context, BigImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pics", data.vpics);
            bundle.putInt("position", position);
            bundle.putString("unique_id", data.unique_id);
            bundle.putString("content", data.content);

            bundle.putBoolean("ishuati", false);
            bundle.putString("rid", data.timelineid);

            bundle.putBoolean("isClassChatList", true);
            // Reads dataBean.user directly, so this path expects the row to have a user record.
            bundle.putString("babyId", dataBean.user.babyId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Shows a reply's single picture in the same image viewer, always at index 0, tagged with the
     * reply id rather than a timeline id.
     */
    @Override
    public void onReplyImageClick(Context context, ClassChatItemDataBean.ReplyData reply) {
        ArrayList<String> vpics = new ArrayList<>();
        vpics.add(reply.vpic);
        Intent intent = new Intent(context, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pics", vpics);
        bundle.putInt("position", 0);
        bundle.putString("replyid", reply.replyid);
        bundle.putString("content", reply.content);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Picks the player from storage: when StorageUtils reports no download directory the video
     * plays in BabyVideoPlayActivity, otherwise VideoDownloadAct gets the babyId as well.
     */
    @Override
    public void onVideoClick(Context context, TimelineBean dataBean) {
        String babyId = dataBean.user.babyId;
        ClassChatItemDataBean data = dataBean.chatListBean.data;

        Intent intent = new Intent();
        if ("".equals(StorageUtils.getDownloadDir())) {
            intent.setClass(context, BabyVideoPlayActivity.class);
        } else {
            intent.putExtra("babyId", babyId);
            intent.setClass(context, VideoDownloadAct.class);
        }
        // Nothing starts unless the row has a timelineid; the chosen activity is then given a
        // ClassChatDetailBean copied from the row's video fields.
        if (data != null && !TextUtils.isEmpty(data.timelineid)) {
            ClassChatDetailBean bean = new ClassChatDetailBean();
            bean.checkinid = data.checkinid;
            bean.timelineid = data.timelineid;
            bean.style = data.style;
            bean.content = data.content;
            bean.unique_id = data.unique_id;
            bean.video_length = data.video_length;
            bean.video_size = data.video_size;
            bean.video_status = data.video_status;
            bean.video_thum = data.video_thum;
            bean.video_url = data.video_url;

            intent.putExtra("pathVideo", "" + bean.video_url);
            intent.putExtra("isOnLine", true);
            intent.putExtra("bean", bean);
            intent.putExtra("from", 1);
            intent.putExtra("isRecordEnter", false);

            intent.putExtra("ishuati", false);
            intent.putExtra("canshare", true);

            intent.putExtra("video_definition", data.original_definition);

            context.startActivity(intent);
        }
    }

    /**
     * Toggles the like. The requested status is 1 when liked is "0" and 0 otherwise, so "0" sends
     * 1 and "1" sends 0. On success the server's answer, not the request, sets the local state.
     */
    @Override
    public void onLikeClick(Context context, final TimelineBean dataBean, final int position) {
        final ClassChatItemDataBean data = dataBean.chatListBean.data;
        int sourcetype = dataBean.chatListBean.sourcetype;
        String sourceid = dataBean.chatListBean.sourceid;
        final long timelineId = ColorUtils.toLong(data.timelineid);
        int checkinId = ColorUtils.toInt(teacherMode ? data.scheckinid : dataBean.user.checkinid);
        // Any liked value other than "0", including null, sends 0, an unlike.
        int status = "0".equals(data.liked) ? 1 : 0;
        api.likeTimeline(timelineId, checkinId, sourcetype, sourceid, status, new HttpCallback() {
            @Override
            public void onSuccess(int status, String jsonResult) {
                TimelineLikeParseBean bean = GsonUtil.fromJson(jsonResult, TimelineLikeParseBean.class);
                if (bean == null || !bean.isSuccess()) return;
                // Reward task 1 is completed only when the server reports the row as liked, not on
                // an unlike.
                if (bean.like)
                    TaskRewardUtils.completeTask(1, timelineId);// 奖励
                // Both the flag and the liker list come from the response, so the row shows what
                // the server holds.
                data.liked = bean.like ? "1" : "0";
                data.like = bean.list;
                // Uses the position captured at tap time; if the list changed while the request
                // was out, a different row's index is refreshed.
                TimelineFeedListParseBean.updateItemLocal(adapter.getDataList(), position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns true after showing the dialog when the row's class has graduated; the reply entry
     * points stop on true, so no reply screen opens.
     */
    protected boolean checkGraduated(Context context, TimelineBean data) {
        if (data != null && data.user != null && data.user.isGraduated()) {
            DialogConfirmBean bean = new DialogConfirmBean();
            bean.setmTitle("提示").setmContent("本班级已毕业，不能再发布/回复内容，如有问题请联系幼儿园").setBtnType(1).setmOkText("确定").show(context);
            return true;
        }
        return false;
    }

    /**
     * Collects everything a top-level reply needs into a TimelineReplyBean and opens
     * QuickReplyActivity; the reply is sent later through submitReply.
     */
    @Override
    public void onQuickReply(Context context, TimelineBean data, int position) {
        if (checkGraduated(context, data)) return;
        int checkinId = ColorUtils.toInt(teacherMode ? data.chatListBean.data.scheckinid : data.user.checkinid);
        TimelineReplyBean reply = new TimelineReplyBean(data)
                .setKid(ColorUtils.toInt(data.user.kindergartenid))
                .setCheckinid(checkinId)
                .setTimelineid(ColorUtils.toLong(data.chatListBean.data.timelineid))
                .setSourcetype(data.chatListBean.sourcetype)
                .setSourceid(data.chatListBean.sourceid)
                .setItemPosition(position);
        QuickReplyActivity.start(context, reply);
    }

    /**
     * Like onQuickReply but quoting an existing reply: quoteid, sourcetype and sourceid come from
     * the quoted reply, and replyPosition is set from dataBean.childPos, which addReplyLocally
     * later checks.
     */
    @Override
    public void onReplyToReply(Context context, ClassChatItemDataBean.ReplyData replyData, TimelineBean dataBean, int position) {
        if (checkGraduated(context, dataBean)) return;
        int checkinId = ColorUtils.toInt(teacherMode ? dataBean.chatListBean.data.scheckinid : dataBean.user.checkinid);
        TimelineReplyBean reply = new TimelineReplyBean(dataBean)
                .setKid(ColorUtils.toInt(dataBean.user.kindergartenid))
                .setCheckinid(checkinId)
                .setQuoteid(ColorUtils.toLong(replyData.replyid))
                .setTimelineid(ColorUtils.toLong(dataBean.chatListBean.data.timelineid))
                .setSourcetype(ColorUtils.toInt(replyData.sourcetype))
                .setSourceid(replyData.sourceid)
                .setItemPosition(position)
                .setReplyPosition(dataBean.childPos);

        QuickReplyActivity.start(context, reply);
    }

    /**
     * Sends a reply built by the reply screens; only a parsed successful response completes reward
     * task 2 and adds the reply to the row, so a failed send leaves the list unchanged.
     */
    public void submitReply(final TimelineReplyBean reply) {
        api.sendReply(reply, new HttpCallback() {
            @Override
            public void onSuccess(int status, String jsonResult) {
                TimelineReplyAddParseBean rep = GsonUtil.fromJson(jsonResult, TimelineReplyAddParseBean.class);
                if (rep == null || !rep.isSuccess())
                    return;
                TaskRewardUtils.completeTask(2, reply.timelineid);
                addReplyLocally(reply, rep);
            }
        });
    }

    /**
     * Adds the new reply to the row at reply.itemPosition instead of reloading. Ids and status
     * come from the server response, content and picture from the request, and the member id from
     * the saved "openid" preference, empty if unset.
     */
    private void addReplyLocally(TimelineReplyBean reply, TimelineReplyAddParseBean rep) {
        List<TimelineBean> list = adapter.getDataList();
        TimelineBean dataBean = list.get(reply.itemPosition);
        ClassChatItemDataBean.ReplyData replyData = new ClassChatItemDataBean.ReplyData();
        replyData.replyid = String.valueOf(rep.replyid);
        replyData.sourceid = rep.sourceid;
        replyData.sourcetype = rep.sourcetype;
        replyData.nick = rep.nick;
        replyData.status = String.valueOf(rep.status);
        replyData.content = reply.content;
        replyData.memberid = SharedPrefs.getString("openid", "");
        // Uses the same teacher-mode rule as the request, so the local reply carries the checkin
        // id it was posted under.
        replyData.checkinid = String.valueOf(ColorUtils.toInt(
                teacherMode ? reply.bean.chatListBean.data.scheckinid : reply.bean.user.checkinid));
        replyData.vpic = reply.vpic;
        replyData.size = reply.size;

        // A replyPosition of 0 or more marks a quote reply, and the quote fields are copied from
        // the reply the bean was built around; a negative value leaves them empty.
        if (reply.replyPosition >= 0) { // quote reply
            replyData.quoteid = reply.bean.reply.replyid;
            replyData.quotename = reply.bean.reply.nick;
            replyData.quotememberid = reply.bean.reply.memberid;
        }
        dataBean.chatListBean.data.reply_data.add(replyData);

        TimelineFeedListParseBean.updateItemLocal(list, reply.itemPosition);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only attendance rows react; the tap is logged to Umeng and then opens the attendance URL.
     */
    @Override
    public void onAttendanceClick(Context context, TimelineBean data) {
        if (!data.isAttendenceItem()) return;
        UmengUtils.onEvent(context, R.string.event_feed_attendance_click);
        IntentUtils.openUrl(context, data.chatListBean.data.attendance_info.url);
    }

    /*广告相关****************************************************************************************************************************/
    @Override
    public void onAdClick(Context context, TimelineBean data) {
        // Returns without opening or reporting when the ad has no links, so the tracking map keeps
        // its earlier state.
        if (data == null || data.chatListBean == null || data.chatListBean.data == null)
            return;
        ArrayList<String> links = data.chatListBean.data.links;
        if (links == null || links.isEmpty())
            return;

        /*广告经费: 跳链接*/
        String url = data.chatListBean.data.getAdUrl();
        IntentUtils.openUrlWithSource(context, url, "post_source_2");

        /*广告经费：上报*/
        String adId = data.chatListBean.data.getAdId();
        api.reportAdClick(adId);
        // Starts a tracking record; start_time is the marker reportAdStats looks for, and each
        // later click overwrites the earlier values.
        trackParams.put("start_time", "" + TimeTracker.now());
        trackParams.put("ad_action", "1");
        trackParams.put("ad_id", adId);
        trackParams.put("ad_size", "100*74");
        trackParams.put("ad_position", "0");
        trackParams.put("ad_source", "0");
        trackParams.put("ad_type", "2");
        trackParams.put("ad_url", url);
        trackParams.put("ad_sort", "0");
    }

    /**
     * 广告经费: 数据上报
     */
    public void reportAdStats(Context context) {
        // Sends only after an ad click has set start_time. end_time is taken now, the values go
        // out in a separate map, and trackParams is cleared, so a second call without a new click
        // sends nothing.
        if (trackParams != null && !TextUtils.isEmpty(trackParams.get("start_time"))) {
            trackParams.put("end_time", "" + TimeTracker.now());

            long startTime = ColorUtils.toLong(trackParams.get("start_time"));
            long endTime = ColorUtils.toLong(trackParams.get("end_time"));
            HashMap<String, String> map = new HashMap<>();
            // The copy is needed because trackParams is cleared right after the call; the map
            // handed to AdRouter keeps its values.
            map.putAll(trackParams);
            AdRouter.reportDuration(context, startTime, endTime, map);
            trackParams.clear();
        }
    }

    @Override
    public boolean isShowFooter() {
        return true;
    }

    /**
     * Removes the row locally when the adapter exists, then always asks the requester to refresh.
     */
    @Override
    public void onRemoveItem(Context context, TimelineBean data, int position) {
        if (adapter != null) {
            TimelineFeedListParseBean.removeItemLocal(adapter.getDataList(), position);
            adapter.notifyDataSetChanged();
        }
        api.refreshAfterRemove();
    }

    /**
     * A manager ("1" in is_manager) opens the weekly ranking for the task's template; anyone else
     * opens the habit detail for the task. Any exception while reading the nested task fields or
     * starting the screen is caught and nothing opens.
     */
    @Override
    public void onHabitClick(Context context, TimelineBean dataBean) {
        ClassChatItemDataBean data = dataBean.chatListBean.data;
        TimelineCheckinBean user = dataBean.user;
        try {
            String scheckinid = teacherMode ? data.scheckinid : dataBean.user.checkinid;
            if ("1".equals(user.is_manager)) {
                Intent intent = new Intent(context, WeeklyRankingActivity.class);
                intent.putExtra("templateid", ColorUtils.toInt(data.ext.task.templateid));
                intent.putExtra("kindergartenid", user.kindergartenid);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, HabitInfoActivity.class);
                intent.putExtra("HABIT_TASKID", data.ext.task.taskid);
                intent.putExtra("checkinid", scheckinid);
                intent.putExtra("HABIT_TEMPLATEID", data.ext.task.templateid);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLinkClick(Context context, TimelineBean dataBean, String url) {
        IntentUtils.openUrl(context, url);
    }

    /*长按弹窗***********************************************************************************************************/
    private TimelinePopup popupWindow;

    /**
     * Opens the copy popup near the touch point unless the list is scrolling, in which case any
     * open popup is closed instead. The new popup replaces the reference in popupWindow so
     * scrolling can close it.
     */
    @Override
    public void showCopyPopup(View anchor, final String text, int x, int y) {
        if (isScrolling) {
            if (popupWindow != null) popupWindow.dismiss();
            return;
        }
        final Context context = anchor.getContext();
        if (copyPopupView == null)
            copyPopupView = View.inflate(context, com.ralvodor.teacher.R.layout.timeline_pop_copy, null);
        ViewHelper.from(copyPopupView).setOnClickListener(com.ralvodor.teacher.R.id.text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(context, text);
                if (popupWindow != null) popupWindow.dismiss();
            }
        });
        // anchor view location
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        int anchorW = anchor.getMeasuredWidth();
        int anchorH = anchor.getMeasuredHeight();
        // popup
        popupWindow = TimelinePopup.with(context).show(new PopupBuilder()
                .anchor(anchor)
                .contentView(copyPopupView)
                .offsetX(rect.contains(x, y) ? (x - rect.left - anchorW / 2 - DensityUtils.dp2px(context, 20.0F))
                        : 0)
                .offsetY(rect.contains(x, y) ? (y - rect.top - anchorH / 2 - DensityUtils.dp2px(context, 40.0F))
                        : 0)
                .style(new PopupStyle())
                .build());
    }

    /**
     * Same placement and scrolling rule as showCopyPopup, but the popup offers copy and hide or
     * unhide for the long-pressed reply.
     */
    @Override
    public void showReplyPopup(View anchor, final TimelineBean bean, int x, int y) {
        if (isScrolling) {
            if (popupWindow != null) popupWindow.dismiss();
            return;
        }
        final Context context = anchor.getContext();
        if (replyPopupView == null) {
            replyPopupView = View.inflate(context, com.ralvodor.teacher.R.layout.timeline_pop_reply_teacher, null);
        }
        // One listener serves both buttons and tells them apart by view id; the popup closes after
        // either action.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == com.ralvodor.teacher.R.id.tv_copy) {
                    copyText(context, bean.reply.content);
                } else if (id == com.ralvodor.teacher.R.id.tv_hide) {
                    toggleReplyHidden(context, bean);
                }
                if (popupWindow != null) popupWindow.dismiss();
            }
        };
        // The label reflects the reply's current hidden state, so one button both hides and
        // unhides.
        String hideText = context.getString(bean.reply.isHidden() ? com.ralvodor.teacher.R.string.chatdetail_hide_cancel : com.ralvodor.teacher.R.string.chatdetail_hide);
        ViewHelper.from(replyPopupView)
                .setOnClickListener(com.ralvodor.teacher.R.id.tv_copy, listener)
                .setOnClickListener(com.ralvodor.teacher.R.id.tv_hide, listener)
                .setText(com.ralvodor.teacher.R.id.tv_hide, (CharSequence) hideText);
        // anchor view location
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        int anchorW = anchor.getMeasuredWidth();
        int anchorH = anchor.getMeasuredHeight();
        // popup
        popupWindow = TimelinePopup.with(context).show(new PopupBuilder()
                .anchor(anchor)
                .contentView(replyPopupView)
                .offsetX(rect.contains(x, y) ? (x - rect.left - anchorW / 2 - DensityUtils.dp2px(context, 20.0F))
                        : 0)
                .offsetY(rect.contains(x, y) ? (y - rect.top - anchorH / 2 - DensityUtils.dp2px(context, 40.0F))
                        : 0)
                .style(new PopupStyle())
                .build());
    }

    @Override
    public boolean canShowMore(TimelineBean data) {
        return data != null && data.showMoreButton();
    }

    /**
     * 工具方法：隐藏/显示评论
     */
    private void toggleReplyHidden(final Context context, final TimelineBean bean) {
        // visible means the reply is shown now; the request asks to flip it, and visible is
        // captured so the success handler knows which way it went.
        final boolean visible = !bean.reply.isHidden();
        api.setReplyVisibility(visible, bean.reply.replyid, new HttpCallback() {
            @Override
            public void onFailure(int status, Throwable throwable) {
                ToastUtils.show(com.ralvodor.teacher.R.string.classdetail_try_later);
            }

            @Override
            public void onSuccess(int status, String jsonResult) {
                BaseBean resp = GsonUtil.fromJson(jsonResult, BaseBean.class);
                if (resp == null || !resp.isSuccess()) return;
                /* update local cache */
                if (visible) {
                    // Local status is set without a reload: "3" after hiding and "1" after
                    // unhiding, each with its own toast.
                    bean.reply.status = "3";
                    ToastUtils.showText("隐藏成功");
                } else {
                    bean.reply.status = "1";
                    ToastUtils.showText("取消隐藏成功");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void copyText(Context context, String text) {
        AppUtils.copyToClipboard(text, context);
        ToastUtils.showText("复制成功");
    }

    /**
     * Opens the chat profile using the IM id as the member id; an empty IM id opens nothing.
     */
    @Override
    public void openChat(Context context, String checkinId, String imId, String userName) {
        if (TextUtils.isEmpty(imId))
            return;
        Intent intent = new Intent();
        intent.putExtra("targetid", imId);
        intent.putExtra("showName", userName);
        intent.putExtra("checkinid", checkinId);
        Bundle bundle = new Bundle();
        bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(imId));
        bundle.putString("INTENT_USER_NAME", userName);
        intent.putExtras(bundle);
        IntentHelper.setupProfileIntent(context, intent);
        context.startActivity(intent);
    }

    /**
     * Deletes one reply on the server. After a successful response it removes the entry at
     * dateBean.childPos from the row's reply list and refreshes the row at the position captured
     * at tap time.
     */
    @Override
    public void onDeleteReply(Context context, final TimelineBean dateBean, final int itemPosition) {
        int sourcetype = dateBean.reply.sourcetype;
        long replyId = ColorUtils.toLong(dateBean.reply.replyid);
        int checkinId = ColorUtils.toInt(teacherMode ? dateBean.chatListBean.data.scheckinid : dateBean.user.checkinid);
        api.deleteReply(replyId, checkinId, sourcetype, new HttpCallback() {
            @Override
            public void onSuccess(int status, String jsonResult) {
                BaseBean resp = GsonUtil.fromJson(jsonResult, BaseBean.class);
                if (resp == null || !resp.isSuccess())
                    return;

                List<TimelineBean> list = adapter.getDataList();
                dateBean.chatListBean.data.reply_data.remove(dateBean.childPos);
                TimelineFeedListParseBean.updateItemLocal(list, itemPosition);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A post without post_info throws inside the try and is only logged, so the tap does nothing.
     */
    @Override
    public void onPostClick(Context context, TimelineBean dataBean) {
        try {
            IntentUtils.openUrl(context, dataBean.chatListBean.data.post_info.detail_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onPostClick but opens the board link of the post; missing data is caught and logged.
     */
    @Override
    public void onPlateClick(Context context, TimelineBean dataBean) {
        try {
            IntentUtils.openUrl(context, dataBean.chatListBean.data.post_info.plate_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs classInfo from updateTopItems and does nothing without it. The footer row opens the
     * full list of pinned topics; any other pinned row opens its detail screen.
     */
    @Override
    public void onTopicClick(Context context, TimelineBean dataBean) {
        if (classInfo == null)
            return;
        String checkinid = classInfo.checkinid;
        String classname = classInfo.classname;
        Intent intent = new Intent();
        ClassChatListBean bean = dataBean.chatListBean;
        // 最后的"查看更多话题"
        if (dataBean.isCornerBottom) {
            intent.setClass(context, ClassChatAllTopListAty.class);
            intent.putExtra("checkinid", checkinid);
            intent.putExtra("backString", classname);
        } else {
            intent.setClass(context, ClassChatDetailActivity.class);
            // Writes the tapped timelineid into the shared classInfo before passing it on, so it
            // keeps the last tapped topic until the next updateTopItems.
            if (bean.data != null)
                classInfo.timelineid = bean.data.timelineid;
            intent.putExtra("backString", classname);
            intent.putExtra("classInfo", classInfo);
            intent.putExtra("ClassChatListBean", (android.os.Parcelable) bean);
        }
        // Starting through the host with request code 888 sends the result to that Fragment or
        // Activity; with no host set the screen starts without a result.
        if (host instanceof Fragment)
            ((Fragment) host).startActivityForResult(intent, 888);
        else if (host instanceof Activity)
            ((Activity) host).startActivityForResult(intent, 888);
        else
            context.startActivity(intent);
    }

    /**
     * Opens the pay notice link; a row without payNoticeData is caught and logged.
     */
    @Override
    public void onPayNoticeClick(Context context, TimelineBean data) {
        try {
            IntentUtils.openUrl(context, data.payNoticeData.url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the ad with isButton false and reports the timeline event under parent 1; a null bean
     * does nothing.
     */
    @Override
    public void onBeiyeAdClick(Context context, BeiyeAdBean.ImpBean bean) {
        if (bean != null) {
            AdRouter.openAd(context, 0, bean.link, bean, false);
            AdReportBuilder.of(context)
                    .setParent(1)
                    .setEventName(context.getString(com.ralvodor.teacher.R.string.event_beiye_timeline))
                    .send();
        }
    }

    /**
     * Same as onBeiyeAdClick, except the caller says whether the button was hit, and a separate
     * click event name is reported.
     */
    @Override
    public void onBeiyeAdAction(Context context, BeiyeAdBean.ImpBean bean, boolean isButton) {
        if (bean != null) {
            AdRouter.openAd(context, 0, bean.link, bean, isButton);
            AdReportBuilder.of(context)
                    .setParent(1)
                    .setEventName(context.getString(com.ralvodor.teacher.R.string.event_beiye_timeline_clk))
                    .send();
        }
    }

}
