/*
 * Runs a phone verification screen: the user asks for an SMS code for the phone number passed in
 * the intent, types it in, and submits it. The isLogin and updatePhone intent flags pick which
 * endpoints are used for both steps. Every request shares one VerifyCallback, which routes each
 * reply by the string-resource tag it was sent with. After a successful login-flow submit, the
 * session values are stored and the change-password screen opens. After a successful mobile
 * update, the token and phone are stored and the screen closes with result 999. A Timer runs
 * CountdownTask each second once the resend button is first pressed, and the callback sets the
 * shared countdown field to 0 when a code request fails.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.UpdateUserBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.v3.GetVCodeParseBean;
import com.ralvodor.parseBean.v3.ResetPwdParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.RoundButton;

import java.util.Timer;
import java.util.TimerTask;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

public class SignupVerifyCodeActivity extends FrameBaseActivity {
    private TextView titleText;
    private View leftButton;
    private TextView backText;

    private TextView phoneNumberView;
    private RoundButton nextButton;
    private TextView resendButton;
    private EditText codeInput;

    private String phone;
    private String smsCenterNum;
    /**
     * Stays -1 until the first resend click, is reset to countdownTotal on every resend click, and
     * is set to 0 when a code request fails or returns a server error.
     */
    private int countdown = -1;
    private int countdownTotal = 60;
    /**
     * Makes the timer schedule the task only once, because Timer.schedule throws
     * IllegalStateException if the same TimerTask is scheduled a second time.
     */
    private boolean firstTick = true;
    /**
     * Set on a resend click while the network is up and never cleared here, so the Next button
     * works only after at least one code request.
     */
    private boolean codeRequested;
    private int errorCode;
    private boolean updatePhone = false;
    private boolean isLogin = false;
    private boolean isRegister = false;
    private boolean isSocial = false;

    /**
     * A single instance handles the replies to all four request kinds, telling them apart by tag.
     */
    private HttpCallback callback = new VerifyCallback();

    private Timer timer = new Timer();
    /**
     * Created together with the activity but not started until the first resend click; onDestroy
     * cancels it and sets it to null.
     */
    private TimerTask timerTask = new CountdownTask(this);

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_signup_verifycode);
    }

    @Override
    public void findViewById() {
        this.titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
        this.leftButton = this.findViewById(R.id.navi_bar_leftbtn);
        this.backText = (TextView) this.findViewById(R.id.text_back);
        this.phoneNumberView = (TextView) this.findViewById(R.id.phone_number);
        this.nextButton = (RoundButton) this.findViewById(R.id.roundbtn_next);
        this.resendButton = (TextView) this.findViewById(R.id.btn_resend);
        this.codeInput = (EditText) this.findViewById(R.id.edit_verify);
    }

    @Override
    public void setListener() {
        this.leftButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.resendButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        this.titleText.setText(R.string.verifycode_title);
        this.leftButton.setVisibility(View.VISIBLE);
        this.backText.setText(R.string.btn_pre);

        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.codeInput.requestFocus();
        this.codeInput.setHint(R.string.verifycode_input_hint);
        TitleBarUtils.showKeyboard(this, codeInput);

        this.nextButton.setText(R.string.btn_next);

        if (this.getIntent().getBooleanExtra("is_social", false)) {
            this.isSocial = true;
        }

        // Used both in the tip text and as the "mobile" request parameter; it is null if the extra
        // is absent.
        this.phone = this.getIntent().getStringExtra("phone");
        this.smsCenterNum = this.getIntent().getStringExtra("SMSCenterNum");

        // If neither isLogin nor updatePhone is true, requestVerifyCode and submitVerifyCode send
        // nothing.
        this.updatePhone = this.getIntent().getBooleanExtra("updatePhone", false);
        this.isLogin = this.getIntent().getBooleanExtra("isLogin", false);
        this.isRegister = this.getIntent().getBooleanExtra("isRegister", false);
        this.setupPhoneTip();
    }

    /**
     * Joins the tip and the help text and puts a LinkSpan over only the help part, from
     * text.length() to the end; for example, a 20-char tip plus 8-char help text gives a span
     * covering [20, 28).
     */
    private void setupPhoneTip() {
        String text = this.getString(R.string.verifycode_phone_tip, phone);
        String text2 = this.getString(R.string.verifycode_help_sendsmsverify);
        LogUtil.log((Object) ("text2==" + text2));
        SpannableString ss = new SpannableString(text + text2);
        LinkSpan span = new LinkSpan(new SendSmsHelpListener(this), 3);
        ss.setSpan(span, text.length(), text.length() + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the span would not get click events.
        this.phoneNumberView.setMovementMethod(LinkMovementMethod.getInstance());
        this.phoneNumberView.setText(ss);
        this.phoneNumberView.setVisibility(View.GONE);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks after the activity is gone, and the null fields make the
        // check in the resend branch skip scheduling.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;

            case R.id.btn_resend:
                // The countdown and the resend lock are set only when the network is up; otherwise
                // only a tip is shown.
                if (NetworkUtil.isNetworkAvailable((Context) this)) {
                    if (this.firstTick) {
                        this.firstTick = false;
                        if (this.timer != null && this.timerTask != null) {
                            // The first tick runs 1000 ms after the click, then the task repeats
                            // every 1000 ms.
                            this.timer.schedule(this.timerTask, 1000, 1000);
                        }
                    }

                    this.codeRequested = true;
                    this.countdown = this.countdownTotal;
                    // codeRequested is true at this point, so this makes the resend view
                    // unclickable.
                    this.resendButton.setClickable(!this.codeRequested);

                    this.requestVerifyCode();
                } else {
                    ToastUtils.showTip(this, getString(R.string.check_net_error));
                }
                break;

            case R.id.roundbtn_next:
                if (!this.codeRequested) {
                    ToastUtils.showTip(this, getString(R.string.verifycode_get_code));
                    break;
                }

                // A code of 3 characters or fewer is rejected: "123" shows the empty-code tip,
                // while "1234" is submitted, but only in the login or update-phone mode.
                if (this.getInputCode().length() <= 3) {
                    ToastUtils.showTip(this, getString(R.string.verifycode_empty));
                    break;
                } else if (isLogin || updatePhone) {
                    this.submitVerifyCode();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 请求验证码。
     */
    private void requestVerifyCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", this.phone);
        // updatePhone is checked before isLogin here, so if both are true the member endpoint is
        // used.
        if (updatePhone) {
            RequestManager.getInstance().send(R.string.teacher_member_getvcode, params, callback);
        } else if (isLogin) {
            RequestManager.getInstance().send(R.string.teacher_account_getvcode, params, callback);
        }
    }

    /**
     * 提交验证码。
     */
    private void submitVerifyCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", this.phone);
        params.put("vcode", this.getInputCode());

        // The order is the reverse of requestVerifyCode: when both flags are true, the code comes
        // from the member endpoint but is submitted to the account password endpoint.
        if (isLogin) {
            RequestManager.getInstance().send(R.string.teacher_account_password, params, callback);
        } else if (updatePhone) {
            RequestManager.getInstance().send(R.string.teacher_member_updatemobile, params, callback);
        }
    }

    /**
     * 设置新密码。
     */
    private void openChangePassword() {
        // Hands the verified mobile and code to the change-password screen, along with whether the
        // flow began at login, using request code 888.
        Intent intent = new Intent();
        intent.setClass(this, SettingChangePasswordActivity.class);
        intent.putExtra("mobile", phone);
        intent.putExtra("vcode", getInputCode());
        intent.putExtra("isLoginEnter", isLogin);
        startActivityForResult(intent, 888);
    }

    private String getInputCode() {
        return this.codeInput.getText().toString();
    }

    private void onResetPasswordResponse(String response) {
        ResetPwdParseBean parseBean = JsonUtils.fromJson(response, ResetPwdParseBean.class);
        // A reply that cannot be parsed becomes errcode -1 with no message and goes to
        // HttpErrorHandler.
        int errcode = parseBean == null ? -1 : parseBean.errcode;
        String errmsg = parseBean == null ? null : parseBean.errmsg;

        if (errcode != 0) {
            HttpErrorHandler.showError(getApplicationContext(), errcode, errmsg);
        } else {
            if (parseBean != null) {
                // The token, openid and mobile from the server are saved before the next screen
                // opens.
                SharedPrefs.putString("accesstoken", parseBean.accesstoken);
                SharedPrefs.putString("openid", parseBean.openid);
                SharedPrefs.putString("mobile", parseBean.mobile);

                openChangePassword();
            }
        }
    }

    private void onUpdateMobileResponse(String response) {
        UpdateUserBean mParseBean = JsonUtils.fromJson(response, UpdateUserBean.class);
        // errcode 0 can only come from a parsed bean, because a null parse yields -1; so the
        // success branch always has a bean.
        int errcode = mParseBean == null ? -1 : mParseBean.errcode;
        String errmsg = mParseBean == null ? null : mParseBean.errmsg;

        if (errcode == 0) {
            SharedPrefs.putString("accesstoken", mParseBean.accesstoken);
            // Stores the phone number this screen was given, not a value from the server response.
            SharedPrefs.putString("mobile", phone);

            ToastUtils.showSuccess(SignupVerifyCodeActivity.this, R.string.update_success);

            setResult(999);
            finish();
        } else {
            ToastUtils.showError(SignupVerifyCodeActivity.this, errmsg);
        }
    }

    /**
     * The tags are the string resource IDs passed to RequestManager.send.
     */
    private class VerifyCallback extends HttpCallback {
        @Override
        public void onSuccess(int tag, String response) {
            switch (tag) {
                case R.string.teacher_account_password:
                    onResetPasswordResponse(response);
                    break;

                case R.string.teacher_member_getvcode:
                case R.string.teacher_account_getvcode:
                    // When the code request succeeds, the reply is only logged. A server error
                    // zeroes the countdown and shows errmsg. A reply that cannot be parsed is
                    // ignored.
                    GetVCodeParseBean getVCodeParseBean = JsonUtils.fromJson(response, GetVCodeParseBean.class);
                    if (getVCodeParseBean != null) {
                        if (getVCodeParseBean.errcode == 0) {
                            LogUtil.log((Object) ("getVCodeParseBean == " + getVCodeParseBean));
                        } else {
                            countdown = 0;
                            ToastUtils.showError(SignupVerifyCodeActivity.this, getVCodeParseBean.errmsg);
                        }
                    }
                    break;

                case R.string.teacher_member_updatemobile:
                    onUpdateMobileResponse(response);
                    break;
            }
        }

        @Override
        public void onFailure(int code, Throwable arg2) {
            // Code-request failures also end the countdown. Submit failures only show a message.
            switch (code) {
                case R.string.teacher_account_getvcode:
                case R.string.teacher_member_getvcode:
                    ToastUtils.showError(SignupVerifyCodeActivity.this, "请求失败！");
                    countdown = 0;
                    break;

                case R.string.teacher_account_password:
                case R.string.teacher_member_updatemobile:
                    ToastUtils.showError(SignupVerifyCodeActivity.this, "请求失败！");
                    break;
            }
        }
    }
}
