/*
 * Collects a phone number as the first signup step, checks it locally, asks the server whether it
 * is already registered and, if it is not, opens the verification code screen. processBiz reads
 * the intent extras and may prefill the field. The next button runs checkInput and then
 * checkMobile, whose response reaches handleCheckResult through CheckMobileCallback. A free
 * number's rmobile value is kept in SMSCenterNum and passed with the number to
 * SignupVerifyCodeActivity, started with request code 888. When that screen returns result code
 * 999, this one finishes, first returning the stored mobile with result 1003 if updatePhone is
 * set.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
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

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.v3.CheckMobileParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.lang.ref.WeakReference;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * 注册第一步，输入手机号页面
 * 
 */
public class SignupPhoneActivity extends FrameBaseActivity {

	// 标题
	private TextView titleText;
	// 返回菜单按钮
	private View leftButton;
	// 取消按钮
	private View cancelButton;
	// 手机号输入
	private EditText phoneInput;
	// 下一步按钮
	private RoundButton nextButton;
	// 返回文字
	private TextView backText;
	// 隐私说明
	private TextView privacyText;
	/**
	 * Created on the first showTip call and reused after that; each call overwrites its content
	 * and button type before showing it.
	 */
	private DialogConfirmBean dialogBean;
	private AlertDialog alertDialog;
	/**
	 * Assigned in processBiz; onTouchEvent and onDestroy use it, so they depend on processBiz
	 * having run.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Used only to post the delayed keyboard request; onDestroy removes anything still pending.
	 */
	private Handler handler;

	// 是否是第三方登录
	private boolean isSocial = false;

	public static String phoneNumber;

