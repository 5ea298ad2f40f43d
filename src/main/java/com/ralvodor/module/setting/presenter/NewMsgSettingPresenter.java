/*
 * Presenter for the new-message notification settings screen, with three switches for chat, class
 * and community. onShow loads the saved flags into fields and switches, tags each switch with its
 * type, and only then attaches this listener. A switch change flips the matching flag and sends
 * all three states to the server. Local storage, including the chat SDK's sound and vibrate
 * options, is written only after the server answers with errcode 0, so onShow must run before any
 * toggle or response.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.UpdateInfoBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.SlideSwitch;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import easemob.ext.settings.NotificationOptions;

/**
 * 新消息通知设置
 */
public class NewMsgSettingPresenter extends BasePresenter implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Public views that must be assigned before onShow, which uses them without null checks.
	 */
	public TextView statusText;
	public SlideSwitch classSwitch;
	public SlideSwitch chatSwitch;
    public SlideSwitch communitySwitch;

	/**
	 * SDK chat options fetched in onShow and reused by saveChatNotice, so onShow must run before a
	 * success response is handled.
	 */
	private EMChatOptions chatOptions;
	
	/**
	 * Switch tags read back in onCheckedChanged; toggleSwitch uploads only for the values 1 to 3.
	 */
	private static final int TYPE_CHAT = 1;
	private static final int TYPE_CLASS = 2;
	private static final int TYPE_COMMUNITY = 3;
	/**
	 * Wire values for the ca, sa and ta request parameters: "1" means on and "2" means off.
	 */
	private static final String STATE_ON = "1";
	private static final String STATE_OFF = "2";	
	
	/**
	 * In-memory states that the upload sends and that are persisted on success; until a success
	 * response arrives they can differ from storage.
	 */
	private boolean classNoticeEnabled; 
	private boolean communityNoticeEnabled;
	private boolean chatNoticeEnabled;
	
	public NewMsgSettingPresenter(Context context) {
		super(context);
	}

	public void close() {
		activity.finish();
	}
	
	@Override
	public void onShow() {
		//从本地数据中获取是否开启通知的设置
		classNoticeEnabled = NotificationOptions.getInstance(context).isClassNoticeEnabled();
		chatNoticeEnabled = NotificationOptions.getInstance(context).isChatNoticeEnabled();
		communityNoticeEnabled = NotificationOptions.getInstance(context).isCommunityNoticeEnabled();
		
		// Checked states are set before the listeners are attached, so restoring them does not
		// fire toggleSwitch or an upload.
		classSwitch.setChecked(classNoticeEnabled);
		chatSwitch.setChecked(chatNoticeEnabled);
        communitySwitch.setChecked(communityNoticeEnabled);

		communitySwitch.setTag(TYPE_COMMUNITY);
		chatSwitch.setTag(TYPE_CHAT);
		classSwitch.setTag(TYPE_CLASS);
		
		chatSwitch.setOnCheckedChangeListener(this);
		classSwitch.setOnCheckedChangeListener(this);
        communitySwitch.setOnCheckedChangeListener(this);

		chatOptions = EMChatManager.getInstance().getChatOptions();
		refreshStatusText();
	}
	
	@Override
	protected void onSuccess2(int url, String content) {
		// Only the push-setting request is handled here; a body that fails to parse yields errcode
		// -1 and goes to the error handler.
		if (url == R.string.teacher_member_push_set) {
			UpdateInfoBean resultBean = GsonUtil.fromJson(content, UpdateInfoBean.class);
			int errcode = resultBean == null ? -1 : resultBean.errcode;
			String errmsg = resultBean == null ? null : resultBean.errmsg;
			if (errcode == 0) {
				ToastUtils.showToast(R.string.newmsg_text_setting_success);
				refreshStatusText();
				// On success all three current flags are saved, not just the changed one, matching
				// the request that sent all three.
				saveClassNotice(classNoticeEnabled);
                saveCommunityNotice(communityNoticeEnabled);
				saveChatNotice(chatNoticeEnabled);
			} else {
				HttpErrorHandler.handleError(appContext, errcode, errmsg);
			}
		}
	}

	private void refreshStatusText() {
		// Shows the open label when any of the three flags is on, and the closed label only when
		// all three are off.
		if (chatNoticeEnabled || classNoticeEnabled || communityNoticeEnabled) {
			statusText.setText(R.string.newmsg_text_open);
		} else {
			statusText.setText(R.string.newmsg_text_close);
		}
	}
	
	private void uploadSettings() {
		// Each upload sends the full set; for example class off, community on and chat on gives
		// ca=2, sa=1, ta=1.
		String ca = toStateValue(classNoticeEnabled);
		String sa = toStateValue(communityNoticeEnabled);
		String ta = toStateValue(chatNoticeEnabled);
		
		RequestParams params = new RequestParams(false);
		params.bindActivity(activity, true);
		params.put("ca", ca);
        params.put("sa", sa);
		params.put("ta", ta);
		
		HttpManager.getInstance().requestServer3Get(R.string.teacher_member_push_set, params, callback);
	}
	
	private void saveClassNotice(boolean enabled) {
		NotificationOptions.getInstance(context).setClassNoticeEnabled(enabled);
	}
	
	private void saveCommunityNotice(boolean enabled) {
		NotificationOptions.getInstance(context).setCommunityNoticeEnabled(enabled);
	}
	/**
	 * Besides the stored flag, the chat setting also turns the SDK's sound and vibrate notices on
	 * or off together.
	 */
	private void saveChatNotice(boolean enabled) {
		// 注意：作用域为SDK
		chatOptions.setNoticeBySound(enabled);
		chatOptions.setNoticedByVibrate(enabled);
		EMChatManager.getInstance().setChatOptions(chatOptions);
		
		NotificationOptions.getInstance(context).setChatNoticeEnabled(enabled);
	}
	
	private String toStateValue(boolean enabled) {
		return enabled ? STATE_ON : STATE_OFF;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag must be an Integer set in onShow; a switch without one would throw here.
		int type= (Integer) buttonView.getTag();
		toggleSwitch(type,isChecked);
	}

	public void toggleSwitch(int type,boolean isChecked) {
		if (type == TYPE_CHAT) {
			// The flag is flipped rather than set from isChecked, which only selects the analytics
			// event name.
			chatNoticeEnabled = !chatNoticeEnabled;
			UmengUtils.onEvent(context,
					appContext.getString(isChecked ? R.string.event_setting_open_chat_msg
							: R.string.event_setting_close_chat_msg));
		} else if (type == TYPE_CLASS) {
			classNoticeEnabled = !classNoticeEnabled;
			UmengUtils.onEvent(context,
					appContext.getString(isChecked ? R.string.event_setting_open_class_msg
							: R.string.event_setting_close_class_msg));
		} else if (type == TYPE_COMMUNITY) {
            communityNoticeEnabled = !communityNoticeEnabled;
            UmengUtils.onEvent(context,
                    appContext.getString(isChecked ? R.string.event_setting_open_community_msg
                            : R.string.event_setting_close_community_msg));
        }
		// Any of the three known types triggers an upload; other values change nothing.
		if (type > 0 && type < 4) {
			uploadSettings();
		}
	}
	

}
