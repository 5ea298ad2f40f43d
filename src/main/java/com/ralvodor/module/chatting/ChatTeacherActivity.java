/*
 * Teacher-side chat screen built on ChatActivity, which it gives a ChatTeacherPresenter. It
 * records its chat id with ChatManager as the current chat while resumed and clears it on pause.
 * After finishing, it opens ClassGuideFragmentAty when LoginHelper says the home page must be
 * opened.
 */
package com.ralvodor.module.chatting;

import android.content.Intent;

import com.ralvodor.helper.LoginHelper;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.chatting.chat.ChatActivity;
import com.ralvodor.module.chatting.chat.ChatContract;
import com.ralvodor.util.ImageSizeUtil;

public class ChatTeacherActivity extends ChatActivity {

    @Override
    public void initChat() {
        super.initChat();
        // ImageSizeUtil is set up only when the home page does not need opening.
        if (!LoginHelper.needOpenHomePage()){
            ImageSizeUtil.init(this);
        }

    }

    @Override
    public ChatContract.ChatPresenterContract createPresenter() {
        return new ChatTeacherPresenter(this);
    }

    @Override
    public void finish() {
        super.finish();
        // super.finish() runs first. The guide page is then started with INTENT_JUMP_PAGE 0 on
        // this path.
        if (LoginHelper.needOpenHomePage()) {
            Intent intent = new Intent(ChatTeacherActivity.this, ClassGuideFragmentAty.class);
            intent.putExtra("INTENT_JUMP_PAGE", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty id marks that no chat is on screen while this activity is paused.
        ChatManager.getInstance().setCurrentChatId("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume() has already resumed the controller, so getChatId() is read from the
        // live controller.
        ChatManager.getInstance().setCurrentChatId(chatController.getChatId());
    }

}
