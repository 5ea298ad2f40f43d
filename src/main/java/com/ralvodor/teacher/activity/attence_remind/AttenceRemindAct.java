/*
 * Shows a class's attendance reminders to a teacher. It loads the class's records and machine
 * online status over HTTP, lets the teacher switch voice broadcast on the server, and, while
 * broadcast is on, queues pushed check-ins and speaks each name. Pushed records wait in
 * pendingRemindList; scheduleNextRemind posts MSG_LOAD_NEXT after 2 seconds, the handler moves the
 * head into the shown remindList and speaks it, and speech completion calls playNextRemind, which
 * drops that head and schedules the next. canPlayNext keeps at most one step in flight. All three
 * requests share one callback that switches on the request code.
 */
package com.ralvodor.teacher.activity.attence_remind;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.AttenceRemindBean;
import com.ralvodor.bean.LeaveKindergartenRecordBean;
import com.ralvodor.bean.MachineStatusBean;
import com.ralvodor.bean.VoiceBroadcastPushBean;
import com.ralvodor.bean.VoiceBroadcastSettingBean;
import com.ralvodor.event.VoiceBroadcastEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.speech.BLSpeechCallBackListener;
import com.ralvodor.speech.TtsHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.adapter.attence.AttenceRemindAdapter;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 入园考勤语音提醒
 */
public class AttenceRemindAct extends FrameBaseActivity {


