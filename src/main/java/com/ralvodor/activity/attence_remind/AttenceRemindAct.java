/*
 * Shows a live screen of children leaving, with an optional spoken announcement for each. At start
 * it fetches the leave records and device status over HTTP, and all responses go to one callback
 * that branches on the request's string id. Push events for the matching class are queued in
 * pendingReminds, and scheduleNextPlay posts a delayed handler message that moves the queue head
 * to the top of the list and speaks it. When the speech finishes, the head is removed and the next
 * one is scheduled, so only one reminder is ever in flight. A minute tick refreshes the clock and
 * scrolls the list back to the top.
 */
package com.ralvodor.activity.attence_remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.adapter.attendance.AttendanceAdapter;
import com.ralvodor.bean.AttenceRemindBean;
import com.ralvodor.bean.LeaveKindergartenRecordBean;
import com.ralvodor.bean.MachineStatusBean;
import com.ralvodor.bean.VoiceBroadcastPushBean;
import com.ralvodor.bean.VoiceBroadcastSettingBean;
import com.ralvodor.event.VoiceBroadcastPushEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.speech.BLSpeechCallBackListener;
import com.ralvodor.speech.SpeechManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttenceRemindAct extends FrameBaseActivity {
    /**
     * The only message code the handler uses; onDestroy removes pending messages with this code.
     */
    private static final int defaultCode = 0;
    private CusRelativeLayoutOnlyTitle titleBar;
    private RelativeLayout offlineTipLayout;
    private RefreshListView remindListView;
    private AttendanceAdapter attendanceAdapter;
    private TextView timeView;
    private TextView totalNumberView;
    private TextView attendanceNumberView;
    private TextView ttsStateLabel;
    private Button ttsStateButton;
    private int babyCount;
    /**
     * Overwritten by updateAttendanceNumber with the count of distinct card numbers, so the
     * server's recordCount is shown only until that runs.
     */
    private int recordCount;
    private String kid;
    private boolean ttsEnabled;
    private String classId;
    private VoiceBroadcastPushBean voiceBroadcastPush;
    /**
     * Queue of reminders waiting to be spoken; the head stays in the queue while it plays and is
     * removed only after its speech finishes.
     */
    private List<AttenceRemindBean> pendingReminds = new ArrayList<AttenceRemindBean>();
    private List<AttenceRemindBean> attendanceList = new ArrayList<AttenceRemindBean>();
    private AttenceRemindBean currentBean;
    /**
     * Card number to name; because keys are unique, a child who shows up more than once is counted
     * once.
     */
    private HashMap<String, String> cardNameMap = new HashMap<String, String>();
    /**
     * True when no reminder is scheduled or playing; scheduleNextPlay clears it and
     * removeFinishedReminder sets it again, which keeps playback serial.
     */
    private boolean readyToPlay = true;

    private HttpCallback responseCallback = new ResponseCallback();
    private BLSpeechCallBackListener speechListener = new SpeechListener();
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver();
    private Handler handler = new TimeHandler();

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_attence_remind);
        // Keeps the display on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        offlineTipLayout = (RelativeLayout) mFindViewById(R.id.rel_offline_tip);
        remindListView = (RefreshListView) mFindViewById(R.id.lv_remind);
        timeView = (TextView) mFindViewById(R.id.tv_time);
        totalNumberView = (TextView) mFindViewById(R.id.tv_total_number);
        attendanceNumberView = (TextView) mFindViewById(R.id.tv_attence_number);
        ttsStateLabel = (TextView) mFindViewById(R.id.tv_tts_state);
        // The counters stay hidden until the first leave-record response, or its failure, fills
        // them in.
        totalNumberView.setVisibility(View.GONE);
        attendanceNumberView.setVisibility(View.GONE);
        ttsStateButton = (Button) mFindViewById(R.id.btn_tts_state);
    }

    @Override
    public void setListener() {
        ttsStateButton.setOnClickListener(this);
        titleBar.backButton.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        titleBar.rightMostButton.setText(R.string.about_attence_remind);
        kid = getIntent().getStringExtra("kid");
        classId = getIntent().getStringExtra("classid");
        // Registered here and unregistered in onDestroy; the system sends ACTION_TIME_TICK once a
        // minute.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        titleBar.leftText.setVisibility(View.GONE);
        titleBar.backText.setText(R.string.close);
        titleBar.titleText.setText(R.string.attence_remind);
        updateTimeText();
        // Must run before any reminder plays, because the listener drives removeFinishedReminder.
        SpeechManager.init(this, speechListener);
        setupAdapter();
        // Both queries run without waiting for each other; their results are told apart by tag in
        // ResponseCallback.
        queryMachineStatus();
        queryLeaveRecords();
        LogUtil.debug(String.format("kid=%s ,classid=%s", kid, classId));
    }

    private void setupAdapter() {
        remindListView.setRefreshEnabled(false);
        remindListView.setLoadMoreEnabled(false);
        // Later code changes attendanceList and then calls notifyDataSetChanged on this adapter to
        // redraw the list.
        attendanceAdapter = new AttendanceAdapter(this, attendanceList);
        remindListView.setAdapter(attendanceAdapter);
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Asks the server to turn broadcasting off, then closes at once without waiting for
            // the reply.
            if (ttsEnabled) {
                setVoiceBroadcast(false);
            }
            finish();
            break;
        case R.id.btn_right_most:
            AppLinkHelper.openUrl(this, AppUtils2.getString(this, "voice_broadcast_about_url"));
            break;
        case R.id.btn_tts_state:
            // Sends the opposite of the current state; ttsEnabled itself only flips in
            // toggleTtsState once the server answers 200.
            setVoiceBroadcast(!ttsEnabled);
            break;
        }
    }

    public void queryMachineStatus() {
        RequestParams params = new RequestParams();
        // Loading, dialog and error toast are all off, so any reply or failure is handled only in
        // ResponseCallback.
        params.setLoading(false);
        params.setLoadingDialog(AttenceRemindAct.this, false);
        params.setErrorToast(AttenceRemindAct.this, false);
        params.put("kid", kid);
        RequestManager.getInstance().request(R.string.machine_teacher_queryMachineStatusList, params, responseCallback);
    }

    public void setVoiceBroadcast(boolean open) {
        RequestParams params = new RequestParams();
        params.setLoading(false);
        params.setLoadingDialog(AttenceRemindAct.this, false);
        params.setErrorToast(AttenceRemindAct.this, false);
        params.put("kid", kid);
        params.put("classId", classId);
        // The flag goes to the server as 1 for on and 0 for off.
        params.put("openFlag", Integer.valueOf(open ? 1 : 0));
        RequestManager.getInstance().request(R.string.machine_teacher_setVoiceBroadcastFlag, params, responseCallback);
    }

    public void queryLeaveRecords() {
        RequestParams params = new RequestParams();
        params.setLoading(false);
        params.setLoadingDialog(AttenceRemindAct.this, false);
        params.setErrorToast(AttenceRemindAct.this, false);
        params.put("kid", kid);
        params.put("classId", classId);
        RequestManager.getInstance().request(R.string.machine_teacher_queryLeaveKindergartenRecordList, params, responseCallback);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeTickReceiver);
        SpeechManager.release();
        if (handler != null) {
            handler.removeMessages(defaultCode);
            handler = null;
        }
        super.onDestroy();
    }

    private class ResponseCallback extends HttpCallback {
        @Override
        public void onSuccess(int tag, String t) {
            // If the JSON can't be parsed, respCode stays -1 and none of the success branches run.
            int respCode = -1;
            String respMsg = "";
            switch (tag) {
            case R.string.machine_teacher_queryMachineStatusList:
                MachineStatusBean machineStatus = JsonUtils.fromJson(t, MachineStatusBean.class);
                if (machineStatus != null) {
                    respCode = machineStatus.respCode;
                }
                if (machineStatus != null) {
                    respMsg = machineStatus.msg;
                }
                if (respCode == 200) {
                    // An empty device list leaves the offline tip as it was.
                    if (machineStatus.data != null && machineStatus.data.size() > 0) {
                        updateOnlineStatus(machineStatus);
                    }
                }
                break;
            case R.string.machine_teacher_setVoiceBroadcastFlag:
                VoiceBroadcastSettingBean voiceBroadcastSetting = JsonUtils.fromJson(t, VoiceBroadcastSettingBean.class);
                if (voiceBroadcastSetting != null) {
                    respCode = voiceBroadcastSetting.respCode;
                }
                if (voiceBroadcastSetting != null) {
                    respMsg = voiceBroadcastSetting.msg;
                }
                if (respCode == 200) {
                    toggleTtsState();
                } else {
                    ToastUtils.showToast(AttenceRemindAct.this, getString(R.string.fail_to_set_voice_broadcast_flag));
                }
                break;
            case R.string.machine_teacher_queryLeaveKindergartenRecordList:
                LeaveKindergartenRecordBean leaveKindergartenRecordList = JsonUtils.fromJson(t,
                        LeaveKindergartenRecordBean.class);
                if (leaveKindergartenRecordList != null) {
                    respCode = leaveKindergartenRecordList.respCode;
                }
                if (leaveKindergartenRecordList != null) {
                    respMsg = leaveKindergartenRecordList.msg;
                }
                // A failed leave-record reply changes nothing and leaves the counters hidden,
                // unlike a network failure, which shows them.
                if (respCode == 200) {
                    handleLeaveRecords(leaveKindergartenRecordList);
                }
                break;
            }
        }

        @Override
        public void onFailure(int tag, Throwable exception) {
            switch (tag) {
            case R.string.machine_teacher_queryLeaveKindergartenRecordList:
                // On a network failure the counters still appear, showing babyCount as 0 and the
                // number of cards known so far.
                updateAttendanceNumber();
                updateTotalNumber();
                break;
            case R.string.machine_teacher_setVoiceBroadcastFlag:
                ToastUtils.showToast(AttenceRemindAct.this, getString(R.string.network_error));
                return;
            }
        }
    }

    /**
     * Appends the server records in the order received, while pushed reminders are later inserted
     * at index 0. For example, records for cards A, B and A add three rows, but the attendance
     * count becomes 2.
     */
    private void handleLeaveRecords(LeaveKindergartenRecordBean leaveKindergartenRecordList) {
        babyCount = leaveKindergartenRecordList.babyCount;
        recordCount = leaveKindergartenRecordList.recordCount;
        if (leaveKindergartenRecordList.data != null && leaveKindergartenRecordList.data.size() > 0) {
            for (LeaveKindergartenRecordBean.KickCardBean data : leaveKindergartenRecordList.data) {
                AttenceRemindBean bean = new AttenceRemindBean();
                bean.time = (data.kickTime);
                bean.name = (data.name);
                attendanceList.add(bean);
                cardNameMap.put(data.cardNum, data.name);
            }
            attendanceAdapter.notifyDataSetChanged();
        }
        updateAttendanceNumber();
        updateTotalNumber();
    }

    private void toggleTtsState() {
        // Turning off only updates the label and icon; turning on also speaks a confirmation
        // through the same speech engine, whose finish callback still reaches
        // removeFinishedReminder.
        if (ttsEnabled) {
            ttsStateLabel.setText(R.string.open_tts);
            ttsStateButton.setBackgroundResource(R.drawable.tts_close_icon);
        } else {
            SpeechManager.speak(getString(R.string.open_voice_broadcast_sucess));
            ttsStateLabel.setText(R.string.close_tts);
            ttsStateButton.setBackgroundResource(R.drawable.tts_open_icon);
        }
        ttsEnabled = !ttsEnabled;
    }

    private void updateTotalNumber() {
        totalNumberView.setText(getString(R.string.total_number, babyCount));
        if (!totalNumberView.isShown()) {
            totalNumberView.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttendanceNumber() {
        // The count is taken from distinct cards in cardNameMap, not from the list length or the
        // server total.
        recordCount = cardNameMap.size();
        attendanceNumberView.setText(getString(R.string.attence_number, recordCount));
        if (!attendanceNumberView.isShown()) {
            attendanceNumberView.setVisibility(View.VISIBLE);
        }
    }

    private void updateOnlineStatus(MachineStatusBean machineStatus) {
        boolean isOnline = false;
        // One online device is enough to hide the offline tip, and the loop stops at the first
        // one.
        for (MachineStatusBean.MachineStatu status : machineStatus.data) {
            if (status.isOnline) {
                isOnline = true;
                break;
            }
        }
        offlineTipLayout.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        LogUtil.debug("isOnline=" + isOnline);
    }

    private void updateTimeText() {
        String time = DateUtils2.formatTime(new Date());
        timeView.setText(time);
    }

    @Override
    public void onBackPressed() {
        // Same as the close button: asks the server to turn broadcasting off, then finishes
        // without waiting.
        if (ttsEnabled) {
            setVoiceBroadcast(false);
        }
        finish();
    }

    /**
     * 收到语音提醒事件.
     */
    public void onEvent(VoiceBroadcastPushEvent event) {
        // Stored even when the checks below reject it.
        voiceBroadcastPush = event.getPushBean();
        if (ttsEnabled && voiceBroadcastPush != null
                && voiceBroadcastPush.data.classid == Integer.valueOf(classId).intValue()) {
            AttenceRemindBean bean = new AttenceRemindBean();
            bean.name = (voiceBroadcastPush.data.text);
            bean.time = (voiceBroadcastPush.data.createdatetime);
            // Adding the card before the update means a pushed card already seen in the leave
            // records doesn't raise the count.
            cardNameMap.put(voiceBroadcastPush.data.cardnum, voiceBroadcastPush.data.text);
            updateAttendanceNumber();
            pendingReminds.add(bean);
            scheduleNextPlay();
        }
    }

    /**
     * 取出队列中的第一条提醒，加入考勤列表并播放.
     */
    class TimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Takes the queue head without removing it and marks it as playing, so
            // removeFinishedReminder can tell its finish apart from other speech. If broadcasting
            // was turned off meanwhile, the row is still added but nothing is spoken.
            super.handleMessage(msg);
            switch (msg.what) {
            case defaultCode:
                if (pendingReminds != null && pendingReminds.size() > 0) {
                    currentBean = pendingReminds.get(0);
                    currentBean.isPlaying = true;
                    attendanceList.add(0, currentBean);
                    attendanceAdapter.notifyDataSetChanged();
                    if (ttsEnabled) {
                        SpeechManager.speak(currentBean.name);
                    }
                }
                break;
            }
        }
    }

    /**
     * 语音播放回调
     */
    private class SpeechListener implements BLSpeechCallBackListener {
        @Override
        public void onSpeechFinsh() {
            // Called for every utterance, including the confirmation spoken in toggleTtsState.
            removeFinishedReminder();
        }

        @Override
        public void onSpeechStart() {
        }
    }

    /**
     * 分钟时间刷新
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Besides the clock, each tick scrolls the list back up so the newest reminder at
            // index 0 is in view.
            updateTimeText();
            scrollListToTop();
        }
    }

    /**
     * 播放完成后移除请求中的第一条提示，并自动出发下一条提示.
     */
    private void removeFinishedReminder() {
        // A finish that arrives while the head is still waiting for its delayed message, such as
        // the end of the confirmation speech, is ignored, so readyToPlay stays false and the
        // pending message still plays the head.
        if (pendingReminds != null && pendingReminds.size() > 0 && !pendingReminds.get(0).isPlaying) {
            return;
        }
        // Set before the removal so that the scheduleNextPlay call below can schedule the next
        // item.
        readyToPlay = true;
        if (pendingReminds != null && pendingReminds.size() > 0) {
            pendingReminds.remove(0);// 移除提醒队列中的第一位提醒
            // Only the top row is cleared, which matches the handler always inserting the playing
            // reminder at index 0.
            if (attendanceList != null && attendanceList.size() > 0 && attendanceList.get(0).isPlaying) {// 更新考勤列表中的第一位的播放状态
                attendanceList.get(0).isPlaying = false;
                attendanceAdapter.notifyDataSetChanged();
            }
            scheduleNextPlay();
        }
    }

    /**
     * 将ListView滑动到顶部.
     */
    private void scrollListToTop() {
        // Skips the scroll when the list is already at the top.
        if (remindListView != null && remindListView.getFirstVisiblePosition() != 0) {
            remindListView.smoothScrollToPosition(0);
        }
    }

    /**
     * 调度语音提醒播放
     */
    private void scheduleNextPlay() {
        // Example: two pushes arrive together. The first clears readyToPlay and posts a message
        // for 2000 ms later, and the second is only queued. After the first finishes speaking,
        // removeFinishedReminder removes it and calls this again, so the second plays 2000 ms
        // after that.
        if (readyToPlay) {
            boolean isPlaying = pendingReminds != null && pendingReminds.size() > 0;
            if (!isPlaying) {
                return;
            }
            readyToPlay = false;
            // Uses the delay instead of speaking at once; the handler reads the queue when the
            // message runs, not when it is posted.
            handler.sendEmptyMessageDelayed(defaultCode, 2000);
        }
    }
}
