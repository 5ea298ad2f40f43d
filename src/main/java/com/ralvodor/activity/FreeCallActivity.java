/*
 * Runs the waiting screen for a call requested to a contact passed in the FREE_CALL_ACTION extra.
 * processBiz registers a phone-state listener and reads the contact details. If the network is up,
 * it starts two staggered wave animations and requests the call through FreeCallUtils, using the
 * shared CallHandler. CallHandler stores the returned call_sid in shared preferences, where
 * cancelCall later reads it, or sends server error codes to showError. timeoutHandler drives the
 * delayed second wave and the delayed close, and onDestroy clears its messages and unregisters the
 * phone listener.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHandUpEvent;
import com.ralvodor.bean.ParentsContactBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.FreeCallUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.CircleImageView;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.lantemex.ImageLoaderHelper;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeCallActivity extends FrameBaseActivity {


	private View circleView1;
	private CircleImageView avatarView;
	private TextView nameText;
	private RelativeLayout normalBottomLayout;
	private RelativeLayout errorBottomLayout;
	private ImageView cancelCallView;
	private TextView messageText;
	private RoundButton errorButton;
	private Animation waveAnimation;
	/**
	 * Holds either a FreeCallContactBean or a ParentsContactBean. Any other type leaves the name
	 * and number null.
	 */
	private Object callExtra;
	
	private String displayName;
	private String phoneNumber;
	private String avatarUrl;
	private ConfirmDialog confirmDialog;

	/**
	 * Server errcode values that CallHandler compares against. successCode is checked on the
	 * hang-up reply.
	 */
	private final int noMoneyCode = 6001;
	private final int failCode = 6002;
	private final int busyCode = 6007;
	private final int successCode = 0;
	private final int hangupCode = 1;
	/**
	 * Stays -1 unless the extra is a FreeCallContactBean, and is passed to
	 * FreeCallUtils.requestCall as is.
	 */
	private int contactMemberId = -1;
	Animation waveAnimation2;
	View circleView2;
	private AlertDialog dialog;
	private CallStateListener callStateListener;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_free_call);
	}

	@Override
	protected void findViewById() {
		circleView1 = findViewById(R.id.circle1);
		circleView2 = findViewById(R.id.circle2);
		avatarView = (CircleImageView) findViewById(R.id.img_avatar);
		nameText = (TextView) findViewById(R.id.tv_username);
		messageText = (TextView) findViewById(R.id.tv_message);
		normalBottomLayout = (RelativeLayout) findViewById(R.id.rel_free_call_bottom_normal);
		errorBottomLayout = (RelativeLayout) findViewById(R.id.rel_free_call_bottom_error);
		errorButton = (RoundButton) findViewById(R.id.btn_error);
		cancelCallView = (ImageView) findViewById(R.id.img_cancel_call);
		
	}

	@Override
	protected void setListener() {
		errorButton.setOnClickListener(this);
		cancelCallView.setOnClickListener(this);
		// The cancel control stays unclickable until CallHandler receives a reply or a failure.
		cancelCallView.setClickable(false);
	}

	@Override
	protected void processBiz() {
		// Registered before anything else, and unregistered in onDestroy.
		listenCallState();
		callExtra = getIntent().getSerializableExtra("FREE_CALL_ACTION");
		if(null != callExtra){
			if(callExtra instanceof FreeCallContactBean){
				displayName = ((FreeCallContactBean)callExtra).name;
				phoneNumber = ((FreeCallContactBean)callExtra).mobile;
				contactMemberId = ((FreeCallContactBean)callExtra).memberid;
				avatarUrl = ((FreeCallContactBean)callExtra).photo;
			}else if(callExtra instanceof ParentsContactBean){
				displayName = ((ParentsContactBean)callExtra).displayName;
				phoneNumber = ((ParentsContactBean)callExtra).phoneNum;
			}
			nameText.setText(displayName);
		}
		// When offline, no call is requested. The no-network image and text replace the contact's,
		// and showError schedules the close.
		if(NetworkUtil.isNetworkAvailable((Context) this)){
			waveAnimation = AnimationUtils.loadAnimation(FreeCallActivity.this, R.anim.anim_free_call_wave);
			waveAnimation2 = AnimationUtils.loadAnimation(FreeCallActivity.this, R.anim.anim_free_call_wave);
			circleView1.startAnimation(waveAnimation);
			// Message 0 starts the second wave 2000 ms after the first, which staggers the two
			// rings.
			timeoutHandler.sendEmptyMessageDelayed(0, 2000);
			FreeCallUtils.requestCall(this, contactMemberId, phoneNumber, displayName, callback);
		}else{
			avatarView.setImageResource(R.drawable.free_call_no_network);
			nameText.setText(R.string.free_call_no_network);
			showError(getString(R.string.freecall_network_error));
		}
		// Runs on both paths. avatarUrl is set only from a FreeCallContactBean photo.
		ImageLoaderHelper.display(this, avatarUrl, avatarView);
	}

	/**
	 * A null message is ignored. Otherwise the first wave stops and, except in the out-of-credit
	 * case, the screen closes after 2200 ms (message 1). The out-of-credit case is detected by comparing against the
	 * freecall_out_error string, and it opens the exchange dialog instead of showing inline text.
	 */
	private void showError(String error) {
		if (error != null) {
			circleView1.clearAnimation();
			normalBottomLayout.setVisibility(View.GONE);
			errorBottomLayout.setVisibility(View.VISIBLE);
			if(getString(R.string.freecall_out_error).equals(error)){
				errorButton.setVisibility(View.GONE);
				showExchangeDialog(getString(R.string.free_call_run_out_tip2));
			}else{
				timeoutHandler.sendEmptyMessageDelayed(1, 2200);
				messageText.setText(error);
				messageText.setVisibility(View.VISIBLE);
				errorButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showExchangeDialog(String tip) {
		// The dialog and its click handling are built once and reused, and only the content text
		// changes per call. The first button closes the screen. The second opens the exchange web
		// page and then closes.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog();
			confirmDialog.cancelText = getString(R.string.go_to_exchange_no);
			confirmDialog.confirmText = getString(R.string.go_to_exchange_yes);
			confirmDialog.listener = new DialogClickListener() {
				@Override
				public void onClick(View v, String content, Object extra) {
					switch(v.getId()){
					case R.id.tv_btn_1:
						finish();
						break;
					case R.id.tv_btn_2:
						NewWebActivity.start(FreeCallActivity.this, getString(R.string.teacher_beiliaopoint_exchange));
						FreeCallActivity.this.finish();
						break;
					}
				}
			};
		}
		confirmDialog.content = tip;
		showDialogConfirm(confirmDialog);
	}

	/**
	 * Message 0 starts the second wave and message 1 closes the screen. Other values are ignored.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				circleView2.startAnimation(waveAnimation2);
				break;
			case 1:
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Drops any pending wave or close message so none fires after destruction.
		if(timeoutHandler != null){
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		if(callStateListener != null){
			TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// LISTEN_NONE unregisters the listener that was registered in listenCallState.
			tpm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_error:
			finish();
			break;
		case R.id.img_cancel_call:
			// The hang-up request is posted and the screen closes without waiting for the reply.
			cancelCall();
			finish();
			break;
		}
	}
	
	private void cancelCall() {
		RequestParams params = new RequestParams();
		// Sends the call_sid most recently stored by a successful call request, or an empty string
		// if none was ever stored.
		params.put("call_sid", SharedPrefs.getString("FREE_CALL_ID", ""));
		LogUtil.debug("cancelCall call_sid:" + SharedPrefs.getString("FREE_CALL_ID", ""));
		RequestManager.getInstance().post(R.string.teacher_freecall_hangup, params,
				callback);
	}
	
	/***
	 * 监听电话的状态
	 */
	private void listenCallState() {
		TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		tpm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Android reports the current state right after listen(), so an idle event is normally
			// posted as the screen opens. Ringing closes the screen, and off-hook is only logged.
			case TelephonyManager.CALL_STATE_IDLE:
				LogUtil.debug("[Listener]电话挂断:" + incomingNumber);
				EventBus.post(new FreeCallHandUpEvent());
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtil.debug("[Listener]电话号码来了:" + incomingNumber);
				 FreeCallActivity.this.finish();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtil.debug("[Listener]通话中:" + incomingNumber);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	private HttpCallback callback = new CallHandler();

	private class CallHandler extends HttpCallback {
		
		@Override
		public void onFailure(int requestId, Throwable arg1) {
			// Any failed request, including the hang-up, makes the cancel control clickable, then
			// defers to HttpCallback.onFailure.
			cancelCallView.setClickable(true);
			super.onFailure(requestId, arg1);
		}

		@Override
		public void onSuccess(int requestId, String response) {
			switch(requestId){
			case R.string.teacher_freecall_callback:
				FreeCallBean bean = JsonUtils.fromJson(response, FreeCallBean.class);
				// A reply that fails to parse gives errCode -1. That reaches the last branch with
				// a null message, which showError ignores, so the screen stays unchanged.
				int errCode = bean == null ? -1 : bean.errcode;
				String errMsg = bean == null ? null : bean.errmsg;
				if (0 == errCode) {
					// The call id is kept in preferences rather than a field, and cancelCall reads
					// it back from there.
					SharedPrefs.putString("FREE_CALL_ID", bean.call_sid);
					LogUtil.debug("call_sid:" + bean.call_sid);
				} else {
					if (errCode == noMoneyCode) {
						showError(getString(R.string.freecall_out_error));
						// The out-of-credit case also records an analytics event through
						// UmengUtils.
						UmengUtils.onEvent(FreeCallActivity.this, getString(R.string.event_freecall_no_money));
					}else if(errCode == failCode) {
						showError(getString(R.string.freecall_fail));
						// The failure event carries the server message and code in a JSON object.
						try {
							JSONObject obj = new JSONObject();
							obj.put("message", errMsg);
							obj.put("errno", errCode);
							UmengUtils.onEvent(FreeCallActivity.this, getString(R.string.event_freecall_error_msg), obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(errCode == busyCode){
						showError(errMsg);
					}else{
						showError(errMsg);
					}
				}
				// Runs after both success and error replies, so cancelling becomes possible either
				// way.
				cancelCallView.setClickable(true);
				break;
				
			case R.string.teacher_freecall_hangup:
				BaseBean bean2 = JsonUtils.fromJson(response, BaseBean.class);
				// Reuses the errCode and errMsg locals declared in the case above, which are in
				// scope across the whole switch. The hang-up result is only logged.
				errCode = bean2 == null ? -1 : bean2.errcode;
				errMsg = bean2 == null ? null : bean2.errmsg;
				if(successCode == errCode){
					LogUtil.debug("hang up");
				}
				break;
			}
		
		}
	}

	/**
	 * Left empty, so the back key does nothing here. The screen closes only through its buttons,
	 * the dialog, the ringing state or the delayed close.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onStop() {
		// Both waves are cleared once the screen is no longer visible.
		circleView1.clearAnimation();
		circleView2.clearAnimation();
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
	}
	
}
