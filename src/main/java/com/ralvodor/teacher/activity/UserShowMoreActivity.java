/*
 * Offers the extra actions for another user's profile: editing the remark, blocking or unblocking,
 * reporting, and adding or deleting the contact. processBiz reads the target id, the parsed member
 * info and the blocked flag from the launching intent. Each row click then starts a request
 * through HttpManager or the friendship model. On success, the user is written into the local chat
 * store and EventBus events are posted so chat screens refresh. The back button, system back,
 * swipe back and a successful block all leave through finishWithResult, which hands the member
 * info, with any edited note, back to the caller under result code 1002.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.event.BlacklistChangedEvent;
import com.ralvodor.event.ChatRefreshEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeModelImpl;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.ListDialog;

import java.util.ArrayList;

/**
 * 个人更多操作页面
 */
public class UserShowMoreActivity extends FrameBaseActivity {
    private View editRemarkView, blackView, reportView, delContactView;
    private TextView remarkHintView,delPersonView, blockTextView;
    /**
     * Contact request mode: 0 until requestAddContact stores the value it sends (1 from the row
     * click, 2 from the handler); the contact row takes the delete path only while it is 1.
     */
    private int type;
    private final int MSG_ADD_CONTACT = 2001;
    private final int MSG_BLACK_FAIL = 2002;
    private String classId,targetId;
    /**
     * Created in processBiz; blockUser and unblockUser call into it, so they rely on processBiz
     * having run first.
     */
    private UserHomeModelImpl userHomeModel;
    /**
     * Parsed member info from the caller; its data.note is replaced after a remark edit, and the
     * whole object is returned by finishWithResult.
     */
    private MemberInfoParseBean infoBean;
    /**
     * Comes from the isBlockUser extra. It decides whether the block row unblocks at once or asks
     * before blocking, and it is cleared after a successful unblock.
     */
    private boolean isBlocked;
    private AlertDialog alertDialog;
    private DialogConfirmBean blackConfirm, delConfirm;//拉黑和删除联系人确认弹窗