	/**
	 * Read from the "updatePhone" extra. It is passed on to the verify screen and decides whether
	 * onActivityResult hands the phone back to the caller.
	 */
	private boolean updatePhone = false;
	/**
	 * Stays empty until a successful check copies the server's rmobile into it; sent on as the
	 * SMSCenterNum extra.
	 */
	public String SMSCenterNum = "";

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_signup_phone);
	}

	@Override
	protected void findViewById() {
		titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
		leftButton = this.findViewById(R.id.navi_bar_leftbtn);
		backText = (TextView) this.findViewById(R.id.text_back);
		privacyText = (TextView) this
				.findViewById(R.id.text_signupphone_privacy);
		nextButton = (RoundButton) this.findViewById(R.id.roundbtn_next);
		phoneInput = (EditText) this.findViewById(R.id.edit_content);
		cancelButton = this.findViewById(R.id.btn_cancel);
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field has text; btn_cancel empties the
				// field, which runs this watcher again and hides it.
				if (TextUtils.isEmpty(s.toString())) {
					cancelButton.setVisibility(View.GONE);
				} else {
					cancelButton.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	protected void processBiz() {
		leftButton.setVisibility(View.VISIBLE);
		// Must be created before the postDelayed call below uses it.
		handler = new WeakContextHandler(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		updatePhone = getIntent().getBooleanExtra("updatePhone", false);
		// 标题
		String title = getIntent().getStringExtra("title");
		titleText
				.setText(TextUtils.isEmpty(title) ? getString(R.string.signupphone_title)
						: title);
		// 返回按钮的文字
		String backString = getIntent().getStringExtra("backString");
		backText.setText(TextUtils.isEmpty(backString) ? getString(R.string.btn_pre)
				: backString);
		// 是否是第三方登录
		if (getIntent().getBooleanExtra("is_social", false)) {
			isSocial = true;
		}
		phoneInput.setHint(R.string.signupphone_hint);
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.requestFocus();
		// The keyboard request runs 500 ms later rather than at once; if the activity is destroyed
		// first, onDestroy removes this Runnable.
		handler.postDelayed(new Runnable() {
			public void run() {
				inputMethodManager.showSoftInput(phoneInput, 0);
			}
		}, 500);
		// With enterNumber set, the field is prefilled from LoginActivity's static phoneNumber and
		// the cursor is moved to the end.
		if (getIntent().getBooleanExtra("enterNumber", false)) {
			phoneInput.setText(LoginActivity.phoneNumber);
			phoneInput.setSelection(phoneInput.getText().length());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view consumed, so a tap on empty space
		// hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on every start. Only the text2 part is styled and clickable, so with text1 of 10
		// chars and text2 of 4 the range is [10, 14).
		String text1 = getResources().getString(R.string.signupphone_check1);
		String text2 = getResources().getString(R.string.signupphone_check2);
		String total = text1 + text2;
		SpannableString spans = new SpannableString(total);
		// EXCLUSIVE_INCLUSIVE lets text inserted at the range's end take the colour; the underline
		// and click spans do not grow that way.
		spans.setSpan(new ForegroundColorSpan(Color.parseColor("#5b729a")),
				text1.length(), text1.length() + text2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spans.setSpan(new UnderlineSpan(), text1.length(), text1.length()
				+ text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spans.setSpan(new ClickableCustomSpan(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignupPhoneActivity.this,
						WebLocalH5Aty.class);
				IntentUtils.startActivity(SignupPhoneActivity.this, intent);
			}
		}, 3), text1.length(), text1.length() + text2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView would not pass touches to the clickable span.
		privacyText.setMovementMethod(LinkMovementMethod.getInstance());
		privacyText.setText(spans);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			SignupPhoneActivity.this.finish();
			break;
		case R.id.roundbtn_next:
			// 注册查询
			if (NetworkUtil.isNetworkAvailable(this)) {
				if (!checkInput(true)) {
					return;
				}
				checkMobile();
			} else {
				ToastUtils.showToast(getString(R.string.check_net_error));
			}
			break;
		case R.id.btn_cancel:
			// Clearing the text also hides the clear button through the watcher.
			phoneInput.setText("");
			phoneInput.requestFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查手机号是否正确
	 */
	private boolean checkInput(boolean isHint) {
		// Returns false for empty input or for a number NetworkUtil.isValidPhone rejects; with
		// isHint true it also shows a dialog with a message for that case.
		String phoneNum = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			if (isHint)
				showTip(getString(R.string.signupphone_input_tip), 1);
			return false;
		}
		boolean check = NetworkUtil.isValidPhone(phoneNum);
		if (!check) {
			if (isHint)
				showTip(getString(R.string.signupphone_err_phone), 1);
			return check;
		}
		return true;
	}

	/**
	 * 弹出tip
	 */
	private void showTip(String mContent, int btnType) {
		if (dialogBean == null) {
			dialogBean = new DialogConfirmBean();
		}
		dialogBean.mContent = mContent;
		dialogBean.btnType = btnType;
		showDialogConfirm(dialogBean);
	}

	/**
	 * 检查手机号码是否存在
	 */
	private void checkMobile() {
		// Sends the current field text as "mobile". The reply is dispatched by the
		// teacher_account_checkMobile resource id to CheckMobileCallback.
		RequestParams params = new RequestParams();
		params.put("mobile", phoneInput.getText().toString());
		HttpManager.getInstance().requestServer3Https(R.string.teacher_account_checkMobile, params,
				httpCallback);

	}

	@Override
	public void refresh(Object... objParams) {
	}

	/**
	 * Routes replies by the string resource id used as the request key; ids it does not handle are
	 * ignored, and only onSuccess is overridden.
	 */
	private class CheckMobileCallback extends HttpCallback {
		@Override
		public void onSuccess(int method, String response) {
			switch (method) {
			case R.string.teacher_account_checkMobile:
				handleCheckResult(response);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child that returns 999 closes this screen.
		// SignupVerifyCodeActivity returns 999 after updating the mobile.
		if (resultCode == 999) {
			if (updatePhone) {
				Intent intent = new Intent(this, UserSettingAct.class);
				// Reads the "mobile" pref, which handleUpdateUserResult writes before it returns
				// 999.
				intent.putExtra("phone",
						SharedPrefs.getString("mobile", ""));
				setResult(1003, intent);
			}
			this.finish();

		}
	}

	/**
	 * isRegister is always true from here; the other flags and SMSCenterNum carry the state this
	 * screen received or fetched.
	 */
	private void openVerifyCode() {
		Intent i = new Intent();
		i.setClass(this, SignupVerifyCodeActivity.class);
		i.putExtra("phone", phoneInput.getText().toString());
		i.putExtra("updatePhone", updatePhone);
		i.putExtra("SMSCenterNum", SMSCenterNum);
		i.putExtra("isRegister", true);
		i.putExtra("is_social", isSocial);
		startActivityForResult(i, 888);
	}

	/**
	 * 处理手机号检查结果
	 */
	private void handleCheckResult(String response) {
		// A null parse or a nonzero errcode is silently ignored. used == 1 shows a toast; any
		// other value stores rmobile and moves on.
		CheckMobileParseBean checkParseBean = GsonUtil.fromJson(response,
				CheckMobileParseBean.class);
		if (checkParseBean != null && checkParseBean.errcode == 0) {
			if (checkParseBean.used == 1) {// 此手机号已使用
				ToastUtils.showToast(getString(R.string.signupphone_signed));
			} else {
				this.SMSCenterNum = checkParseBean.rmobile;
				openVerifyCode();
			}
		}
	}

	/**
	 * As a field initializer it exists before any lifecycle method runs, so checkMobile can always
	 * pass it.
	 */
	private HttpCallback httpCallback = new CheckMobileCallback();

	/**
	 * Holds the activity only weakly so that queued messages do not keep it alive. handleMessage
	 * returns early once the activity is collected, and its switch has no cases, so messages are
	 * dropped; posted Runnables do not pass through it.
	 */
	private static class WeakContextHandler extends Handler {

		private WeakReference<Context> contextRef;

		public WeakContextHandler(Context context) {
			this.contextRef = new WeakReference<Context>(context);

		}

		@Override
		public void handleMessage(Message msg) {
			final Context context = contextRef.get();
			if (context == null) {
				return;
			}
			switch (msg.what) {
			default:
				break;
			}
		}
	}
}
