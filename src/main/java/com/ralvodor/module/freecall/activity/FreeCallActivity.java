/*
 * Drives the screen shown while a free call to one contact is being placed: it reads the contact
 * from the launching intent, starts the call through the presenter when the network is up, and
 * reacts to the presenter's callbacks by switching the bottom area to an error state, storing the
 * call id, or finishing. Two wave views pulse while the call is pending; the second is started and
 * stopped through messages on the inner handler so its start lags the first. A phone-state
 * listener, registered in processBiz and removed in onDestroy, finishes the screen on an incoming
 * ring and posts a hang-up event on idle. The back key is ignored, so the screen closes only
 * through the error button, the hang-up callbacks, the confirm dialog or an incoming call.
 */
package com.ralvodor.module.freecall.activity;

import app.common.util.NetworkUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHandUpEvent;
import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.freecall.presenter.FreeCallPresenter;
import com.ralvodor.module.freecall.view.FreeCallView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.CircleImageView;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

public class FreeCallActivity extends BaseMvpActivity<FreeCallView, FreeCallPresenter> implements FreeCallView {

    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView messageText;
    private RoundButton errorButton;
    private ImageView cancelCallImage;
    /**
     * Raw "FREE_CALL_ACTION" extra; only FreeCallContactBean and PhoneContactBean are unpacked,
     * any other type leaves the contact fields unset.
     */
    private Object actionExtra;
    private String contactName;
    private String contactMobile;
    private String contactPhoto;
    /**
     * Call id from onRequestFreeCallSucess, passed to the presenter on hang-up; null until that
     * callback arrives.
     */
    private String callSid;
    private RelativeLayout normalBottomLayout;
    private RelativeLayout errorBottomLayout;
    private View waveCircle1;
    private View waveCircle2;
    private Animation waveAnimation1;
    private Animation waveAnimation2;
    private AlertDialog dialog;
    private DialogConfirmBean confirmDialogBean;
    /**
     * Used as the handler's message codes: valueZero starts the second wave, valueOne clears it.
     */
    private final int valueZero = 0;
    private final int valueOne = 1;
    /**
     * Stays -1 when the contact came from the phone book, which carries no member id.
     */
    private int contactMemberId = -1;
    private CallStateListener phoneStateListener = new CallStateListener();
    private TelephonyManager telephonyManager;

