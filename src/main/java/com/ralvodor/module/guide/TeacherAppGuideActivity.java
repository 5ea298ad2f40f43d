/*
 * Teacher version of the video guide, with four bundled videos and no top image. Its finish button
 * either opens login or waits for an app-manager event. The activity registers with the event bus
 * in onCreate and unregisters in onDestroy, so onEvent can receive ManagerEventBean results while
 * the guide is showing.
 */
package com.ralvodor.module.guide;

import app.data.prefs.SharedPrefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.homepage.conversation.state.ConversationState;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.manager_app.ManagerAppState;
import com.manager_app.bean.ManagerEventBean;

public class TeacherAppGuideActivity extends AppGuideActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.register(this);
	}

	@Override
	public void onClick(View v) {
		// When login is not needed, the account prefs are saved and auto login is turned on, and
		// the guide stays open until onEvent decides where to go.
		if(!LoginHelper.needLogin(this)){
			LogUtil.d("免登陆");
			ConversationState.needRefresh = false;
			AppUtils.saveAccountPrefs(this);
			ManagerAppState.getInstance().setAutoLogin(true);
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			IntentUtils.startActivity(this, intent);
			finish();
		}
	}

	@Override
	protected int[] getGuideVideos() {
		return new int[] { R.raw.guide_video_1, R.raw.guide_video_2, R.raw.guide_video_3, R.raw.guide_video_4 };
	}

    @Override
    protected int getTopImageResId() {
        return 0;
    }

	@Override
	public void onBackPressed() {
	}

	public void onEvent(ManagerEventBean event){
		if(event != null){
			LogUtil.d("管理通回调");
			// Action type 1 opens login without closing the guide. Any other type logs into chat
			// with the saved credentials, then opens the home screen with refresh and origin
			// extras and finishes.
			if(event.actionType == 1){
				Intent intent = new Intent(this,LoginActivity.class);
				IntentUtils.startActivity(this, intent);
			}else{
				ChatHelper.loginHuanxin(this,
						SharedPrefs.getString("CHAT_HUANLIAO_USERNAME", ""),
						SharedPrefs.getString("CHAT_HUANLIAO_PASSWORD", ""));
				Intent infoIntent = new Intent();
				IntentHelper.setupHomeIntent(this, infoIntent);
				infoIntent.putExtra("refresh", true);
				infoIntent.putExtra("fromWelcome", true);
				infoIntent.putExtra("Class", "ClassHome");
				startActivity(infoIntent);
				finish();
			}
		}
	}

	protected void onDestroy() {
		EventBus.unregister(this);
		super.onDestroy();
	}
}
