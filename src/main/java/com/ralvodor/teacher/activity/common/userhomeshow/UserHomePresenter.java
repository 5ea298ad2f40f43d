/*
 * Backs a user profile screen. It stores the target user's ids from setExtraInfo, loads that
 * user's member record through the model and caches it in memberInfo. User actions become intents
 * (dialer, SMS, chat, free call, photo viewer, settings or more screens) or friendship requests.
 * Replies to the profile load and the add request go to one shared UserInfoCallback, which stores
 * the parsed record, refreshes the view and copies it into the local chat user store. Most actions
 * return quietly or show a tip until a record has loaded, so setExtraInfo and a successful
 * showMessage should come first.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.module.freecall.activity.FreeCallActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.UserHomeHistoryAty;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.UserShowMoreActivity;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.prefs.SharedPrefs;

public class UserHomePresenter implements UserHomeShowContract.UserHomeView {
    private Activity activity;
    private UserHomeShowContract.UserHomeModel model;
    /**
     * Shared by requestUserInfo and sendAddRequest; UserInfoCallback tells the replies apart by
     * request code.
     */
    private HttpCallback httpCallback = new UserInfoCallback();
    private String userId;
    private String imId;
    private String classId;
    private String checkinId;
    private boolean isMyself = false;
    /**
     * Type value sent with the add request and written into memberInfo.data.type on success; it
     * starts at 0, only showToastRes sets it to 1, and nothing sets it back.
     */
    private int pendingType = 0;

    public String getUserId() {
        return userId;
    }

    /**
     * Passed unchanged to requestUserInfo along with classId and checkinId.
     */
    private int sourceType;
    /**
     * Last parsed member record; null until a load succeeds or handleMemberInfo sets it, and its
     * data may still be null, hence the double checks below.
     */
    private MemberInfoParseBean memberInfo;
    private UserHomeShowContract.UserHomeInfoView view;

    /**
     * The presenter builds its own model, so every request goes through UserHomeModelImpl.
     */
    public UserHomePresenter(Activity activity, UserHomeShowContract.UserHomeInfoView view) {
        this.activity = activity;
        this.view = view;
        model = new UserHomeModelImpl();
    }


    /**
     * Every other method reads these fields, so this has to run before them.
     */
    @Override
    public void setExtraInfo(String userId, String imId, String classId, String checkinId, boolean isMyself, int sourceType) {
        this.userId = userId;
        this.classId = classId;
        this.checkinId = checkinId;
        this.imId = imId;
        this.isMyself = isMyself;
        this.sourceType = sourceType;
    }

    @Override
    public void showProgress() {

        // Without a target id no request is made, only a notice; otherwise pendingType goes out as
        // a string, e.g. 1 becomes "1", and the reply reaches UserInfoCallback.
        if (TextUtils.isEmpty(this.userId)) {
            ToastUtils.showNotice(R.string.user_not_exit);
        } else {
            model.sendAddRequest(activity, false, true, userId, pendingType + "", httpCallback);
        }

    }


    @Override
    public void showRemarkEdit() {
        // Needs a loaded record for the mobile number; ACTION_DIAL only opens the dialer with the
        // number filled in and does not place the call.
        if (memberInfo == null || memberInfo.data == null) {
            return;
        }
        MobclickAgent.onEvent(activity, "CLK_PHONECALL");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberInfo.data.mobile));
        activity.startActivity(intent);
    }

    @Override
    public void showMessage(String teacherId) {
        // Reloads the profile for the given id with the stored check-in, class and source values;
        // the reply replaces memberInfo in UserInfoCallback.
        model.requestUserInfo(teacherId, checkinId, classId, sourceType, httpCallback);
    }


    @Override
    public void setFriendState(boolean isBlack, String showIconUrl) {
        // When viewing oneself, before a record has loaded or without a target id, the settings
        // screen is chosen; otherwise the more screen, which also gets the ids, icon URL and block
        // flag.
        if (isMyself || memberInfo == null || TextUtils.isEmpty(this.userId)) {
            Intent intent = new Intent();
            intent.setClass(activity, UserSettingAct.class);
            intent.putExtra("infoBean", (android.os.Parcelable) memberInfo);
            // With memberInfo still null nothing is started, so this branch does nothing before a
            // load. Both branches return with request code 1002 to the activity's
            // onActivityResult.
            if (memberInfo != null) {
                IntentUtils.startForResult(activity, intent, 1002);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, UserShowMoreActivity.class);
            intent.putExtra("targetid", this.userId);
            intent.putExtra("checkinid", this.checkinId);
            intent.putExtra("classid", this.classId);
            intent.putExtra("showIconUrl", showIconUrl);
            intent.putExtra("infoBean", (android.os.Parcelable) memberInfo);
            intent.putExtra("isBlockUser", isBlack);
            if (memberInfo != null) {
                IntentUtils.startForResult(activity, intent, 1002);
            }
        }
    }

    @Override
    public void setBasicInfo(String name, String number, String faceUrl) {
        int memberId;
        // A target id that does not parse as a number ends the free call attempt after logging.
        try {
            memberId = ColorUtils.toInt(this.userId);
        } catch (Exception e) {
            LogUtil.error("memberid不正确", e);
            return;
        }
        FreeCallContactBean freeCallContactBean = new FreeCallContactBean();
        freeCallContactBean.memberid = memberId;
        freeCallContactBean.name = name;
        // A loaded record supplies the mobile and photo, falling back to the arguments otherwise;
        // the name always comes from the argument.
        if (memberInfo != null) {
            freeCallContactBean.mobile = memberInfo.data.mobile;
            freeCallContactBean.photo = memberInfo.data.photo;
        } else {
            freeCallContactBean.mobile = number;
            freeCallContactBean.photo = faceUrl;
        }
        LogUtil.debug("goToFreeCall-->FreeCallContactBean:" + freeCallContactBean);
        // Three checks, in order: the target must have a number, the user's own number saved under
        // "mobile" must be valid, then the target's number must be valid; each failure shows its
        // own tip.
        if (TextUtils.isEmpty(freeCallContactBean.mobile)) {
            ToastUtils.showTip(R.string.freecall_mobile_secret);
        } else {
            if (AppUtils.isValidPhoneNumber(SharedPrefs.getString("mobile", ""))) {
                if (AppUtils.isValidPhoneNumber(freeCallContactBean.mobile)) {
                    Intent intent = new Intent();
                    intent.putExtra("FREE_CALL_ACTION", freeCallContactBean);
                    intent.setClass(activity, FreeCallActivity.class);
                    IntentUtils.start(activity, intent);
                } else {
                    ToastUtils.showTip(R.string.freecall_illegal_mobile);
                }
            } else {
                ToastUtils.showTip(R.string.freecall_illegal_user_mobile);
            }
        }
    }

    @Override
    public void showAddedHint() {
        UmengEventTracker.getInstance().trackDataClick(activity, 3);
        // The history screen opens only when the record is loaded and has a nonzero social_count;
        // otherwise the same empty-history tip is shown.
        if (memberInfo == null || memberInfo.data == null) {
            ToastUtils.showTip(R.string.userhome_history_empty);
            return;
        }
        if (memberInfo.data.social_count == 0) {
            ToastUtils.showTip(R.string.userhome_history_empty);
            return;
        }
        Intent intent = new Intent(activity, UserHomeHistoryAty.class);
        intent.putExtra("username", memberInfo.data.name);
        intent.putExtra("targetid", userId);
        intent.putExtra("isMyself", isMyself);
        IntentUtils.start(activity, intent);
    }

    @Override
    public void setDetailInfo(String mttype, String tImid, String classname, String tName, String tAvatar, String message) {
        UmengEventTracker.getInstance().trackDataClick(activity, 5);
        LogUtil.info(getClass().getSimpleName(),
                "参数：" + "" + "mttype=" + mttype + ",imid=" + tImid + ",classid=" + classId + ",classname="
                        + classname + ",targetid=" + userId + ",checkinid=" + checkinId + ",infoBean="
                        + memberInfo);

        // Returns silently when there is neither a chat id argument nor a loaded record; a loaded
        // record with no imid stops with a message, even if tImid was given.
        if (TextUtils.isEmpty(tImid) && (memberInfo == null || memberInfo.data == null)) {
            return;
        }
        if (memberInfo != null && memberInfo.data != null && TextUtils.isEmpty(memberInfo.data.imid)) {
            ToastUtils.showText("暂时不能与该用户聊天");
            return;
        }

        Intent intent = new Intent();
        IntentHelper.prepareChatIntent(activity, intent);
        intent.putExtra("targetid", this.userId);
        intent.putExtra("infoBean", (android.os.Parcelable) memberInfo);
        // Loaded record fields win over the arguments. The display name is the note if set, else
        // the nick, else the name; e.g. note "", nick "", name "Li" gives "Li".
        if (memberInfo != null && memberInfo.data != null) {
            intent.putExtra("userId", memberInfo.data.imid);
            intent.putExtra("showName", !TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.note
                    : TextUtils.isEmpty(memberInfo.data.nick) ? memberInfo.data.name : memberInfo.data.nick);
            intent.putExtra("toAvatar", memberInfo.data.photo);
            intent.putExtra("intent_imsupport", memberInfo.data.imsupport);
        } else if (!TextUtils.isEmpty(tImid)) {
            intent.putExtra("userId", tImid);
            intent.putExtra("showName", tName);
            intent.putExtra("toAvatar", tAvatar);
        }

        // An optional first message travels as a one-entry map under CONTENT_KEY.
        if (!TextUtils.isEmpty(message)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(AppConstants.CONTENT_KEY, message);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, map);
        }

        intent.putExtra("intent_mtype", mttype);
        // The chat screen returns with request code 888 to the activity.
        activity.startActivityForResult(intent, 888);
        UmengUtils.onEvent(activity, activity.getString(R.string.event_class_member_click_send_msg));
    }

    /**
     * Only replaces the cache and returns the same object; unlike UserInfoCallback it neither
     * refreshes the view nor updates the chat store.
     */
    @Override
    public MemberInfoParseBean handleMemberInfo(MemberInfoParseBean memberInfo) {
        this.memberInfo = memberInfo;
        return this.memberInfo;
    }

    @Override
    public void hideProgress() {

        // Opens the photo viewer on a one-item list, so position 0 is the avatar; with no record
        // or an empty photo URL nothing happens.
        if (memberInfo != null && memberInfo.data != null) {
            final String url = memberInfo.data.photo;
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Intent intent = new Intent();
            intent.setClass(activity, BigImageActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<String> pics = new ArrayList<String>();
            pics.add(url);
            bundle.putSerializable("pics", pics);
            bundle.putInt("position", 0);
            bundle.putBoolean("from", true);
            intent.putExtras(bundle);
            IntentUtils.start(activity, intent);
        }
    }

    @Override
    public void showMemoryList() {
        // Like showRemarkEdit, but the dialer is started through IntentUtils rather than directly.
        if (memberInfo == null || memberInfo.data == null) {
            return;
        }
        MobclickAgent.onEvent(activity, "CLK_PHONECALL");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberInfo.data.mobile));
        IntentUtils.start(activity, intent);
    }

    @Override
    public void showToastRes(int res) {
        // Only res 1 does anything; it sets pendingType to 1 before showProgress, so the add
        // request carries "1". Nothing is sent until a record has loaded.
        if (res == 1) {
            UmengEventTracker.getInstance().trackDataClick(activity, 2);
            if (memberInfo != null) {
                pendingType = 1;
                showProgress();
                UmengUtils.onEvent(activity, activity.getString(R.string.event_class_member_click_follow));
            }
        }
    }

    @Override
    public void showAlbum() {
        // Opens an SMS draft to the loaded mobile number; nothing happens before a load.
        if (memberInfo != null && memberInfo.data != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + memberInfo.data.mobile));
            IntentUtils.start(activity, sendIntent);
        }
    }

    @Override
    public void showEmptyView() {
        // Same viewer as hideProgress, but the extras go on the intent directly and the activity
        // is started with startActivity.
        String url = "";
        if (memberInfo != null && memberInfo.data != null) {
            url = memberInfo.data.photo;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, BigImageActivity.class);
        String picUrl = url;
        ArrayList<String> pics = new ArrayList<String>();
        pics.add(picUrl);
        intent.putExtra("pics", pics);
        intent.putExtra("position", 0);
        intent.putExtra("from", true);
        activity.startActivity(intent);
    }

    @Override
    public void setPageTitle(final int type) {
        // Type 1 adds, 2 removes and 3 blocks, judging by the success toasts; type is final so the
        // callback can switch on it. A reply that fails to parse or reports failure shows nothing.
        model.updateFriendship(userId, type, new HttpCallback() {
            @Override
            public void onSuccess(int id, String json) {
                BaseBean bean = GsonUtil.fromJson(json, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    switch (type) {
                        case 1:
                            //加好友成功回调
                            ToastUtils.showText(activity.getString(R.string.bm_send_add_friend_success));
                            break;
                        case 2:
                            //取消好友成功回调
                            ToastUtils.showText(activity.getString(R.string.bm_send_delete_friend_success));
                            // After a removal the profile is reloaded, the local chat history for
                            // imId is cleared, and ChatNewMessageEvent is posted so message lists
                            // refresh.
                            showMessage(userId);
                            EMChatManager.getInstance().clearConversation(imId);
                            EventBus.post(new ChatNewMessageEvent());
                            break;
                        case 3:
                            //加入黑名单成功回调
                            ToastUtils.showText(activity.getString(R.string.bm_send_block_friend_success));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                // Only network or transport failures reach here, showing a generic failure tip.
                ToastUtils.showTip(R.string.bm_request_fail_tip);
            }
        });
    }


    @Override
    public void hideRemark() {
        // Copies the loaded record into the local chat user store, keyed by userId; nothing
        // happens without a target id, a store or a record.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ChatUserStore userDb = ChatHelper.getUserDb(activity);
        if (userDb == null || memberInfo == null || memberInfo.data == null) {
            return;
        }
        final MemberInfoParseBean.Data info = memberInfo.data;
        String name = info.name;
        ChatUser bean = userDb.getUser(userId);
        // With no stored entry for this user a new one is made, so saveUser can insert or update.
        if (bean == null) {
            bean = new ChatUser();
            bean.setUserId(userId);
        }
        bean.setHuanxinId(info.imid);
        bean.setNick(name);
        bean.setRemarkname(info.note);
        bean.setHeadIcon(info.photo);
        bean.setPhoneNum(info.mobile);
        // The record's type string, e.g. pendingType written as "1", becomes the contacts flag as
        // a number.
        bean.setIsConttacts(ColorUtils.toInt(info.type));
        userDb.saveUser(bean);

        // Posting the record lets chat contact listeners pick up the new name, avatar and note.
        EventBus.post(new ChatContactEvent(memberInfo));

    }


    /**
     * Handles replies to both the profile load and the add request, choosing the branch by the
     * request code.
     */
    private class UserInfoCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestCode, String content) {
            BaseBean b = GsonUtil.fromJson(content, BaseBean.class);
            // A body that does not parse gives status -1 and no message, so it goes to the error
            // handler like any other nonzero code.
            int status = null == b ? -1 : b.errcode;
            String errmsg = null == b ? null : b.errmsg;
            switch (requestCode) {
                case R.string.teacher_userinfo:
                    LogUtil.info("teacher_uesrinfo", "===>>>" + content);
                    if (status == 0) {
                        // The full record is parsed from the same body only on status 0, then
                        // shown and saved to the chat store; other request codes fall through the
                        // switch without effect.
                        memberInfo = GsonUtil.fromJson(content, MemberInfoParseBean.class);
                        view.refreshInfo(memberInfo);
                        hideRemark();
                    } else {
                        HttpErrorHandler.handleError(activity.getApplicationContext(), status, errmsg);
                    }
                    break;
                case R.string.teacher_useradd:
                    if (status == 0) {
                        // The stored type is set to the value that was sent, so the view and chat
                        // store match the server without a reload.
                        memberInfo.data.type = pendingType + "";
                        view.refreshInfo(memberInfo);
                        hideRemark();
                        String hint = null;
                        if (1 == pendingType) {
                            hint = activity.getString(R.string.homeshow_addtype1);
                            //将该朋友从黑名单列表中移除
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        EMContactManager.getInstance().deleteUserFromBlackList(memberInfo.data.imid);
                                    } catch (EaseMobException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            hint = activity.getString(R.string.homeshow_addtype2);
                        }
                        ToastUtils.showText(hint);
                    } else {
                        HttpErrorHandler.handleError(activity.getApplicationContext(), status, errmsg);
                    }
                    break;
            }

        }
    }

}
