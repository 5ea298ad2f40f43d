/*
 * Builds an action menu for one class timeline post as soon as it is constructed, then turns the
 * chosen item into a screen launch, a share, or a confirmation dialog followed by a server
 * request. The chosen item is found by comparing its text with the same string resources used to
 * build the menu, so the labels decide both which items appear and which branch runs. Hide, unhide
 * and delete go through confirmDelete and then requestDelete, while pin and unpin go through
 * confirmTop and then requestSetTop. Both requests send the stored checkin id, and on success
 * write the new status or top flag into the shared post data and notify the optional
 * ActionCallback. The menu opens inside the constructor, so setCallback can only run afterwards;
 * the callback field is read only when a reply arrives.
 */
package com.ralvodor.module.home.classtimeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TimeLineDelParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ParentsRemindAty;
import com.ralvodor.activity.SharePhotoesActivity;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineCheckinBean;
import com.ralvodor.tracker.util.TrackerConfig;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;

import java.util.ArrayList;

/**
 * 班级圈动态的操作菜单：提醒、隐藏、置顶、分享、删除
 */
public class TimelineActionHelper {
    /**
     * The post's own data object, not a copy; the request handlers write status and top into it,
     * so anything else holding the same object sees the change.
     */
    private ClassChatItemDataBean chatItem;
    /**
     * Checked for null before the reminder screen gets its class extras.
     */
    private TimelineCheckinBean checkinBean;
    private TimelineBean timelineBean;
    /**
     * Sent as "checkinid" by both the pin request and the delete/hide request, and passed to the
     * reminder screen.
     */
    private String checkinId;
    private Context context;
    /**
     * Optional; every use checks for null first.
     */
    private ActionCallback callback;


    /**
     * bean.chatListBean.data must not be null, because it is read right away and again by the
     * menu.
     */
    public TimelineActionHelper(Context context, TimelineBean bean, boolean useScheckin) {
        this.context = context;
        this.checkinBean = bean.user;
        // With useScheckin true the id comes from the post's scheckinid; otherwise it comes from
        // the user's checkinid.
        this.checkinId = useScheckin ? bean.chatListBean.data.scheckinid : bean.user.checkinid;
        this.chatItem = bean.chatListBean.data;
        this.timelineBean = bean;
        showActionMenu();
    }

    void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Used both to build the menu labels and to match the clicked label, so both sides always
     * resolve through the same context.
     */
    private String getString(int resId) {
        return context.getString(resId);
    }

