/*
 * Abstract base for chat screens that builds a ChatView and ChatController and connects them. The
 * presenter comes from the subclass through createPresenter(). Lifecycle calls, back presses and
 * bus events are forwarded to the controller. Group events are first checked against the current
 * chat id. Photos returned from other screens are sent as media, one sendMedia call per path.
 */
package com.ralvodor.module.chatting.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.chat.util.ChatIdUtils;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChatOfflineMessageEvent;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.event.ChatRefreshEvent;
import com.ralvodor.sharelibrary.event.ChatSyncEvent;
import com.ralvodor.sharelibrary.event.GroupDissolveEvent;
import com.ralvodor.sharelibrary.event.GroupExitEvent;
import com.ralvodor.sharelibrary.event.MemberKickoutEvent;
import com.ralvodor.sharelibrary.event.MemberQuitEvent;
import com.ralvodor.sharelibrary.event.MessageReadEvent;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;

/**
 * 聊天页activity基类，负责{@link ChatController}的初始化
 */
public abstract class ChatActivity extends ModuleBaseActivity {

    public ChatView chatView;

    public ChatController chatController;

    /**
     * Called once for every initChat(), so onNewIntent() also gets a new presenter.
     */
    public abstract ChatContract.ChatPresenterContract createPresenter();

    @Override
    public void initChat() {
        chatView = new ChatView(this);
        chatController = new ChatController(chatView, getIntent(), createPresenter());
        // The view and controller need each other, so the view gets its controller only after the
        // controller is built around it.
        chatView.setController(chatController);
        setContentView(chatView.itemView);
    }

    @Override
    public void onPause() {
        // The controller pauses before the activity does and resumes after it, so its work sits
        // inside the activity's resumed span.
        chatController.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        chatController.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent() must come first, because initChat() reads getIntent() for the new chat.
        setIntent(intent);
        // The old controller is destroyed before initChat() replaces both the controller and the
        // content view.
        chatController.onDestroy();
        initChat();
    }

    @Override
    public void onDestroy() {
        chatController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the controller alone decides whether the screen closes.
        chatController.onBackPressed();
    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onRefreshData() {

    }

    @Override
    public void onReloadData() {

    }

    @Override
    public void refreshView(Object... param) {

    }

    @Override
    public void onClick(View v) {

    }

    /*---------------- event related ----------------*/

    public void onEvent(GroupDissolveEvent event) {
        // Group events for other chats are ignored. Only the open chat closes when it is dissolved
        // or exited.
        if (chatController.isCurrentChat(event.chatId)) {
            finish();
        }
    }

    public void onEvent(GroupExitEvent event) {
        if (chatController.isCurrentChat(event.chatId)) {
            finish();
        }
    }

    public void onEvent(MemberQuitEvent event) {
        if (chatController.isCurrentChat(event.getChatId())) {
            showQuitGroupDialog(event.getChatId());
        }
    }

    public void onEvent(MemberKickoutEvent event) {
        if (chatController.isCurrentChat(event.getChatId())) {
            showKickoutDialog(event.getChatId());
        }
    }

    public void onEvent(MessageReadEvent event) {
        // The event has a target id, not a chat id, so it is converted with ChatIdUtils.toChatId
        // before the check.
        if (chatController.isCurrentChat(ChatIdUtils.toChatId(event.getTargetId()))) {
            chatController.refreshReadState();
        }
    }

    public void onEvent(ChatNewMessageEvent event) {
        // New messages are not filtered here. The whole event goes to the controller.
        chatController.onNewMessage(event);
    }

    public void onEvent(ChatOfflineMessageEvent event) {
        // Offline-message and sync events both reload the message list with the same true flag.
        chatController.refreshMessages(true);
    }

    public void onEvent(ChatSyncEvent event) {
        chatController.refreshMessages(true);
    }

    public void onEvent(ChatRefreshEvent event) {
        chatController.refresh();
    }

    /*---------------- activity result ----------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Code 1001 returns one path in INTENT_TAKE_PHOTO, and an empty path is ignored. Code
            // 1002 returns a list in INTENT_SELECT_MEDIA, sent in list order. For example, two
            // paths mean two sendMedia calls.
            if (requestCode == 1001) {
                String path = data.getStringExtra("INTENT_TAKE_PHOTO");
                if (!TextUtils.isEmpty(path)) {
                    chatController.sendMedia(path);
                }
            } else if (requestCode == 1002) {
                ArrayList<String> paths = data.getStringArrayListExtra("INTENT_SELECT_MEDIA");
                if (paths != null && !paths.isEmpty()) {
                    for (String path : paths) {
                        chatController.sendMedia(path);
                    }
                }
            }
        }
    }

    /*---------------- private method ----------------*/

    private void showQuitGroupDialog(final String chatId) {
        // btnType 1 with only OK text set. ChatDestroyListener, given this chatId, is attached as
        // the dismiss listener, so it runs however the dialog is closed.
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.btnType = 1;
        bean.mOkText = getString(R.string.btn_yes);
        // 退出并且解散群聊
        bean.mContent = getString(R.string.bm_chat_group_member_quit_destroy_tip);
        ConfirmDialog dialog = new ConfirmDialog(this, bean);
        dialog.setOnDismissListener(new ChatDestroyListener(this, chatId));
        dialog.show();
    }

    private void showKickoutDialog(final String chatId) {
        DialogConfirmBean bean = new DialogConfirmBean();
        bean.btnType = 1;
        bean.mOkText = getString(R.string.btn_yes);
        // Same dialog setup as the quit case, with the kick-out text and ChatKickoutListener for
        // this chatId.
        bean.mContent = getString(R.string.bm_chat_group_member_quit_kickout_tip);
        ConfirmDialog dialog = new ConfirmDialog(this, bean);
        dialog.setOnDismissListener(new ChatKickoutListener(this, chatId));
        dialog.show();
    }
}
