/*
 * Collects a phone number for sign-up or for changing the account phone, checks it locally and
 * with the server, then hands it to SignupVerifyCodeActivity. Intent extras read in processBiz set
 * the title, the back text, and the social and phone-change flags. Tapping next runs a network
 * check, validatePhone and requestCheckMobile; the response goes through CheckMobileCallback to
 * dispatchCheckMobile, which opens the verify screen only for an unused number. setListener and
 * processBiz use the views assigned in findViewById, so they must run after it. Most methods first
 * hand their call to the static $blinject field when it is set and skip their own body.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.v3.CheckMobileParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.ConfirmDialog;

import java.lang.ref.WeakReference;

public class SignupPhoneActivity extends FrameBaseActivity {
	/**
	 * When non-null, each checking method passes it a signature string, the instance and its
	 * arguments, and returns straight away (or returns its result) instead of running its own
	 * body.
	 */
	public static volatile BLRalvoDorInject $blinject;
	private Handler handler;
	private View backButton,cancelButton;
	private TextView backText,titleText,privacyText;
	private RoundButton nextButton;
	private EditText phoneEdit;
	private InputMethodManager inputMethodManager;
	private boolean isSocialLogin = false;
	private boolean isUpdatePhone = false;
	private ConfirmDialog.Config confirmDialog;
	private AlertDialog dialog;
	/**
	 * Filled from the server's rmobile field in dispatchCheckMobile and passed on as the
	 * SMSCenterNum extra; it stays empty until a check succeeds.
	 */
	public String smsCenterNum = "";
	/**
	 * Static and set in loadLayout; onDestroy clears it only while it still points at this
	 * instance, so a newer instance's reference survives an older one's destruction.
	 */
	public static Context activityContext ;
	
	public static String lastPhone ;
	
	@Override
	public void loadLayout() {
		if(null!=$blinject){
			$blinject.ralvodor$inject("loadLayout.()V", this);
			return;
		}
		setContentView(R.layout.activity_signup_phone);
		activityContext = this;
	}

	@Override
	public void findViewById() {
		if(null!=$blinject){
			$blinject.ralvodor$inject("findViewById.()V", this);
			return;
		}
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		backButton = findViewById(R.id.navi_bar_leftbtn);
		backText = (TextView) findViewById(R.id.text_back);
		privacyText = (TextView) findViewById(R.id.text_signupphone_privacy);
		nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
		phoneEdit = (EditText) findViewById(R.id.edit_content);
		cancelButton = findViewById(R.id.btn_cancel);
	}

	@Override
	public void setListener() {
		if(null!=$blinject){
			$blinject.ralvodor$inject("setListener.()V", this);
			return;
		}
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s1, int start, int before, int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Shows the clear button only while the field has text, so emptying the field by any
			// means also hides the button.
			public void afterTextChanged(Editable s) {
			      if (phoneEdit.getText().length() > 0) {
			    	  cancelButton.setVisibility(View.VISIBLE);
			      } else {
			    	  cancelButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void processBiz() {
		if(null!=$blinject){
			$blinject.ralvodor$inject("processBiz.()V", this);
			return;
		}
		backButton.setVisibility(View.VISIBLE);
		// The handler holds the activity only weakly, and onDestroy removes its pending callbacks,
		// including the delayed keyboard call posted below.
		handler = new WeakContextHandler(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		isUpdatePhone = getIntent().getBooleanExtra("updatePhone", false);
		
		String title = getIntent().getStringExtra("title");
		String backString = getIntent().getStringExtra("backString");
		// A missing or empty extra falls back to the default string resource; the back text works
		// the same way.
		titleText.setText(TextUtils.isEmpty(title)?getString(R.string.signupphone_title):title);
		backText.setText(TextUtils.isEmpty(backString)?getString(R.string.btn_pre):backString);

		if(getIntent().getBooleanExtra("is_social", false)){
			isSocialLogin = true;
		}
		phoneEdit.setHint(R.string.signupphone_hint);
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEdit.requestFocus();
		
		// Shows the keyboard 500 ms after focusing rather than at once; the runnable is dropped if
		// onDestroy runs first.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				inputMethodManager.showSoftInput(phoneEdit, 0);
			}
		}, 500);
		
		// With enterNumber set, pre-fills the number from LoginActivity.loginMobile and moves the
		// cursor to its end.
		if(getIntent().getBooleanExtra("enterNumber", false)){
			phoneEdit.setText(LoginActivity.loginMobile);
			phoneEdit.setSelection(phoneEdit.getText().length());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(null!=$blinject){
			return (Boolean) $blinject.ralvodor$inject("onTouchEvent.(Landroid/view/MotionEvent;)Z", this, event);
		}
		// Activity.onTouchEvent only sees touches no view consumed, so a tap on empty space hides
		// the keyboard of the focused view, if it has a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onDestroy() {
		if(null!=$blinject){
			$blinject.ralvodor$inject("onDestroy.()V", this);
			return;
		}
		super.onDestroy();
		if (activityContext == this)
			activityContext = null;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		// Hides the keyboard only if a focused view with a window token is still present.
		if (this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onStart() {
		if(null!=$blinject){
			$blinject.ralvodor$inject("onStart.()V", this);
			return;
		}
		super.onStart();
		String privacy1 = getResources().getString(R.string.signupphone_check1);
		String privacy2 = getResources().getString(R.string.signupphone_check2);
		int color = Color.parseColor("#5b729a");
		// Rebuilt on every onStart. Every span covers only the privacy2 part, from
		// privacy1.length() to the total length; for lengths 10 and 6 that is 10 to 16.
		SpannableString mSpannableString = new SpannableString(privacy1 + privacy2);
		ForegroundColorSpan mForegroundcolorSpan = new ForegroundColorSpan(color);
		// EXCLUSIVE_INCLUSIVE lets the colour extend over text inserted at the range's end, unlike
		// the other two spans.
		mSpannableString.setSpan(mForegroundcolorSpan, privacy1.length(), privacy1.length() + privacy2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mSpannableString.setSpan(new UnderlineSpan(), privacy1.length(), privacy1.length() + privacy2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A tap shows the agreement text in a style-1 confirm dialog; the 3 goes to LinkSpan as
		// given.
		mSpannableString.setSpan(new LinkSpan(new LinkSpan.LinkOnClickListener() {
			public void onClick() {
				showTip(getString(R.string.agreement_content), 1);
			}
		}, 3), privacy1.length(), privacy1.length() + privacy2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Without LinkLinkMovementMethod the clickable span would not react to taps.
		privacyText.setMovementMethod(LinkMovementMethod.getInstance());
		privacyText.setText(mSpannableString);
	}

	@Override
	public void refresh(Object... param) {
		if(null!=$blinject){
			$blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
			return;
		}

	}

	@Override
	public void onClick(View view) {
		if(null!=$blinject){
			$blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, view);
			return;
		}
		switch (view.getId()) {
		// Leaving by back sets no result for the caller.
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.roundbtn_next:
			
			// Connectivity is checked first, so no validation dialog appears while offline.
			if( !NetworkUtil.isNetworkAvailable(this) )
			{
				ToastUtils.showToast(this, getString(R.string.check_net_error));
				return;
			}
			
			// Only a non-empty number that NetworkUtil.isMobileNumber accepts is sent; otherwise
			// validatePhone has already shown a tip.
			if (validatePhone(true)) {
				requestCheckMobile();
			}
			
			break;
		case R.id.btn_cancel:
			// Clearing the text fires afterTextChanged, which hides this button again.
			phoneEdit.setText("");
			phoneEdit.requestFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false for empty or malformed input; showTip only decides whether a dialog explains
	 * why, so passing false validates quietly.
	 */
	private boolean validatePhone(boolean showTip) {
		if(null!=$blinject){
			return (Boolean) $blinject.ralvodor$inject("a.(Z)Z", this, showTip);
		}
		String phoneStr = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phoneStr)) {
			if (showTip) showTip(getString(R.string.signupphone_input_tip), 1);
			return false;
		} else if (!NetworkUtil.isMobileNumber(phoneStr)) {
			if (showTip) showTip(getString(R.string.signupphone_err_phone), 1);
			return false;
		}
		return true;
	}

	/**
	 * Despite its name, resId holds the message text itself. One Config is created lazily and
	 * reused, with content and type overwritten on each call.
	 */
	private void showTip(String resId, int style) {
		if(null!=$blinject){
			$blinject.ralvodor$inject("a.(Ljava/lang/String;I)V", this, resId, style);
			return;
		}
		if (confirmDialog == null)confirmDialog = new ConfirmDialog.Config();
		confirmDialog.content = resId;
		confirmDialog.type = style;
		showDialogConfirm(confirmDialog);
	}

	private void requestCheckMobile() {
		if(null!=$blinject){
			$blinject.ralvodor$inject("a.()V", this);
			return;
		}
		RequestParams params = new RequestParams();
		// The number is sent exactly as typed, without trimming.
		params.put("mobile", phoneEdit.getText().toString());
		// Sign-up and a phone change both check the number first.
		RequestManager.getInstance().sendRequest(R.string.teacher_account_checkMobile , params, mobileCallback);
	}
	
	/**
	 * A single callback serves the activity and routes by request id, which is the string resource
	 * id given to sendRequest.
	 */
	private HttpCallback mobileCallback = new CheckMobileCallback();
	
	private class CheckMobileCallback extends HttpCallback {
		public static volatile BLRalvoDorInject $blinject;
		@Override
		public void onResponse(int id, String result) {
			if(null!=$blinject){
				$blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, id, result);
				return;
			}
			// Responses for any other id are ignored.
			switch (id) {
			case R.string.teacher_account_checkMobile:
				dispatchCheckMobile(result);
				break;
			}
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(null!=$blinject){
			$blinject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, requestCode, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 999 is handled, whatever the request code; it ends this screen, and in
		// phone-change mode first returns the stored mobile to the caller with result 1003.
		switch(resultCode){
		case 999:
			if (isUpdatePhone) {
				Intent intent = new Intent(this, UserSettingAct.class);
				// Reads the stored mobile, defaulting to an empty string.
				intent.putExtra("phone", SharedPrefs.getString( "mobile", "" ));
				setResult(1003, intent);
			}
			finish();
			break;
		}
		
	}
	
	private void dispatchCheckMobile(String result) {
		if(null!=$blinject){
			$blinject.ralvodor$inject("a.(Ljava/lang/String;)V", this, result);
			return;
		}

		CheckMobileParseBean bean = JsonUtils.fromJson(result, CheckMobileParseBean.class);
		// Anything but a parsed bean with errcode 0 leaves the screen unchanged.
		if (bean != null && bean.errcode == 0) {
			// used equal to 1 means the number is taken, so only a toast is shown and the user
			// stays here; any other value proceeds.
			if (bean.used == 1) {
				ToastUtils.showToast(this, getString(R.string.signupphone_signed));
			}else{
				smsCenterNum = bean.rmobile;
				gotoVerifyCode();
			}
		}
	}
	
	
	/**
	 * Passes the typed number, both mode flags and the SMS centre number; isRegister is always
	 * true from this screen.
	 */
	private void gotoVerifyCode(){
		if(null!=$blinject){
			$blinject.ralvodor$inject("b.()V", this);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, SignupVerifyCodeActivity.class);
		intent.putExtra("phone", phoneEdit.getText().toString());
		intent.putExtra("updatePhone", isUpdatePhone);
		intent.putExtra("SMSCenterNum", smsCenterNum);
		intent.putExtra("isRegister", true);
		intent.putExtra("is_social", isSocialLogin);
		startActivityForResult(intent, 888);
	}
	
	/** Handler */
	private static class WeakContextHandler extends Handler {
		public static volatile BLRalvoDorInject $blinject;
		
		/**
		 * A weak reference keeps queued messages from holding the activity alive after it is
		 * destroyed.
		 */
		private WeakReference<Context> contextRef;

		public WeakContextHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if(null!=$blinject){
				$blinject.ralvodor$inject("handleMessage.(Landroid/os/Message;)V", this, msg);
				return;
			}
			// Messages only check that the context is still alive; runnables posted with
			// postDelayed run directly and never reach this method.
			if (contextRef.get() == null) {
				return;
			}
		}
	}

}