    /**
     * Message 0 starts the second wave and 1 clears it. The 2000 ms start and 2200 ms stop delays
     * order the pair: an error at 500 ms queues a stop at 2700 ms, after the start at 2000 ms, so
     * the wave does not stay running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    waveCircle2.startAnimation(waveAnimation2);
                    break;
                case 1:
                    waveCircle2.clearAnimation();
                    break;
            }
        }
    };

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_free_call);
    }

    @Override
    protected void findViewById() {
        waveCircle1 = findViewById(R.id.circle1);
        waveCircle2 = findViewById(R.id.circle2);
        avatarImage = (CircleImageView) findViewById(com.ralvodor.wallet.R.id.img_avatar);
        nameText = (TextView) findViewById(R.id.tv_username);
        messageText = (TextView) findViewById(R.id.tv_message);
        normalBottomLayout = (RelativeLayout) findViewById(R.id.rel_free_call_bottom_normal);
        errorBottomLayout = (RelativeLayout) findViewById(R.id.rel_free_call_bottom_error);
        errorButton = (RoundButton) findViewById(R.id.btn_error);
        cancelCallImage = (ImageView) findViewById(R.id.img_cancel_call);
    }


    @Override
    protected void setListener() {
        errorButton.setOnClickListener(this);
        cancelCallImage.setOnClickListener(this);
        // Hang-up stays disabled until the presenter calls setCancelButtonCliable(true).
        cancelCallImage.setClickable(false);
    }

    @Override
    protected void processBiz() {
        // Registered before anything else, so an incoming ring closes the screen even in the
        // no-network branch.
        registerPhoneListener();
        actionExtra = getIntent().getSerializableExtra("FREE_CALL_ACTION");
        if (null != actionExtra) {
            if (actionExtra instanceof FreeCallContactBean) {
                contactName = ((FreeCallContactBean) actionExtra).name;
                contactMobile = ((FreeCallContactBean) actionExtra).mobile;
                contactMemberId = ((FreeCallContactBean) actionExtra).memberid;
                contactPhoto = ((FreeCallContactBean) actionExtra).photo;
            } else if (actionExtra instanceof PhoneContactBean) {
                contactName = ((PhoneContactBean) actionExtra).displayName;
                contactMobile = ((PhoneContactBean) actionExtra).phoneNum;
            }
            nameText.setText(contactName);
        }
        // Without network the animations are never loaded and no call is placed; the screen goes
        // straight to its error state.
        if (!(NetworkUtil.isNetworkAvailable(this))) {
            avatarImage.setImageResource(R.drawable.free_call_no_network);
            nameText.setText(R.string.free_call_no_network);
            showErrorMessage(getString(R.string.freecall_network_error));
        } else {
            waveAnimation1 = AnimationUtils.loadAnimation(this, R.anim.anim_free_call_wave);
            waveAnimation2 = AnimationUtils.loadAnimation(this, R.anim.anim_free_call_wave);
            waveCircle1.startAnimation(waveAnimation1);
            // Delays the second wave by 2000 ms so both circles pulse out of phase.
            handler.sendEmptyMessageDelayed(valueZero, 2000);
            mPresenter.startCall(contactMemberId, contactMobile, contactName);
        }
        ImageLoadHelper.loadHead(this, contactPhoto, avatarImage);
    }

    @Override
    public void showErrorMessage(String message) {
        if (null != message) {
            waveCircle1.clearAnimation();
            handler.sendEmptyMessageDelayed(valueOne, 2200);
            normalBottomLayout.setVisibility(View.GONE);
            errorBottomLayout.setVisibility(View.VISIBLE);
            // onOutOfFreeCall passes exactly this string, so running out of free minutes is told
            // apart by text equality and gets a dialog instead of the error button.
            if (getString(R.string.freecall_out_error).equals(message)) {
                errorButton.setVisibility(View.GONE);
                showConfirmDialog(getString(R.string.free_call_run_out_tip2));
            } else {
                messageText.setText(message);
                messageText.setVisibility(View.VISIBLE);
                errorButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onRequestFreeCallSucess(String sid) {
        // 请求成功 可以挂断
        callSid = sid;
        LogUtil.debug("onRequestFreeCallSucess-->call_sid=" + sid);
    }

    @Override
    public void onOutOfFreeCall(String reason) {
        // 免费通话已用完
        showErrorMessage(getString(R.string.freecall_out_error));
        UmengUtils.onEvent(this, getString(R.string.event_freecall_no_money));
    }

    @Override
    public void onNeedUpdate(String message) {
        // 提示更新
        showErrorMessage(message);
    }

    @Override
    public void onFreeCallFail() {
        //请求失败
        showErrorMessage(getString(R.string.freecall_fail));
        UmengUtils.onEvent(this, getString(R.string.event_freecall_error_msg));
    }

    @Override
    public void setCancelButtonCliable(boolean clickable) {
        cancelCallImage.setClickable(clickable);
    }

    @Override
    public void onCancelFreeCallSucess() {
        // 挂断免费电话
        finish();
    }

    @Override
    public void onCancelFreeCallFail() {
        // 挂断免费电话 失败
        finish();
    }

    /**
     * Builds the dialog bean once and reuses it, changing only the content text. Button type 0
     * closes the screen; type 1 opens the points page tagged "from"="freecall" and then closes
     * this screen.
     */
    private void showConfirmDialog(String mContent){
        if(confirmDialogBean==null){
            confirmDialogBean=new DialogConfirmBean();
            confirmDialogBean.mCancelText=getString(R.string.go_to_exchange_no);
            confirmDialogBean.mOkText=getString(R.string.go_to_exchange_yes);
            confirmDialogBean.mOnClickBtn=new DialogClickListener() {
                @Override
                public void onClickBtn(View view, int clickedType) {
                    switch (clickedType){
                        case 0:
                            finish();
                            break;
                        case 1:
                            Intent intent=new Intent(FreeCallActivity.this,BeiliaoPointActivity.class);
                            intent.putExtra("from","freecall");
                            IntentUtils.startActivity(FreeCallActivity.this,intent);
                            finish();
                            break;
                        default:
                    }
                }
            };
        }
        confirmDialogBean.mContent=mContent;
        showDialogConfirm(confirmDialogBean);
    }

    @Override
    protected void onDestroy() {
        // Drops queued wave messages so none run against a destroyed activity.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Stops call-state callbacks, which could otherwise still finish this activity or post
        // hang-up events.
        unregisterPhoneListener();
        super.onDestroy();
    }

    @Override
    public FreeCallPresenter initPresenter() {
        return new FreeCallPresenter();
    }

    @Override
    public void refresh(Object... object) {

    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void stopLoadingView() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_error:
                finish();
                break;
            case R.id.img_cancel_call:
                // Reachable only after the presenter has enabled the button.
                mPresenter.hangUp(callSid);
                break;
            default:
                break;
        }
    }

    /**
     * 监听电话状态
     */
    private void registerPhoneListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterPhoneListener() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
        phoneStateListener = null;
    }

    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.debug("[Listener]电话挂断:" + incomingNumber);
                    // FreeCallCenterActivity.onEvent receives this and re-queries its data.
                    EventBus.post(new FreeCallHandUpEvent());
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.debug("[Listener]通话中:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtil.debug("[Listener]电话号码来了:" + incomingNumber);
                    // A ring on the device ends this screen.
                    FreeCallActivity.this.finish();
                    break;
                default:
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    @Override
    protected void onStop() {
        // Both waves are stopped whenever the screen leaves view.
        waveCircle1.clearAnimation();
        waveCircle2.clearAnimation();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // 通话界面不响应返回键
    }

    @Override
    public void showToast(String messaging) {

    }

    @Override
    public void showToast(int res) {

    }
}
