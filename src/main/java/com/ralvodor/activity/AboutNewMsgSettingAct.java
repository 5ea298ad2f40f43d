/*
 * Lets the user switch class, chat and community notifications on or off, and opens the
 * do-not-disturb settings. The three flags are read from NotificationOptions into fields and
 * switches when the views are found. pushSettings sends the flags to the server as "1"/"2" values.
 * They are written back to NotificationOptions only when PushSettingCallback sees errcode 0, and
 * the chat flag is also applied to the Easemob chat options. onResume refreshes the do-not-disturb
 * period text from SharedPrefs each time the screen returns. The status label shows whether any of
 * the three flags is on.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.SlideSwitch;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import easemob.ext.settings.NotificationOptions;

public class AboutNewMsgSettingAct extends FrameBaseActivity {

    // 返回按钮
    private View navBarLeftBtn;
    // 新消息框
    private View newMsgFrame;
    // 聊天，班级，社区按钮
    private View classFrame, chatFrame, socialFrame;
    // 文本显示
    private TextView dndText;// 开启时间
    private TextView noticeStatusText;// 通知状态文本
    // 勿扰模式 框
    private FrameLayout dndFrame;
    // 环信
    private EMChatOptions chatOptions;

    /**
     * These in-memory flags are what pushSettings sends and what the callback persists, so they
     * can differ from the stored values until a push succeeds.
     */
    boolean classNoticeOn, socialNoticeOn, chatNoticeOn;

    SlideSwitch chatSwitch, classSwitch, socialSwitch;

    /**
     * One callback instance is reused for every push request made by this activity.
     */
    private HttpCallback pushCallback = new PushSettingCallback();

    private class PushSettingCallback extends HttpCallback {

        @Override
        public void onSuccess(int code, String result) {
            // Checking the request code keeps the callback from acting on responses to other
            // requests.
            if (code == R.string.teacher_member_push_set) {
                BaseBean baseBean = JsonUtils.parse(result, BaseBean.class);
                // If parsing returns null, the response is ignored: no toast, no status refresh
                // and nothing persisted.
                if (baseBean != null) {
                    if (baseBean.errcode == 0) { // 接口返回正确
                        ToastUtils.showText(AboutNewMsgSettingAct.this.getBaseContext(),
                                AboutNewMsgSettingAct.this.getString(R.string.btnsetting));
                        // The status label is refreshed from the same in-memory flags that are
                        // persisted just after.
                        refreshStatusText();
                        // 持久化，只有接口正确，才持久化到本地
                        setClassNotice(classNoticeOn);
                        setSocialNotice(socialNoticeOn);
                        setChatNotice(chatNoticeOn);
                    } else {
                        // A non-zero errcode goes to the shared error handler and nothing is
                        // persisted, so the stored settings keep their previous values.
                        HttpErrorHandler.handle(AboutNewMsgSettingAct.this.getApplicationContext(),
                                baseBean.errcode, baseBean.errmsg);
                    }
                }
            }
        }
    }

    /**
     * The server encodes on as "1" and off as "2".
     */
    private String toPushValue(boolean on) {
        return on ? "1" : "2";
    }

    protected boolean isOn(String pushValue) {
        // Any value other than "1", including null, counts as off.
        return "1".equals(pushValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                this.finish();
                break;
            case R.id.msgnew_frame_dndsetting:
                // Do-not-disturb is edited on its own screen; onResume here shows the result when
                // the user comes back.
                IntentUtils.startActivity(this, new Intent(this, AboutNewMsgDndAct.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_aboutnewmsg);
        // SharedPrefs is initialised with this activity right after the layout is set.
        SharedPrefs.init(this);
    }

    @Override
    protected void findViewById() {

        navBarLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        navBarLeftBtn.setVisibility(View.VISIBLE);

        newMsgFrame = findViewById(R.id.msgnew_framenewmsg);

        dndText = (TextView) findViewById(R.id.msgnew_textdndsetting);
        dndFrame = (FrameLayout) findViewById(R.id.msgnew_frame_dndsetting);

        noticeStatusText = (TextView) findViewById(R.id.tv_isopen);
        // 获取班级，社区，聊天背景
        classFrame = findViewById(R.id.msgnew_frame_class);
        chatFrame = findViewById(R.id.msgnew_frame_chat);
        socialFrame = findViewById(R.id.msgnew_frame_social);
        // 横向滑块,控制开关
        classSwitch = (SlideSwitch) findViewById(R.id.check_class);
        chatSwitch = (SlideSwitch) findViewById(R.id.check_chat);
        socialSwitch = (SlideSwitch) findViewById(R.id.check_social);
        // 读取通知是否开启（NotifySettings持久化）
        classNoticeOn = NotificationOptions.getInstance(this).isClassNoticeOn();
        chatNoticeOn = NotificationOptions.getInstance(this).isChatNoticeOn();
        socialNoticeOn = NotificationOptions.getInstance(this).isSocialNoticeOn();
        // 初始化控件状态
        classSwitch.setChecked(classNoticeOn);
        chatSwitch.setChecked(chatNoticeOn);
        socialSwitch.setChecked(socialNoticeOn);
    }

    @Override
    protected void setListener() {
        navBarLeftBtn.setOnClickListener(this);
        dndFrame.setOnClickListener(this);

        chatFrame.setOnClickListener(this);
        classFrame.setOnClickListener(this);
        socialFrame.setOnClickListener(this);

        // 班级，聊天，社区开关的监听事件
        classSwitch.setOnCheckedChangeListener(new ClassSwitchListener(this));

        chatSwitch.setOnCheckedChangeListener(new ChatSwitchListener(this));

        socialSwitch.setOnCheckedChangeListener(new SocialSwitchListener(this));

    }

    @Override
    protected void onResume() {
        // This runs on every resume, so times changed on the do-not-disturb screen appear on
        // return; both times default to 00:00 when unset.
        if (SharedPrefs.getBoolean("NEWMSG_DND ", false)) {// 勿扰模式已开启，显示起止时间
            String start = SharedPrefs.getString("NEWMSG_DND_START  ", "00:00");
            String end = SharedPrefs.getString("NEWMSG_DND_END ", "00:00");
            dndText.setText(start + "--" + end);

        } else {// 勿扰模式未开启
            dndText.setText("未开启");
        }
        super.onResume();
    }

    @Override
    protected void processBiz() {
        TextView centerTv = (TextView) findViewById(R.id.title_bar_center_text);
        centerTv.setText(getText(R.string.tongzhiset));
        int white = getResources().getColor(R.color.white);
        newMsgFrame.setBackgroundColor(white);
        chatFrame.setBackgroundColor(white);

        classFrame.setBackgroundColor(white);
        socialFrame.setBackgroundColor(white);
        // 从环信读取聊天设置
        chatOptions = EMChatManager.getInstance().getChatOptions();
        refreshStatusText();
    }

    private void refreshStatusText() {
        // The label reads closed only when all three flags are off; for example, class on with
        // chat and community off still shows open.
        if (!chatNoticeOn && !classNoticeOn && !socialNoticeOn) {
            noticeStatusText.setText("已关闭");
        } else {
            noticeStatusText.setText("已开启");
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    /**
     * 保存班级推送开关
     */
    private void setClassNotice(boolean isOn) {
        NotificationOptions.getInstance(this).setClassNoticeOn(isOn);
    }

    /**
     * 保存社区推送开关
     */
    private void setSocialNotice(boolean isOn) {
        NotificationOptions.getInstance(this).setSocialNoticeOn(isOn);
    }

    /**
     * 保存聊天推送开关
     */
    private void setChatNotice(boolean isOn) {
        // Sound and vibration follow the same flag, and the updated options are handed back to
        // EMChatManager before the flag is stored.
        chatOptions.setNoticeBySound(isOn); // 声音
        chatOptions.setNoticedByVibrate(isOn);// 震动
        // 环信的 通知
        EMChatManager.getInstance().setChatOptions(chatOptions);
        NotificationOptions.getInstance(this).setChatNoticeOn(isOn); // 推送状态
    }

    /**
     * Example: class on, chat off and community on send ca=1, ta=2 and sa=1. The reply goes to
     * pushCallback, which persists the flags only on success.
     */
    final void pushSettings() {
        String classSetting = toPushValue(classNoticeOn);
        String chatSetting = toPushValue(chatNoticeOn);
        String socialSetting = toPushValue(socialNoticeOn);
        RequestParams params = new RequestParams();
        params.put("ca", classSetting);
        params.put("sa", socialSetting);
        params.put("ta", chatSetting);
        RequestManager.getInstance().post(R.string.teacher_member_push_set, params, pushCallback);
    }
}