    private ListDialog reportDialog;//举报select

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.usershow_more_activity);
    }

    @Override
    protected void findViewById() {
        editRemarkView = findViewById(R.id.usershow_more_editremark);
        remarkHintView = (TextView) findViewById(R.id.usershow_more_editremark_hint);
        blackView = findViewById(R.id.usershow_more_black);
        reportView = findViewById(R.id.usershow_more_jubao);
        delContactView = findViewById(R.id.usershow_more_delcontact);
        delPersonView = (TextView) findViewById(R.id.tv_del_person);
        blockTextView = (TextView) findViewById(R.id.tv_block);
    }

    @Override
    protected void setListener() {
        View backView = findViewById(R.id.imgBack);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        editRemarkView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        delContactView.setOnClickListener(this);

        // Swiping back returns the same result as the back button, so the caller still receives
        // the member info with any new note.
        mSwipeBackLayout.setSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onSwipeBack() {
                finishWithResult();
            }
        });
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetid");
        classId = intent.getStringExtra("classid");
        infoBean = intent.getParcelableExtra("infoBean");
        isBlocked = intent.getBooleanExtra("isBlockUser", false);
        // The remark hint is filled only when the caller passed member data; the block label below
        // is set in every case.
        if(null!=infoBean&&null!=infoBean.data){
            remarkHintView.setText(infoBean.data.note);
        }

        updateBlockText(isBlocked);

        userHomeModel = new UserHomeModelImpl();

    }

    private void updateBlockText(boolean isBlocked) {//true时显示"移出黑名单"
        blockTextView.setText(isBlocked ? "移出黑名单" : "拉黑");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//编辑备注从这儿返回的
        // 999 is the code UserShowRemarkAty sets after the server accepts a new note.
        // infoBean.data can be dereferenced here because that screen is only opened when infoBean
        // and its data are non-null.
        if(resultCode == 999){
            infoBean.data.note = data.getStringExtra("remark");
            remarkHintView.setText(infoBean.data.note);
            // type keeps its value, so the contact row still adds or deletes as before.
            saveContactLocally();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Upserts the target in the local chat store. It loads the ChatUser by targetId or creates one
     * with that id, then copies the name, IM id, photo, phone and remark (a null note is stored as
     * empty). It sets the contact flag from data.type via ColorUtils.toInt and saves. It then
     * posts a contact event carrying infoBean and a chat refresh event. Nothing happens when the
     * store or the member data is missing.
     */
    private void saveContactLocally() {
        ChatUserStore chatUserStore = ChatHelper.getUserDb(this);
        if(null!=chatUserStore&&null!=infoBean&&null!=infoBean.data){
            MemberInfoParseBean.Data data = infoBean.data;
            String nickName = data.name;
            ChatUser savedUser = chatUserStore.getUser(targetId);
            if(null==savedUser){//init for a user insert
                savedUser = new ChatUser();
                savedUser.setUserId(targetId);
            }
            savedUser.setHuanxinId(data.imid);
            savedUser.setNick(nickName);
            savedUser.setRemarkname(null==infoBean.data.note?"":infoBean.data.note);
            savedUser.setHeadIcon(data.photo);
            savedUser.setPhoneNum(data.mobile);
            savedUser.setIsConttacts(ColorUtils.toInt(data.type));
            chatUserStore.saveUser(savedUser);//store the user in DB

            EventBus.post(new ChatContactEvent(infoBean));
            EventBus.post(new ChatRefreshEvent());
        }
    }

    /**
     * Same upsert as saveContactLocally, but for a user just blocked: the contact flag is forced
     * to 2 and no remark name is written. The nickname prefers the remark, so an empty note keeps
     * data.name, while a non-empty note replaces it. Posts a ChatContactEvent without member info.
     */
    private void saveAsStranger() {
        ChatUserStore chatUserStore = ChatHelper.getUserDb(this);
        if(null!=chatUserStore&&null!=infoBean){
            MemberInfoParseBean.Data data = infoBean.data;
            String nickName = TextUtils.isEmpty(data.note)?data.name:data.note;
            ChatUser savedUser = chatUserStore.getUser(targetId);
            if(null==savedUser){//init for a user insert
                savedUser = new ChatUser();
                savedUser.setUserId(targetId);
            }
            savedUser.setHuanxinId(data.imid);
            savedUser.setNick(nickName);
            savedUser.setHeadIcon(data.photo);
            savedUser.setPhoneNum(data.mobile);
            savedUser.setIsConttacts(2);
            chatUserStore.saveUser(savedUser);//store the user in DB

            EventBus.post(new ChatContactEvent());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finishWithResult();
                break;
            case R.id.usershow_more_editremark:
                if (infoBean == null || infoBean.data == null) {
                    break;
                }
                Intent remarkIntent = new Intent();
                remarkIntent.setClass(this, UserShowRemarkAty.class);
                remarkIntent.putExtra("remark", infoBean.data.note);
                remarkIntent.putExtra("targetid", targetId);
                startActivityForResult(remarkIntent, 1002);
                break;
            case R.id.usershow_more_black:
                // Unblocking needs no confirmation; blocking goes through a confirm dialog that is
                // built once and reused.
                if(isBlocked){
                    unblockUser();
                }else{
                    if(null==blackConfirm){
                        blackConfirm = new DialogConfirmBean();
                        blackConfirm.mContent = getString(R.string.homeshow_lahei_msg);
                        blackConfirm.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClick(View view, int index) {
                                // Only button index 1 acts. If the chat helper reports the IM id
                                // as a blacklist key, a tip is shown and no block request is sent.
                                if (index == 1) {
                                    if (null != infoBean && null != infoBean.data
                                            && ChatHelper.isBlacklistKey(infoBean.data.imid)) {
                                        ToastUtils.showTip(R.string.bl_cannot_add_black);
                                        return;
                                    }
                                    blockUser();
                                }
                            }
                        };
                    }
                    showDialogConfirm(blackConfirm);
                }
                break;
            case R.id.usershow_more_jubao:
                showReportDialog();
                break;
            case R.id.usershow_more_delcontact:
                // With mode 0 or 2, a tap sends an add request with mode 1 and remembers it, so
                // the next tap on the row opens the delete confirmation instead.
                if (type != 1) {
                    if (type != 1) {
                        //添加
                        type = 1;
                    }
                    requestAddContact(type);
                } else {
                    //删除联系人
                    if(null==delConfirm){
                        delConfirm = new DialogConfirmBean();
                        delConfirm.mContent = getString(R.string.homeshow_del_msg);
                        delConfirm.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClick(View view, int index) {
                                if (index == 1) {
                                    deleteContact();
                                }
                            }
                        };
                    }
                    showDialogConfirm(delConfirm);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult(){
        Intent data = new Intent();
        // The cast selects the Parcelable overload of putExtra, so the caller can read infoBean
        // back with getParcelableExtra.
        data.putExtra("infoBean", (android.os.Parcelable) infoBean);
        setResult(1002, data);
        finish();
    }

    protected void showReportDialog() {
        // The dialog and its five reasons are built on first use and reused on later taps.
        if (null == reportDialog) {
            reportDialog = new ListDialog(this);

            ArrayList<String> menuList = new ArrayList<String>(5);

            menuList.add(getString(R.string.usershow_jubao_1_tip));
            menuList.add(getString(R.string.usershow_jubao_2_tip));
            menuList.add(getString(R.string.usershow_jubao_3_tip));
            menuList.add(getString(R.string.usershow_jubao_4_tip));
            menuList.add(getString(R.string.usershow_jubao_5_tip));
            reportDialog.setItems(menuList);
            reportDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Positions are zero-based while reasons start at 1, so the first entry sends
                    // reason 1 and the fifth sends 5; position -1 sends nothing.
                    if (position != -1) {
                        reportUser(position + 1);
                    }
                }
            });
            addDialog(reportDialog);
        }
        reportDialog.show();
    }

    private void requestAddContact(int type){
        // Without a target id, no request is sent and a user-not-found toast is shown.
        if (TextUtils.isEmpty(targetId)) {
            ToastUtils.show(R.string.user_not_exit);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("targetid",targetId);
        params.put("type",type);
        // Stored as soon as the request is sent; this is what lets the next tap on the contact row
        // reach the delete branch.
        this.type = type;
        HttpManager.getInstance().requestServer3Get(R.string.teacher_useradd, params, requestCallback);
    }

    private void deleteContact(){
        RequestParams params = new RequestParams();
        // Sent without the loading indicator that the add and report requests use.
        params.setShowLoading(false);
        params.put("targetid",targetId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_userdelete, params, requestCallback);
    }

    private void reportUser(int reason) {
        RequestParams params = new RequestParams();
        params.put("targetid",targetId);
        // reason is 1 to 5, one value per entry of the report dialog.
        params.put("reason",reason);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_userreport, params, requestCallback);
    }

    /**
     * Shared by the add, delete and report requests, which are told apart by request id. For the
     * report id, errcode 0 shows a success toast. Any other code goes to HttpErrorHandler,
     * including -1 when the JSON does not parse.
     */
    private class ReportCallback extends HttpCallback {
        @Override
        public void onSuccess(int id, String json) {
            BaseBean baseInfo = GsonUtil.fromJson(json, BaseBean.class);
            int errno = baseInfo == null ? -1 : baseInfo.errcode;
            String msg = baseInfo == null ? null : baseInfo.errmsg;
            switch (id) {
                case R.string.teacher_userreport:
                    if(errno == 0){
                        ToastUtils.showMessage(UserShowMoreActivity.this.getString(R.string.usershow_jubao_success));
                    }else {
                        HttpErrorHandler.handle(getApplicationContext(), errno, msg);
                    }
                    break;
            }
        }
    }

    private ReportCallback requestCallback = new ReportCallback();

    private void blockUser() {
        // Passes 3 to the friendship model, where unblockUser passes 4. An unparsable body or a
        // transport failure shows the generic failure tip, and a server-side error shows its
        // errmsg.
        userHomeModel.updateFriendship(targetId, 3, new HttpCallback() {
            @Override
            public void onSuccess(int id, String json) {
                BaseBean baseBean = GsonUtil.fromJson(json, BaseBean.class);
                if (null == baseBean) {
                    ToastUtils.showTip(R.string.bm_request_fail_tip);
                } else if (baseBean.isSuccess()) {
                    // On success, the user is stored as a stranger, a blacklist change is
                    // broadcast, and the screen closes with its result.
                    ToastUtils.showMessage("拉黑成功");
                    saveAsStranger();//刷新本地联系人存储
                    EventBus.post(new BlacklistChangedEvent());
                    finishWithResult();

                } else {
                    ToastUtils.showMessage(baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int error_code, Throwable e) {
                ToastUtils.showTip(R.string.bm_request_fail_tip);
            }
        });
    }

    private void unblockUser(){
        userHomeModel.updateFriendship(targetId, 4, new HttpCallback() {
            @Override
            public void onSuccess(int id, String json) {
                BaseBean baseBean = GsonUtil.fromJson(json, BaseBean.class);
                if (null == baseBean) {
                    ToastUtils.showTip(R.string.bm_request_fail_tip);
                } else if (baseBean.isSuccess()) {
                    ToastUtils.showMessage("移除黑名单成功");
                    // The screen stays open after unblocking, so the flag and label are updated
                    // here. The user is written back with the contact flag taken from the member
                    // data.
                    isBlocked = false;
                    updateBlockText(isBlocked);
                    saveContactLocally();

                } else {
                    ToastUtils.showMessage(baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int error_code, Throwable e) {
                ToastUtils.showTip(R.string.bm_request_fail_tip);
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // MSG_ADD_CONTACT re-sends the add request with mode 2 and keeps that mode in the
            // field; MSG_BLACK_FAIL shows the blacklist failure toast.
            switch (msg.what){
                case MSG_ADD_CONTACT:
                    type = 2;//转成联系人
                    requestAddContact(type);
                    break;
                case MSG_BLACK_FAIL:
                    ToastUtils.showMessage(getString(R.string.heimingdan_fail));
                    break;
            }
        }
    };

}
