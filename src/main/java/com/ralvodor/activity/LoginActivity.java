/*
 * Runs a phone-and-password login screen. findViewById builds the two input fields, setListener
 * wires the clicks and clear-button watchers, and onResume calls initInputState to refill and
 * focus the fields from saved preferences and intent extras. Tapping login validates the input and
 * sends a sign-in request through the shared loginCallback, which dispatches on msgId. A zero
 * errcode goes to handleLoginResult, which saves the login state and logs into IM, either with the
 * returned credentials or after a follow-up afterLogin request. Navigation happens only later,
 * when a ManagerEventBean event arrives, and it reads cpwdFlag, which the sign-in result must
 * already have stored.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.ExitEvent;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.event.LoginSuccessEvent;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.helper.DefaultClassList;
import com.ralvodor.helper.ImHelper;
import com.ralvodor.helper.KefuHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestListener;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.AfterLoginParseBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.manager_app.ManagerAppHelper;
import com.manager_app.bean.ManagerEventBean;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends FrameBaseActivity {

	/**
	 * Read from the "is_social" extra in processBiz; when true, the post-login home intent opens
	 * "UserHome" instead of "ClassHome".
	 */
	private boolean isSocialLogin = false;

	private static final int STATE_100 = 100;
	private static final int STATE_101 = 101;
	private View usernameContainer;
	private View passwordContainer;
	private View usernameClearButton;
	private View passwordClearButton;
	private View joinButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	/**
	 * These tags go on the two clear buttons and into ClearButtonWatcher, so one onClick case and
	 * one watcher class serve both fields.
	 */
	private final static int USERNAME_TAG = 102, PASSWORD_TAG = 103;
	/**
	 * One callback serves both the sign-in and the afterLogin requests; LoginCallback tells them
	 * apart by msgId.
	 */
	private RequestListener loginCallback = new LoginCallback();
	/**
	 * Set from the username field on every login tap that has network, before validation runs, so
	 * it holds the last attempted number even when validation rejects it.
	 */
	public static String loginMobile;
	private InputMethodManager imm;
	private int loginFailCount;
	/**
	 * Copied from the sign-in result and read later in onEvent(ManagerEventBean), where "1" also
	 * opens the password-change screen.
	 */
	private String cpwdFlag;
	private AlertDialog dialog;
	/**
	 * Created on first use and then reused; each error overwrites its message and code.
	 */
	private ConfirmDialog dialogData;

	@Override
	public void loadLayout() {
		setContentView(R.layout.hellopage_item);
	}


	@Override
	public void findViewById() {
		mSwipeBackLayout.setEnableGesture(false);
		setStatusBarRescoure(R.color.background);

		usernameContainer = mFindViewById(R.id.edit_username);// 找到登录名这个控件
		joinButton = mFindViewById(R.id.tv_join_beiliao);
		usernameEdit = (EditText) usernameContainer.findViewById(R.id.edit_content);
		usernameEdit.setHint(Html.fromHtml("<small>" + getString(R.string
				.login_phone_hint) + "</small>"));
		usernameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		usernameEdit.setTextSize(20f);
		usernameEdit.requestFocus();
		// Prefills the last saved mobile and puts the cursor at its end; the empty default means
		// nothing was saved.
		String mobileLatest = SharedPrefs.getString("mobile","");
		if(!mobileLatest.equals("")){
			usernameEdit.setText(mobileLatest);
			usernameEdit.setSelection(mobileLatest.length());
		}
		usernameClearButton = usernameContainer.findViewById(R.id.btn_cancel);

		passwordContainer = findViewById(R.id.edit_password);
		passwordEdit = (EditText) passwordContainer.findViewById(R.id.edit_content);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setHint(Html.fromHtml("<small>" + getString(R.string
				.login_password_hint) + "</small>"));
		passwordEdit.setTextSize(20f);
		// LengthFilter caps the password at 16 characters, and it applies to pasted text as well
		// as typed text.
		InputFilter[] passwordFilter = {new InputFilter.LengthFilter(16)};
		passwordEdit.setFilters(passwordFilter);
		passwordClearButton = passwordContainer.findViewById(R.id.btn_cancel);
	}

	@Override
	public void setListener() {
		TextView forgetPasswordButton = (TextView) findViewById(R.id.forgetpassword);
		RoundButton loginButton = (RoundButton) findViewById(R.id.btn_login);

		forgetPasswordButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		usernameClearButton.setOnClickListener(this);
		usernameClearButton.setTag(USERNAME_TAG);
		passwordClearButton.setOnClickListener(this);
		passwordClearButton.setTag(PASSWORD_TAG);
		usernameEdit.addTextChangedListener(new ClearButtonWatcher(USERNAME_TAG));
		passwordEdit.addTextChangedListener(new ClearButtonWatcher(PASSWORD_TAG));
		findViewById(R.id.online_kefu).setOnClickListener(this);
	}

	@Override
	public void processBiz() {
		// Only the intent present at this point is read; a later onNewIntent does not re-run this.
		isSocialLogin = getIntent().getBooleanExtra("is_social", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forgetpassword:
				Intent intent = new Intent(this, ForgetPasswordActivity.class);
				intent.putExtra("mobile", usernameEdit.getText().toString());
				IntentUtils.startActivity(this,intent);
				break;
			case R.id.btn_login:
				if (NetworkUtil.isNetworkAvailable(this)) {
                    loginMobile = usernameEdit.getText().toString();
                    doLogin();
                } else {
                    ToastUtils.showMessage(this, R.string.check_net_error);
                }
				break;
			case R.id.tv_join_beiliao:
			    TitleBarUtils.openUrl(this, AppUtils2.getString(this,"helpcenter_uri"));
				break;
			case R.id.btn_cancel:
				// Both clear buttons share the btn_cancel id from the same container layout, so
				// the Integer tag set in setListener decides which field to clear.
				if ((Integer) v.getTag() == USERNAME_TAG) {
					usernameEdit.setText("");
					usernameEdit.requestFocus();
				} else {
					passwordEdit.setText("");
					passwordEdit.requestFocus();
				}
				break;
			case R.id.online_kefu:
				KefuHelper.getInstance().startChat(this, true);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every ACTION_DOWN the soft keyboard is hidden if a focused view has a window token;
		// the event still reaches super, so taps on buttons and fields work as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				if (imm == null) {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 刷新界面UI
	 *
	 * @param param
	 */
	@Override
	public void refresh(Object... param) {
	}

	@Override
	public void onBackPressed() {
		// Posts ExitEvent before finishing so subscribers elsewhere can react to leaving from the
		// login screen.
		EventBus.post(new ExitEvent());
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the field contents and focus are recomputed from the current
		// intent and preferences each time the screen returns.
		initInputState();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets the next initInputState see the new "logout" and "enterNumber"
		// extras.
		setIntent(intent);
	}

	/**
	 * 处理请求登录的结果数据。
	 *
	 * @param bean 解析后的数据实体。
	 * @pre 空实体不需要处理。
	 * @post 在登录成功后，存储用户信息。
	 */
	private void handleLoginResult(LoginParseBean bean) {
		// Stored on DefaultClassList even when the bean is null.
		DefaultClassList.loginBean = bean;
		if (bean != null) {
			hideKeyboard();
			/* 保存登录状态。 */
			persistLoginState(bean);

			/* 同步IM账号 */
			if (TextUtils.isEmpty(bean.imid) || TextUtils.isEmpty(bean.impwd)) {
				requestAfterLogin();
			}else{
                ImHelper.login(getApplicationContext(), bean.imid, bean.impwd);
                SharedPrefs.put("CHAT_HUANLIAO_USERNAME", bean.imid);
                SharedPrefs.put("CHAT_HUANLIAO_PASSWORD", bean.impwd);
            }
			/* 整理用户信息 */
			saveUserInfo(bean);
			// Must be set before the ManagerEventBean event is handled, because that handler
			// branches on it.
			cpwdFlag = bean.cpwd;
		}
	}

	/**
	 * 将用户的名字、邮箱和手机号放入一个 JSON 对象。
	 *
	 * @param bean 用户登录后返回的数据实体。
	 */
	private void saveUserInfo(LoginParseBean bean) {
		// Puts name, email and mobile into a local JSON object; a JSONException is only printed.
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", bean.name);
			obj.put("email", bean.email);
			obj.put("mobile", bean.mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录成功后，保存登录状态以及用户昵称和头像。
	 */
	private void persistLoginState(final LoginParseBean bean) {
		// Sets the login state to false, then saves the user, sets "hasLogin" and the temporary
		// nick and photo, and finally calls afterLogin.
		LoginHelper.setLoginState(getApplicationContext(), false);

		TitleBarUtils.saveUser(bean);
		SharedPrefs.put("hasLogin",true);
		SharedPrefs.put("user_nick_temp",bean.name);
		SharedPrefs.put("user_photo_temp",bean.photo);

		TitleBarUtils.afterLogin(LoginActivity.this);
	}

	private void requestAfterLogin() {
		// Sends no parameters; the response arrives in LoginCallback under
		// R.string.teacher_member_afterLogin.
		RequestManager.getInstance().request(R.string.teacher_member_afterLogin, null, loginCallback);
	}

	/**
	 * 进行登录请求。
	 *
	 * @pre 在登录请求之前需要先通过 {@link #validateInput()} 验证输入。
	 * @post 登录完之后，根据登录结果情况，进行操作。
	 */
	private void doLogin() {
		// The progress dialog appears only after validation passes; a non-zero errcode, onFailure,
		// or the ManagerEventBean handler dismisses it.
		if (validateInput()) {
			ProgressDialogUtil.show(this, "正在登录，请稍候...");
			RequestParams params = new RequestParams();
            // Not cacheable, so each attempt reaches the server instead of replaying an earlier
            // response.
            params.setCacheable(false);
			params.put("mobile", usernameEdit.getText().toString());
			params.put("password", passwordEdit.getText().toString());
			// Sends an empty deviceid if none has been stored.
			params.put("deviceid", SharedPrefs.getString("deviceid", ""));
			RequestManager.getInstance().request(R.string.teacher_account_signin, params, loginCallback);
		}
	}

	/**
	 * @return 是否通过输入校验。
	 */
	private boolean validateInput() {
		// Checks run in order: empty username, then not a mobile number, then empty password; the
		// first one that fails shows a toast, focuses its field and leaves the result false.
		boolean isValid = false;

		String emailString = usernameEdit.getText().toString();
		if (TextUtils.isEmpty(emailString)) {
			ToastUtils.showToast(this, R.string.login_name_empty);
			usernameEdit.requestFocus();
		} else if (!NetworkUtil.isMobileNumber(emailString)) {
			ToastUtils.showToast(this, R.string.illegal_phone_number);
			usernameEdit.requestFocus();
		} else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			ToastUtils.showToast(this, R.string.login_password_empty);
			passwordEdit.requestFocus();
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * 恢复界面
	 */
	private void initInputState() {
		// A "logout" extra triggers NetworkUtil.handleLogout on every resume while that intent
		// stays current.
		if(getIntent().getBooleanExtra("logout",false)){
			NetworkUtil.handleLogout(this);
		}
		String mobile = SharedPrefs.getString("mobile","");
		// With no saved mobile or state STATE_100, the "enterNumber" extra fills
		// SignupPhoneActivity.lastPhone and focuses the password, otherwise the username gets
		// focus; a saved mobile is filled in and the password gets focus.
		if(TextUtils.isEmpty(mobile) || LoginHelper.getLoginState() == LoginHelper.STATE_100){// 没有保存过手机号，或者登录状态为 STATE_100
			if (getIntent().getBooleanExtra("enterNumber",false)) {
				usernameEdit.setText(SignupPhoneActivity.lastPhone);
				usernameEdit.clearFocus();
				passwordEdit.setText("");
				passwordEdit.requestFocus();
				showKeyboard(passwordEdit);
			} else {
				passwordEdit.clearFocus();
				showKeyboard(usernameEdit);
			}
		} else {
			usernameEdit.setText(mobile);
			usernameEdit.clearFocus();
			passwordEdit.requestFocus();
			showKeyboard(passwordEdit);
		}
		// Trims before checking, so a username of only spaces hides the clear button here even
		// though the watcher counts raw length.
		usernameClearButton
				.setVisibility(TextUtils.isEmpty(usernameEdit.getText()
						.toString().trim()) ? View.GONE : View.VISIBLE);
		return;
	}

	private void showKeyboard(TextView tv) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(tv, 0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
	}

	/**
	 * 密码错误时记录失败次数，提示用户，并清空密码输入框。
	 */
	private void handleLoginFailure() {
		// Counts each wrong-password result for this activity instance, then warns and clears and
		// refocuses the password field.
		loginFailCount++;
		if(loginFailCount >= 3){

		}
		ToastUtils.showWarning(this, "密码错误，请重新输入");

		usernameEdit.clearFocus();
		clearAndFocus(passwordEdit);
	}

	/**
	 * 清除文本输入框中的内容，并获得焦点。
	 *
	 * @param editText
	 *            文本输入框。
	 * @post 清空输入框，获得焦点，以及焦点处于文本输入框中时候，输入法处于显示状态。
	 */
	private void clearAndFocus(EditText editText) {
		// A null field is skipped, so no text is set and no keyboard is shown.
		if (editText != null) {
			editText.setText("");
			editText.requestFocus();
			showKeyboard(editText);
		}
	}

	private void showErrorDialog(String errMsg, int errCode) {
		if (dialogData == null) {
			dialogData = new ConfirmDialog();
		}
		dialogData.message = errMsg;
		dialogData.code = errCode;
		showDialogConfirm(dialogData);
	}

	/**
	 * 收到该事件时关闭界面。
	 *
	 * @param event
	 */
	public void onEvent(FinishEvent event) {
		// The isFinishing check keeps finish from being called twice if the activity is already
		// closing.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * 管理员登录成功事件接收。
	 *
	 * @param bean
	 */
	public void onEvent(ManagerEventBean bean) {
		// Dismisses the progress dialog and shows a success toast even for a null bean; navigation
		// and LoginSuccessEvent happen only for a non-null bean whose actionType is not 1.
		ProgressDialogUtil.dismiss();
		ToastUtils.showToast(this, R.string.login_success);

		if(bean!=null&&bean.actionType != 1){
			// With cpwdFlag "1", the class guide starts first and the password-change screen
			// second, so the password screen ends up on top; it also turns off the class-home
			// guide flag.
			if(TextUtils.equals("1", cpwdFlag)){
				Intent i2 = new Intent(this, ClassGuideFragmentAty.class);
				i2.putExtra("refresh",true);
				SharedPrefs.put("CAN_SHOW_CLASS_HOME_GUIDE", false);
				Intent i =new Intent(this,SettingChangePasswordActivity.class);
				i.putExtra("isLoginEnter",true);
				i.putExtra("mobile",usernameEdit.getText().toString().trim());
				startActivity(i2);

				startActivity(i);

			}else{
				Intent intent = new Intent(this, ClassGuideFragmentAty.class);

				intent.putExtra("refresh", true);
				intent.putExtra("Class", "ClassHome");

				if(isSocialLogin){
					intent.putExtra("Class", "UserHome");
				}

				intent.putExtra("isLoginEnter",true);
				IntentUtils.startActivity(this, intent);
			}

			EventBus.post(new LoginSuccessEvent());
		}
	}

	/**
	 * Updates clear-button visibility in beforeTextChanged from the length the text will have,
	 * s.length()-count+after; for example, deleting all of "12" gives 2-2+0=0, which hides the
	 * button, and typing one character into an empty field gives 0-0+1=1, which shows it.
	 */
	private final class ClearButtonWatcher implements TextWatcher {
		private int targetId;

		public ClearButtonWatcher(int targetId) {
			this.targetId = targetId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

			switch (targetId) {
				case USERNAME_TAG:
					usernameClearButton.setVisibility(s.length() - count + after == 0 ? View.GONE
							: View.VISIBLE);
					break;
				case PASSWORD_TAG:
					passwordClearButton.setVisibility(s.length() - count + after == 0 ? View.GONE
							: View.VISIBLE);
					break;

				default:
					break;
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * 注册登陆请求回调。
	 */
	private class LoginCallback extends HttpCallback {

		@Override
		public void onSuccess(int msgId, String json) {
			switch (msgId) {
				case R.string.teacher_account_signin:
					LoginParseBean loginResult = JsonUtils.fromJson(json, LoginParseBean.class);
					// A response that fails to parse becomes errCode -1 and reaches
					// HttpErrorHandler with a null message.
					int errCode = loginResult == null ? -1 : loginResult.errcode;
					// Only non-zero codes dismiss the progress dialog here; on success it stays up
					// until the ManagerEventBean handler.
					if (errCode != 0) {
						ProgressDialogUtil.dismiss();
					}
					switch (errCode) {
						case 0:
							// Stores checkinCount before handleLoginResult runs, and marks
							// ManagerAppHelper as logged in only after it returns.
							SharedPrefs.put("CERTIFIED_TEACHER", loginResult.checkinCount);
							handleLoginResult(loginResult);
							ManagerAppHelper.getInstance().setLoggedIn(true);
							break;
						case 1:
						case 3023:
						case 4017:
						case 4018:
						case 4019:
							// These codes show the server's errmsg in the confirm dialog, always
							// with code 1.
							showErrorDialog(loginResult.errmsg, 1);
							break;
						case 2004:
						case 2006:
							// These two codes count as a wrong password: they raise the failure
							// count and clear the password field.
							handleLoginFailure();
							break;
						case 3022:
						case 3024:
							// These codes show the login_no_user string instead of the server
							// message.
							ToastUtils.showMessage(LoginActivity.this,LoginActivity.this.getString(R.string.login_no_user));
							break;
						default:
							HttpErrorHandler.handle(getApplicationContext(), errCode,
									loginResult == null ? null : loginResult.errmsg);
							break;
					}
					break;
				case R.string.teacher_member_afterLogin:
					// IM login and credential storage happen only for errcode 0; any other
					// response to afterLogin is ignored.
					AfterLoginParseBean loginData = JsonUtils.fromJson(json, AfterLoginParseBean.class);
					if (loginData != null
							&& loginData.errcode == 0) {
						ImHelper.login(getApplicationContext(), loginData.imid, loginData.impwd);
						SharedPrefs.put("CHAT_HUANLIAO_USERNAME", loginData.imid);
						SharedPrefs.put("CHAT_HUANLIAO_PASSWORD", loginData.impwd);
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onFailure(int msgId, Throwable error) {
			// Dismisses on every failure, but only sign-in failures show a toast.
			ProgressDialogUtil.dismiss();
			switch (msgId) {
				case R.string.teacher_account_signin:
					// An SSL handshake error gets its own message, the four connectivity
					// exceptions share network_unavailable, and any other error gets the generic
					// connection message.
					if (error instanceof SSLHandshakeException) {
						ToastUtils.showToast(LoginActivity.this, R.string.login_ssl_unavailable);
					} else if (error instanceof UnknownHostException
							|| error instanceof ConnectTimeoutException
							|| error instanceof SocketTimeoutException
							|| error instanceof ConnectException) {
						ToastUtils.showToast(LoginActivity.this, R.string.network_unavailable);
					} else {
						ToastUtils.showToast(LoginActivity.this, R.string.connect_failuer_toast);
					}
					break;

				default:
					break;
			}
		}
	}
}