    private void showActionMenu() {
        final String timelineId = chatItem.timelineid;
        final String status = chatItem.status;
        ListDialog dialog = new ListDialog(context);
        final ArrayList<String> items = new ArrayList<>();
        // A post with status "3" only gets the unhide item; any other status gets remind, hide and
        // possibly pin or unpin.
        if ("3".equals(status)) {
            items.add(getString(R.string.cls_hide_cancel));
        } else {
            items.add(getString(R.string.txjz_more));
            items.add(getString(R.string.cls_hide));
            final int style = ColorUtils.parseInt(chatItem.style);
            // Only styles 0 through 4 offer pinning; for example, style "6" gets no pin item. The
            // label shows pin when the post is not yet pinned, and unpin otherwise.
            if (style >= 0 && style <= 4) {
                items.add(getString(!chatItem.hasSetTop() ? R.string.chatdetail_settop : R.string.chatdetail_settop_cancel));
            }
        }
        //分享动态
        if (timelineBean != null && timelineBean.showShareItem()) {
            // The share label comes from another module's resources, and the click handler matches
            // it with that same resource.
            items.add(getString(com.ralvodor.wallet.R.string.share));
        }
        //删除动态
        if (timelineBean != null && timelineBean.showDeleteItem()) {
            items.add(getString(R.string.delete_more));
        }

        dialog.setItems(items);
        dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position is turned into an empty name instead of being used to index
                // the list.
                String name = position >= 0 ? items.get(position) : "";

                // Branches are tested in order, so if two labels ever had the same text, the
                // earlier branch would win.
                if (name.equals(getString(R.string.txjz_more))) {
                    Intent intent = new Intent();
                    intent.setClass(context, ParentsRemindAty.class);
                    intent.putExtra("checkinid", checkinId);
                    intent.putExtra("timelineid", timelineId);
                    if (checkinBean != null) {
                        intent.putExtra("classid", checkinBean.classid);
                        intent.putExtra("classname", checkinBean.classname);
                        intent.putExtra("kid", checkinBean.kindergartenid);
                    }
                    IntentUtils.startActivity(context, intent);
                } else if (name.equals(getString(R.string.cls_hide_cancel))) {
                    // Unhide and hide both send type 2; confirmDelete picks the dialog wording
                    // from the current status, and the status returned by the server decides the
                    // outcome.
                    confirmDelete(2, status, timelineId);
                } else if (name.equals(getString(R.string.cls_hide))) { // 隐藏
                    confirmDelete(2, status, timelineId);
                } else if (name.equals(getString(R.string.delete_more))) { // 删除
                    confirmDelete(1, status, timelineId);
                } else if (name.equals(getString(R.string.chatdetail_settop_cancel))
                        || name.equals(getString(R.string.chatdetail_settop))) { // 置顶
                    // Sends 1 to pin a post that is not pinned, and 0 to unpin one.
                    confirmTop(timelineId, !chatItem.hasSetTop() ? 1 : 0);
                } else if (name.equals(getString(com.ralvodor.wallet.R.string.share))) { //分享
                    shareTimeline(timelineBean);
                }
            }
        });
        ProgressDialogUtil.show(dialog);
    }

    /**
     * Has three share paths. Style "6" shares the first picture, a post with no pictures but a
     * video shares the video thumbnail and URL, and every other post opens SharePhotoesActivity
     * with a copy of the post fields. The context must be an Activity for the cast below.
     */
    private void shareTimeline(TimelineBean timelineBean) {
        ClassChatListBean chatListBean = timelineBean.chatListBean;
        ClassChatItemDataBean chatItemData = timelineBean.chatListBean.data;
        CheckinClassBean bean = CheckinClassBean.build(timelineBean.user);
        Activity activity = (Activity) context;
        // -1 when the post has no pictures, otherwise 0, the first picture.
        int imgPosition = chatItemData.pics == null || chatItemData.pics.isEmpty() ? -1 : 0;
        if ("6".equals(chatItemData.style)) {
            ShareUtil.share(activity, 1, chatItemData.content, chatItemData.getFirstPicture()
                    , "", chatItemData.unique_id, 1, imgPosition
                    , false, "", bean, new String[]{chatItemData.timelineid});
        } else if (chatListBean.getPicSize() == 0 && chatListBean.hasVideo()) {
            ShareUtil.share(activity, 1, chatItemData.content, chatItemData.video_thum
                    , chatItemData.video_url, chatItemData.unique_id, 1, imgPosition
                    , false, "", bean, new String[]{chatItemData.timelineid});
        } else {
            // The URL is the REQUEST_ECARD_LOOK base followed by the unique id, then "?saasName="
            // and the tracker's saas name.
            String shareUrl = AppUtils2.getUrl(context, "REQUEST_ECARD_LOOK") + chatItemData.unique_id
                    + "?saasName=" + TrackerConfig.getSaasName();
            Intent mIntent = new Intent(context, SharePhotoesActivity.class);
            mIntent.putExtra("postion", imgPosition);
            mIntent.putExtra("url", shareUrl);
            if (bean != null)
                mIntent.putExtra("kindergartenname", bean.kindergartenname);
            ClassChatDetailBean mClassChatDetail = new ClassChatDetailBean();
            mClassChatDetail.vpics = chatItemData.vpics;
            mClassChatDetail.pics = chatItemData.pics;
            mClassChatDetail.timelineid = chatItemData.timelineid;
            mClassChatDetail.unique_id = chatItemData.unique_id;
            mClassChatDetail.nick = chatItemData.nick;
            mClassChatDetail.kindergartenid = chatItemData.kindergartenid;
            mClassChatDetail.classid = chatItemData.classid;
            mClassChatDetail.content = chatItemData.content;
            mClassChatDetail.size = chatItemData.size;
            // Uses the post's class name when it is not empty, then the checkin bean's class name,
            // then an empty string.
            mClassChatDetail.classname = !ClickGuard.isEmpty(chatItemData.classname)
                    ? chatItemData.classname
                    : bean != null ? bean.classname : "";
            mClassChatDetail.photo = chatItemData.photo;
            mIntent.putExtra("detailBean", mClassChatDetail);
            mIntent.putExtra("checkinBean", bean);
            context.startActivity(mIntent);
        }
    }

    // 设置置顶
    private void confirmTop(final String timelineId, final int top) {
        // A top of 1 shows the pin confirmation text, and 0 shows the unpin text.
        String content = (top == 1) ? getString(R.string.chatdetail_dialog_top_enter) :
                getString(R.string.chatdetail_dialog_untop_enter);

        ConfirmDialog confDlg = new ConfirmDialog(context);
        confDlg.setConfirmBean(new DialogConfirmBean().setBtnType(0)
                .setmContent(content).setmOnClickBtn(new DialogClickListener() {
                    @Override
                    public void onClick(View tag, int pressPosition) {
                        // Only position 1, the confirm button, sends the request; any other
                        // position sends nothing.
                        if (pressPosition == 1) {
                            requestSetTop(timelineId, top);
                        }
                    }
                }));

        ProgressDialogUtil.show(confDlg);
    }

    // 请求置顶
    private void requestSetTop(final String timelineId, final int top) {
        RequestParams params = new RequestParams().put("checkinid", checkinId)
                .put("timelineid", timelineId).put("top", top);

        HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinetop, params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int requestId, String entrity) {
                        BaseBean parseBean = GsonUtil.fromJson(entrity, BaseBean.class);
                        if (parseBean != null && parseBean.isSuccess()) {
                            // The local flag changes only after the server reports success, so a
                            // failed or unparsable reply leaves the post as it was.
                            chatItem.top = top;
                            if (callback != null)
                                callback.onTopChanged();
                        }
                    }

                    @Override
                    public void onFailure(int requestId, Throwable t) {
                        ToastUtils.show(R.string.classdetail_try_later);
                    }
                });
    }

    // 确认删除
    private void confirmDelete(final int delType, String status, final String timelineId) {
        // 类型1为“删除”,类型为2为"隐藏"
        String content = delType == 1 ? getString(R.string.delete_timeline) : ("3".equals(status)
                ? getString(R.string.yincang_timeline_cancel) : getString(R.string.yincang_timeline));
        // The text above always uses the delete wording for type 1; for type 2 it uses the unhide
        // wording when the status is "3", and the hide wording otherwise.
        ConfirmDialog confDlg = new ConfirmDialog(context);
        confDlg.setConfirmBean(new DialogConfirmBean().setBtnType(0)
                .setmContent(content).setmOnClickBtn(new DialogClickListener() {

                    @Override
                    public void onClick(View tag, int pressPosition) {
                        // As with pinning, only position 1 goes on to the request.
                        if (pressPosition == 1) {
                            requestDelete(delType, timelineId);
                        }
                    }
                }));
        ProgressDialogUtil.show(confDlg);
    }

    // 发送请求删除
    private void requestDelete(final int delType, final String timelineId) {
        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        params.put("timelineid", timelineId);
        // The type goes out as the string "1" for delete or "2" for hide and unhide.
        params.put("type", String.valueOf(delType));

        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_delete, params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int requestId, String entrity) {
                        TimeLineDelParseBean bean = GsonUtil.fromJson(entrity,
                                TimeLineDelParseBean.class);
                        if (bean != null && bean.isSuccess()) {
                            // The server's returned status is written into the post before the
                            // branch below, even when that status matches none of the branches.
                            String status = bean.status;
                            String tip = null;
                            if (chatItem != null)
                                chatItem.status = status;
                            // Status "3" and status "1" both report onHidden, and status "0"
                            // reports onRestored; each also shows its own toast.
                            if ("3".equals(status)) {
                                // 隐藏成功
                                tip = getString(R.string.chatdetail_tip4);
                                if (callback != null)
                                    callback.onHidden();
                            } else if ("1".equals(status)) {
                                tip = getString(R.string.chatdetail_tip_yincangcancel);
                                if (callback != null)
                                    callback.onHidden();
                            } else if ("0".equals(status)) {
                                tip = getString(R.string.chatdetail_tip3);
                                if (callback != null)
                                    callback.onRestored();
                            }
                            // A successful reply with any other status, null included, gets the
                            // try-later toast and no callback.
                            if (tip != null)
                                ToastUtils.show(tip);
                            else
                                ToastUtils.show(R.string.classdetail_try_later);
                        }
                    }

                    @Override
                    public void onFailure(int requestId, Throwable t) {
                        ToastUtils.show(R.string.classdetail_try_later);
                    }
                });
    }

    /**
     * Each method is called only after a successful server reply: onHidden for status "3" or "1",
     * onRestored for status "0", and onTopChanged after a pin change.
     */
    public interface ActionCallback {
        void onHidden();

        void onRestored();

        void onTopChanged();
    }

}