    private CusRelativeLayoutOnlyTitle titleBar;
    private TextView tvTime, tvTotalNumber;
    /**
     * The record the handler last took from the head of pendingRemindList. playNextRemind compares
     * the queue head with it by identity to tell a taken head from one still waiting for
     * MSG_LOAD_NEXT.
     */
    private AttenceRemindBean currentRemind;
    private RefreshListView lvRemind;
    private AttenceRemindAdapter adapter;
    private static final int MSG_LOAD_NEXT = 0;
    /**
     * Read from the intent extras "kid" and "classid" and sent with the requests. onEvent also
     * parses classId as an integer to match pushes to this class.
     */
    private String kid, classId;
    private RelativeLayout relOfflineTip;
    /**
     * voiceBroadcastOn is changed only by toggleVoiceBroadcastUi after the server accepts a
     * change. requestedVoiceBroadcast holds the last value sent, so the success handler can tell
     * whether a flip is still needed.
     */
    private boolean voiceBroadcastOn;
    private boolean requestedVoiceBroadcast;
    private TextView tvAttenceNumber;
    private TextView tvTtsState;
    private ImageView ivTtsState;
    private RelativeLayout relAttenceInfo;
    private RoundedCornerImageView ivStateBg;
    private VoiceBroadcastPushBean voiceBroadcastPush;
    private KindergartenStyleBean kindergartenStyle;
    public ViewGroup rootView;
    private TextView tvTip;
    private int babyCount;
    /**
     * babyCount comes from the record response. recordCount is overwritten by updateAttenceNumber
     * with the number of distinct card numbers seen.
     */
    private int recordCount;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_attence_remind);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogUtil.error("AttenceRemindAct----in---loadLayout->");
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        relOfflineTip = (RelativeLayout) mFindViewById(R.id.rel_offline_tip);
        lvRemind = (RefreshListView) mFindViewById(R.id.lv_remind);
        tvTime = (TextView) mFindViewById(R.id.tv_time);
        tvTtsState = (TextView) mFindViewById(R.id.tv_tts_state);//开关播报提示
        tvTip = (TextView) mFindViewById(R.id.tv_tip);
        tvTotalNumber = (TextView) mFindViewById(R.id.tv_total_number);//考勤总人数
        tvTotalNumber.setVisibility(View.GONE);
        tvAttenceNumber = (TextView) mFindViewById(R.id.tv_attence_number);//考勤人数
        tvAttenceNumber.setVisibility(View.GONE);
        relAttenceInfo = (RelativeLayout) mFindViewById(R.id.rel_attence_info);
        ivStateBg = (RoundedCornerImageView) mFindViewById(R.id.iv_state_bg);
        ivTtsState = (ImageView) mFindViewById(R.id.iv_tts_state);
        LogUtil.error("AttenceRemindAct----in---findViewById->");
    }

    @Override
    protected void setListener() {
        ivTtsState.setOnClickListener(this);
        titleBar.backButton.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
        LogUtil.error("AttenceRemindAct----in---setListener->");
    }

    @Override
    protected void processBiz() {
        titleBar.rightMostButton.setText(R.string.about_attence_remind);
        kid = getIntent().getStringExtra("kid");
        classId = getIntent().getStringExtra("classid");

        // Unregistered in onDestroy. ACTION_TIME_TICK arrives once a minute, so refreshTime keeps
        // the clock text current.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        titleBar.leftText.setVisibility(View.GONE);
        titleBar.backText.setText(R.string.close);
        titleBar.titleText.setText(R.string.attence_remind);
        applyStyle();
        refreshTime();
        // The synthesizer must be set up before any speak call. Its completion callback is what
        // advances the reminder queue.
        TtsHelper.initSynthesizer(this, speechListener);
        // The adapter has to exist before the record response arrives, because
        // onLeaveRecordsLoaded calls notifyDataSetChanged on it.
        setupList();

        queryMachineStatus();
        queryLeaveKindergartenRecordList();
        LogUtil.debug(String.format("kid=%s ,classid=%s", kid, classId));
        LogUtil.error("AttenceRemindAct----in---processBiz->");
    }


    @Override
    public void refresh(Object... params) {

    }

    //style
    private void applyStyle() {
        // Both nav colours use the style's navColor when it is set and differ only in their
        // fallbacks: white for the title bar and status bar, and the yellow resource for the
        // attendance strip.
        kindergartenStyle = SkinManager.getKindergartenStyle(AttenceRemindAct.this, SkinManager.getCurrentSkin());
        int navColor, titleNavColor, navTextColor;
        if (null != kindergartenStyle && !TextUtils.isEmpty(kindergartenStyle.navColor)) {
            navColor = Color.parseColor(kindergartenStyle.navColor);
        } else {
            navColor = getResources().getColor(R.color.white);
        }
        if (null != kindergartenStyle && !TextUtils.isEmpty(kindergartenStyle.navColor)) {
            titleNavColor = Color.parseColor(kindergartenStyle.navColor);
        } else {
            titleNavColor = getResources().getColor(R.color._fddd33);
        }
        if (null != kindergartenStyle && !TextUtils.isEmpty(kindergartenStyle.navTextColor)) {
            navTextColor = Color.parseColor(kindergartenStyle.navTextColor);
        } else {
            navTextColor = getResources().getColor(R.color._333333);
        }
        setStatusBarColor(navColor);
        //标题
        titleBar.titleBar.setBackgroundColor(navColor);
        titleBar.titleText.setTextColor(navTextColor);
        titleBar.backText.setTextColor(navTextColor);
        titleBar.rightMostButton.setTextColor(navTextColor);
        //考勤总人数数据
        relAttenceInfo.setBackgroundColor(titleNavColor);
        ivStateBg.setColorFilter(titleNavColor);
        tvAttenceNumber.setTextColor(navTextColor);
        tvTotalNumber.setTextColor(navTextColor);
        tvTime.setTextColor(navTextColor);
        titleBar.rightButton.setVisibility(View.GONE);
    }

    //初始化list
    private void setupList() {
        // Paging is off; the list grows only from the initial load and from pushed records.
        lvRemind.setLoadMoreEnabled(false);
        lvRemind.setRefreshEnabled(false);
        // remindList is handed to the adapter, and each later change to remindList in this class
        // is followed by notifyDataSetChanged.
        adapter = new AttenceRemindAdapter(this, remindList);
        lvRemind.setAdapter(adapter);
    }

    /**
     * 依次播报考勤数据
     */
    private BLSpeechCallBackListener speechListener = new BLSpeechCallBackListener() {
        @Override
        public void onSpeakBegin() {
            LogUtil.debug("语音播报开始...");
        }

        @Override
        public void onCompleted(SpeechError error) {
            LogUtil.debug("语音播报完毕...");
            playNextRemind();
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            LogUtil.debug("语音播报....onBufferProgress..");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            LogUtil.debug("语音播报...onEvent..");
        }

        @Override
        public void onSpeakPaused() {
            LogUtil.debug("语音播报....onSpeakPaused..");
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            LogUtil.debug("语音播报....onSpeakProgress..");
        }

        @Override
        public void onSpeakResumed() {
            LogUtil.debug("语音播报....onSpeakResumed..");
        }
    };

    /**
     * True when no MSG_LOAD_NEXT step is posted or being spoken. scheduleNextRemind clears it and
     * playNextRemind sets it again, so only one message is queued at a time.
     */
    private boolean canPlayNext = true;

    //播报下一条考勤数据
    private void playNextRemind() {
        // A head not yet taken by MSG_LOAD_NEXT is still scheduled; a finished confirmation
        // leaves it queued.
        if (pendingRemindList != null && pendingRemindList.size() > 0 && pendingRemindList.get(0) != currentRemind) {
            return;
        }
        // Set before the emptiness check, so a push that arrives after the queue drains can start
        // scheduling again.
        canPlayNext = true;
        if (pendingRemindList == null || pendingRemindList.size() <= 0) {
            return;
        }
        // Drops the head that has just been shown and spoken. Example: with queue [A, B] after A
        // finishes, this leaves [B].
        pendingRemindList.remove(0);
        // The handler inserts each taken record at index 0 and loaded records are appended, so the
        // first entry is the one that just finished.
        if (remindList != null && remindList.size() > 0 && remindList.get(0).isPlaying) {
            remindList.get(0).isPlaying = false;
            adapter.notifyDataSetChanged();
        }
        // Continuing the example, [B] is non-empty and canPlayNext is true, so B is posted to
        // appear 2 seconds from now.
        scheduleNextRemind();
    }


    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                refreshTime();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_NEXT:
                    // onEvent has already added the pushed card to cardNameMap, so the count
                    // includes this record before it appears.
                    updateAttenceNumber();//更新考勤人数
                    if (pendingRemindList != null && pendingRemindList.size() > 0) {
                        currentRemind = pendingRemindList.get(0);
                        // If broadcast has been switched off since the push was queued, the record
                        // is still shown but not spoken. The direct playNextRemind call then finds
                        // head == currentRemind and consumes it at once.
                        currentRemind.isPlaying = voiceBroadcastOn;
                        remindList.add(0, currentRemind);
                        adapter.notifyDataSetChanged();
                        scrollToTop();
                        if (voiceBroadcastOn) {
                            TtsHelper.speak(currentRemind.name);
                        } else {
                            playNextRemind();
                        }
                    }
                    break;
            }
        }
    };


    private void scrollToTop() {
        // Skips the scroll when the list is already at the top.
        if (lvRemind == null || lvRemind.getFirstVisiblePosition() == 0) return;
        lvRemind.smoothScrollToPosition(0);
    }


    /**
     * Trace: push A at 0 s posts the step for 2 s; push B at 1 s finds canPlayNext false and only
     * queues. At 2 s A is spoken; when it completes, A is removed and B is posted 2 s later.
     */
    private void scheduleNextRemind() {
        if (canPlayNext && pendingRemindList != null && pendingRemindList.size() > 0) {
            canPlayNext = false;
            handler.sendEmptyMessageDelayed(MSG_LOAD_NEXT, 2000L);
        }
    }


    private void refreshTime() {
        tvTime.setText(DateUtils2.formatTime(new Date()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Broadcast is switched off on the server before closing. The activity finishes
            // without waiting for the response.
            case R.id.btn_back:
                if (voiceBroadcastOn) {
                    setVoiceBroadcast(false);
                }
                finish();
                break;
            case R.id.btn_right_most:
                IntentUtils.openUrl(this, AppUtils2.getConfigString(this, "voice_broadcast_about_url"));
                break;
            case R.id.iv_tts_state:
                // Only sends the request; the icon and text change in the success callback.
                setVoiceBroadcast(!voiceBroadcastOn);
                break;
            default:
                break;
        }

    }

    //    查询班级机器是否在线
    public void queryMachineStatus() {
        RequestParams params = new RequestParams();
        // Caching, the loading dialog and automatic error display are off. Outcomes are handled
        // per request code in RemindHttpCallback.
        params.setCacheEnabled(false);
        params.setShowLoading(AttenceRemindAct.this, false);
        params.setShowError(AttenceRemindAct.this, false);
        params.put("kid", kid);
        // The string resource id doubles as the request code that the callback switches on.
        HttpManager.getInstance().requestServer3Get(R.string.machine_teacher_queryMachineStatusList, params, httpCallback);
    }

    //    设置口播开关
    public void setVoiceBroadcast(boolean turnOn) {
        RequestParams params = new RequestParams();
        params.setCacheEnabled(false);
        params.setShowLoading(AttenceRemindAct.this, false);
        params.setShowError(AttenceRemindAct.this, false);
        params.put("kid", kid);
        params.put("classId", classId);
        params.put("openFlag", turnOn ? 1 : 0);
        // Recorded before sending, so the success branch can compare it with the current state.
        requestedVoiceBroadcast = turnOn;
        HttpManager.getInstance().requestServer3Get(R.string.machine_teacher_setVoiceBroadcastFlag, params, httpCallback);
    }

    //    查询班级考勤记录
    public void queryLeaveKindergartenRecordList() {
        RequestParams params = new RequestParams();
        params.setCacheEnabled(false);
        params.setShowLoading(AttenceRemindAct.this, false);
        params.setShowError(AttenceRemindAct.this, false);
        params.put("kid", kid);
        params.put("classId", classId);
        HttpManager.getInstance().requestServer3Get(R.string.machine_teacher_queryLeaveKindergartenRecordList, params, httpCallback);
    }


    /**
     * A parsed body with respCode 200 counts as success. An unparsable body gives -1 and is
     * treated as failure.
     */
    private class RemindHttpCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestCode, String content) {
            int respCode = -1;
            String message = "";
            switch (requestCode) {
                default:
                    break;
                case R.string.machine_teacher_queryMachineStatusList:
                    MachineStatusBean machineStatusBean = GsonUtil.fromJson(content, MachineStatusBean.class);
                    respCode = machineStatusBean == null ? -1 : machineStatusBean.respCode;
                    message = machineStatusBean == null ? "" : machineStatusBean.msg;
                    // The offline tip changes only when at least one machine is listed; otherwise
                    // it stays as laid out.
                    if (respCode == 200 && machineStatusBean.data != null && machineStatusBean.data.size() > 0) {
                        updateMachineStatus(machineStatusBean);
                    }
                    break;

                case R.string.machine_teacher_setVoiceBroadcastFlag:
                    VoiceBroadcastSettingBean voiceBroadcastSettingBean = GsonUtil.fromJson(content, VoiceBroadcastSettingBean.class);
                    respCode = voiceBroadcastSettingBean == null ? -1 : voiceBroadcastSettingBean.respCode;
                    message = voiceBroadcastSettingBean == null ? "" : voiceBroadcastSettingBean.msg;
                    if (respCode == 200) {
                        // Flips only when the state differs from the request. Example: two quick
                        // taps while off both request on; the first success flips to on, and the
                        // second finds on == on and does nothing.
                        if (voiceBroadcastOn != requestedVoiceBroadcast) {
                            toggleVoiceBroadcastUi();
                        }
                    } else {
                        ToastUtils.show(getString(R.string.fail_to_set_voice_broadcast_flag));
                    }
                    break;
                case R.string.machine_teacher_queryLeaveKindergartenRecordList:
                    LeaveKindergartenRecordBean recordBean = GsonUtil.fromJson(content, LeaveKindergartenRecordBean.class);
                    respCode = recordBean == null ? -1 : recordBean.respCode;
                    message = recordBean == null ? "" : recordBean.msg;
                    if (respCode == 200) {
                        onLeaveRecordsLoaded(recordBean);
                    }
            }
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {
            switch (requestCode) {
                case R.string.machine_teacher_setVoiceBroadcastFlag:
                    ToastUtils.show(getString(R.string.network_error));
                    break;
                case R.string.machine_teacher_queryLeaveKindergartenRecordList:
                    // Even when the record load fails, both counters become visible: the
                    // attendance count from cards pushed so far and babyCount, which stays 0 if
                    // never loaded.
                    updateAttenceNumber();
                    updateTotalNumber();
                    break;

            }

        }
    }

    private HttpCallback httpCallback = new RemindHttpCallback();
    private List<AttenceRemindBean> pendingRemindList = new ArrayList<>();
    private List<AttenceRemindBean> remindList = new ArrayList<>();
    private HashMap<String, String> cardNameMap = new HashMap<>();

    /**
     * Loaded records are appended in response order and shown without being spoken. An empty
     * response only reveals the tip.
     */
    private void onLeaveRecordsLoaded(LeaveKindergartenRecordBean data) {
        babyCount = data.babyCount;
        recordCount = data.recordCount;
        if (data.data != null && data.data.size() > 0) {
            for (LeaveKindergartenRecordBean.KickCardBean kickCard : data.data) {
                AttenceRemindBean record = new AttenceRemindBean();
                record.time = kickCard.kickTime;
                record.name = kickCard.name;
                remindList.add(record);
                // Keyed by card number, so a card that appears twice counts once in the attendance
                // number.
                cardNameMap.put(kickCard.cardNum, kickCard.name);
            }
            adapter.notifyDataSetChanged();
        } else {
            tvTip.setVisibility(View.VISIBLE);
        }
        updateAttenceNumber();
        updateTotalNumber();
    }

    private void updateMachineStatus(MachineStatusBean machineStatusBean) {
        boolean isOnline = false;
        // One online machine is enough to hide the offline tip.
        for (MachineStatusBean.MachineStatu status : machineStatusBean.data) {
            if (status.isOnline) {
                isOnline = true;
                break;
            }
        }
        relOfflineTip.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        LogUtil.debug("isOnline=" + isOnline);
    }

    private void updateTotalNumber() {
        tvTotalNumber.setText(getString(R.string.total_number, babyCount));
        if (!tvTotalNumber.isShown()) {
            tvTotalNumber.setVisibility(View.VISIBLE);
        }
    }

    //更新 考勤人数
    private void updateAttenceNumber() {
        //更新考勤人数
        recordCount = cardNameMap.size();
        tvAttenceNumber.setText(getString(R.string.attence_number, recordCount));
        if (!tvAttenceNumber.isShown()) {
            tvAttenceNumber.setVisibility(View.VISIBLE);
        }
    }

    //开关提示
    private void toggleVoiceBroadcastUi() {
        // voiceBroadcastOn still holds the old state here, so this branch is turning broadcast
        // off.
        if (voiceBroadcastOn) {
            tvTtsState.setText(R.string.open_tts);
            ivTtsState.setImageResource(R.drawable.icon_tts_close);
            // Turning off with no records shows the empty tip again.
            if (ClickGuard.isEmpty(remindList)) {
                tvTip.setVisibility(View.VISIBLE);
            }
        } else {
            // Turning on speaks a confirmation through the same synthesizer. Its completion also
            // calls playNextRemind, which returns early while the queue is empty or its head is
            // still scheduled.
            TtsHelper.speak(getString(R.string.open_voice_broadcast_sucess));
            tvTtsState.setText(R.string.close_tts);
            ivTtsState.setImageResource(R.drawable.icon_tts_open);
            tvTip.setVisibility(View.GONE);
        }
        // Flipped last, because both branches read the old value.
        voiceBroadcastOn = !voiceBroadcastOn;

    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(timeTickReceiver);
        TtsHelper.release();
        if (handler != null) {
            // Removing the pending message stops the handler from touching views after destroy.
            handler.removeMessages(MSG_LOAD_NEXT);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same as the back button: switch server broadcast off, then close without waiting.
        if (voiceBroadcastOn) {
            setVoiceBroadcast(false);
        }
        finish();
    }




    /**
     * 实时推送过来的数据
     * @param tag
     */

    public void onEvent(VoiceBroadcastEvent tag) {
        voiceBroadcastPush = tag.getPushBean();
        // Pushes are taken only while broadcast is on and for this class. Pushes that arrive while
        // it is off are neither queued nor counted.
        if (voiceBroadcastOn && voiceBroadcastPush != null && voiceBroadcastPush.data.classid == Integer.valueOf(classId).intValue()) {

            LogUtil.error("AttenceRemindAct----in---onEvent->" + voiceBroadcastPush.toString());

            AttenceRemindBean record = new AttenceRemindBean();
            record.name = voiceBroadcastPush.data.text;
            record.time = voiceBroadcastPush.data.createdatetime;
            // Recording the card before queuing makes the count update when the handler shows this
            // record.
            cardNameMap.put(voiceBroadcastPush.data.cardnum, voiceBroadcastPush.data.text);
            pendingRemindList.add(record);
            // Starts the 2-second step only if nothing is already in flight; otherwise the record
            // waits its turn in the queue.
            scheduleNextRemind();
        }
    }


}
