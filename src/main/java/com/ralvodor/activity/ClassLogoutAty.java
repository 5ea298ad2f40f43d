/*
 * Lets a teacher leave the current class. The logout button shows one of two dialogs, chosen by
 * the "is_manager" extra. A manager gets an information-only dialog. Anyone else gets a
 * confirmation whose text depends on the stored pending-publish count. When the logout response
 * arrives with errcode 0, the stored pending publishes for the current checkin id are cancelled
 * and the rest are renumbered. Events are then posted and the screen closes. checkinCount is set
 * when the confirmation is shown and read when the response arrives, so that order matters.
 */
package com.ralvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.CheckinEvent;
import com.ralvodor.event.ClassEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.publish.PublishDbHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ClassLogoutAty extends FrameBaseActivity {

    private View leftNavView;
    private Button logoutButton;

    private Dialog dialog;
    /**
     * Holds the raw "is_manager" extra. Only the exact string "1" counts as a manager.
     */
    private String isManager;
    private String value;
    /**
     * Number of pending publish items in storage, captured at confirm time. It is later used as
     * the upper bound when scanning those items.
     */
    private int checkinCount;
    /**
     * Built once, with its listener, and reused. Only the message changes between shows.
     */
    private ConfirmDialog.Config confirmDialog;

    private HttpCallback callback = new LogoutResultListener();

    @Override
    public void loadLayout() {
        setContentView(R.layout.class_logout_aty);
        TextView title = (TextView) findViewById(R.id.title_bar_center_text);
        title.setText(R.string.more_exit);
    }

    @Override
    public void findViewById() {
        leftNavView = findViewById(R.id.navi_bar_leftbtn);
        logoutButton = (Button) findViewById(R.id.btnClassLogout);
    }

    @Override
    public void setListener() {
        leftNavView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        leftNavView.setVisibility(View.VISIBLE);
        isManager = getIntent().getStringExtra("is_manager");
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btnClassLogout:
                showLogoutConfirm();
                break;
        }
    }

    private void showLogoutConfirm() {
        // A manager only sees an information dialog with a single confirm button, so no logout is
        // confirmed here. A missing or empty extra takes the teacher path.
        if (!TextUtils.isEmpty(isManager) && isManager.equals("1")) {
            DialogUtils.showDialog(this, getString(R.string.class_logout_ismanager_show), "", 0, null, null,
                    getString(R.string.btn_sure), null, 6);
        } else {
            checkinCount = SharedPrefs.getInt(IntentKeys.PUBLISH_COUNT, 0);
            String message;
            // Any positive count switches to the warning that the outbox still holds data.
            if (checkinCount > 0) {
                message = getString(R.string.outbox_hasdata_classlogout);
            } else {
                message = getString(R.string.class_logout_teacher_show);
            }

            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog.Config();
                confirmDialog.listener = new LogoutConfirmListener(this);
            }
            confirmDialog.message = message;
            showDialogConfirm(confirmDialog);
        }
    }

    private class LogoutResultListener extends HttpCallback {

        @Override
        public void onResult(int taskId, String responseString) {
            switch (taskId) {

                // Only the logout task id is handled. An unparseable response gives a null bean
                // and is ignored, and the screen stays open.
                case R.string.teacher_checkin_class_logout:
                    BaseBean logoutBean = JsonUtils.fromJson(responseString, BaseBean.class);
                    if (logoutBean != null) {
                        if (logoutBean.errcode == 0) {

                            // Logout succeeded: cancel the pending publishes of this checkin
                            String checkinid = SharedPrefs.getString("checkinid", "");
                            // Uses the count captured in showLogoutConfirm, not a fresh read from
                            // storage.
                            cancelPublishesForCheckin(checkinid, checkinCount);

                            EventBus.post(new CheckinEvent(999));
                            EventBus.post(new ClassEvent());

                            finish();
                        } else {
                            HttpErrorHandler.handle(getApplication(), logoutBean.errcode, logoutBean.errmsg);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Pending items live under PUBLISH_ITEM + i for i from 1 to chatRecordSize. Items whose
     * checkinid matches are cancelled by a local broadcast. The rest are written back densely from
     * index 1, and the count is updated. Example: with count 3 and items 1 and 3 matching, only
     * item 2 remains. The count becomes 1 and item 2 is rewritten under index 1. Old keys above
     * the new count are left in storage. Entries that fail to parse are not re-added, so they are
     * lost from the renumbered set.
     */
    private void cancelPublishesForCheckin(String checkinId, int chatRecordSize) {
        Gson gson = new Gson();
        List<ChatdetailPublish> list = new ArrayList<>();

        for (int i = 1; i <= chatRecordSize; i++) {
            String jsonString = SharedPrefs.getString(IntentKeys.PUBLISH_ITEM + i, "");
            ChatdetailPublish chatdetailPublish = PublishDbHelper.parsePublish(jsonString);
            if (chatdetailPublish != null) {
                list.add(chatdetailPublish);
            }
            // A matching item is added and then taken straight back out of the list, so only
            // non-matching items are kept.
            if (chatdetailPublish != null && checkinId.equals(chatdetailPublish.checkinid)) {
                list.remove(chatdetailPublish);

                Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
                intent.putExtra("popToast", false);// 取消流程不显示toast
                intent.putExtra("chatdetailPublish", chatdetailPublish);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }

        // The count is written before the items. Readers bounded by the count never look past the
        // rewritten range.
        SharedPrefs.putInt(IntentKeys.PUBLISH_COUNT, list.size());

        for (int i = 1; i <= list.size(); i++) {
            String itemJson = gson.toJson(list.get(i - 1));
            SharedPrefs.putString(IntentKeys.PUBLISH_ITEM + i, itemJson);
        }
    }

}
