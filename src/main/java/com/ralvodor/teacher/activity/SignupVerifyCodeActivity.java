/*
 * Second step: shows the verification code screen, requests an SMS code and submits the typed
 * code, with both endpoints chosen from intent flags read in processBiz. The first resend click
 * starts a one-second Timer countdown; each resend resets the count and calls requestVerifyCode.
 * The next button checks the code and calls submitVerifyCode. VerifyCodeCallback handles results:
 * the login path saves tokens and opens SettingChangePasswordActivity, and the update path saves
 * the token and phone and then finishes with 999, which SignupPhoneActivity acts on. countdown is
 * shared by the timer task, the click handler and the callbacks.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.RegSMSVerifyActivity;
import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.UpdateUserBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.v3.GetVCodeParseBean;
import com.ralvodor.parseBean.v3.ResetPwdParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.RoundButton;

import java.util.Timer;
import java.util.TimerTask;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * 注册、登陆时的验证码重置和输入页面
 *
 *
 */
public class SignupVerifyCodeActivity extends FrameBaseActivity {

    // 标题
    private TextView titleText;
    // 返回菜单按钮
    private View leftButton;
    // 电话号码提示
    private TextView phoneNumberText;
    // 验证码输入
    private EditText codeInput;
    // 下一步按钮
    private RoundButton nextButton;
    // 重新发送文字
    private TextView resendText;
    // 返回文字
    private TextView backText;
    // 用户的手机号码
    private String phone;
    // 重新发送倒计时
    private int countdown = -1;
    // 重新发送时间间隔
    private int countdownSeconds = 60;
    // 发送验证码后text不能点击
    private boolean codeRequested;
    //sms号码
    private String smsCenterNum;
    /**
     * Stays true until the first resend click. A TimerTask can be scheduled only once (a second
     * schedule throws IllegalStateException), so this flag keeps scheduling to that first click.
     */
    private boolean firstSend = true;
    private boolean updatePhone = false;
    private boolean isLogin = false;
    /**
     * Only used to pick classType for the help link.
     */
    private boolean isRegister = false;//是否是注册时发送的验证码
    /**
     * Set when the help link is clicked: 0 for register, 1 for login, 2 for update, checked in
     * that order. With no flag set it keeps its previous value, which starts at 0.
     */
    private int classType;
    // 是否是第三方登录
    private boolean isSocial = false;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_signup_verifycode);
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
        leftButton = this.findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) this.findViewById(R.id.text_back);
        phoneNumberText = (TextView) this.findViewById(R.id.phone_number);
        nextButton = (RoundButton) this.findViewById(R.id.roundbtn_next);
        resendText = (TextView) this.findViewById(R.id.btn_resend);
        codeInput = (EditText) this.findViewById(R.id.edit_verify);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleText.setText(R.string.verifycode_title);
        leftButton.setVisibility(View.VISIBLE);
        backText.setText(R.string.btn_pre);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.requestFocus();
        codeInput.setHint(R.string.verifycode_input_hint);
        AppUtils.showKeyboardDelayed(this, codeInput);
        nextButton.setText(R.string.btn_next);
        // 是否是第三方登录
        if (getIntent().getBooleanExtra("is_social", false)) {
            isSocial = true;
        }
        // May be null if the extra is missing; the tip text and both requests use it as given.
        phone = getIntent().getStringExtra("phone");
        smsCenterNum = getIntent().getStringExtra("SMSCenterNum");
        updatePhone = getIntent().getBooleanExtra("updatePhone", false);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        // Must run after phone is read, because text1 formats it right away; the link handler
        // reads the fields only when it is clicked.
        setupPhoneTip();
    }

    /**
     * 设置手机号提示及短信验证帮助链接
     */
    private void setupPhoneTip() {
        // The phone is formatted into text1 and only text2 gets the clickable span, opening
        // RegSMSVerifyActivity with the phone, SMS number and Classtype.
        String text1 = getString(R.string.verifycode_phone_tip, phone);
        String text2 = getString(R.string.verifycode_help_sendsmsverify);
        LogUtil.log("text2==" + text2);
        SpannableString spans = new SpannableString(text1 + text2);
        spans.setSpan(new ClickableCustomSpan(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupVerifyCodeActivity.this, RegSMSVerifyActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("SMSCenterNum", smsCenterNum);
                if (isRegister) {
                    classType = 0;
                } else if (isLogin) {
                    classType = 1;
                } else if (updatePhone) {
                    classType = 2;
                }
                intent.putExtra("Classtype", classType);
                startActivityForResult(intent, 888);

            }
        }, 3), text1.length(), text1.length() + text2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneNumberText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneNumberText.setText(spans);
        // Hidden at first; a timer tick with countdown above zero makes it visible, so it appears
        // only after a code was requested.
        phoneNumberText.setVisibility(View.GONE);
    }

    /**
     * Created with the activity, but the task is scheduled only on the first resend click, with a
     * 1000 ms delay and a 1000 ms period.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The decrement runs on the UI thread, like the click handler that resets
                    // countdown.
                    countdown--;
                    if (firstSend)
                        return;
                    // Example with countdownSeconds 60: a click sets 60, the tick one second later
                    // shows 59秒, and after 60 ticks countdown reaches 0 and the label becomes
                    // clickable again. It keeps falling below zero after that and stays in this
                    // branch. A callback that sets countdown to 0 makes the next tick (-1)
                    // re-enable the link.
                    if (countdown <= 0) {
                        resendText.setText(R.string.verifycode_resend);
                        resendText.setEnabled(true);
                        resendText.setTextColor(getResources().getColor(R.color.text_special_link));
                        resendText.setClickable(true);
                    } else {
                        resendText.setText(countdown + "秒");
                        resendText.setEnabled(false);
                        resendText.setTextColor(getResources().getColor(R.color.c6));
                        phoneNumberText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops further runOnUiThread posts that would touch the
        // views. Nulling the fields makes a later resend click skip scheduling.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_resend://重新发送验证码
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // Later clicks only reset countdown to 60; the timer already running shows the
                    // count from there.
                    if (firstSend) {
                        firstSend = false;
                        if (timer != null && timerTask != null)
                            timer.schedule(timerTask, 1000, 1000);
                    }
                    codeRequested = true;
                    countdown = countdownSeconds;
                    // codeRequested was just set, so the link is always made unclickable here; the
                    // timer restores it once countdown reaches zero or below.
                    resendText.setClickable(codeRequested ? false : true);
                    requestVerifyCode();
                } else
                    ToastUtils.showToast(getString(R.string.check_net_error));
                break;
            case R.id.roundbtn_next://下一步
                // A resend click in this instance is required first. The code must then have more
                // than 3 characters: "123" is rejected and "1234" goes on.
                if (!codeRequested) {
                    ToastUtils.showToast(getString(R.string.verifycode_get_code));
                    return;
                }
                if (getVerifyCode().length() <= 3) {
                    ToastUtils.showToast(getString(R.string.verifycode_empty));
                    return;
                }
                // Only the login and update paths submit; with neither flag set, next does nothing
                // more after the checks.
                if (isLogin || updatePhone) {
                    // 检查验证码
                    submitVerifyCode();
                }
                break;
            case R.id.navi_bar_leftbtn:
                SignupVerifyCodeActivity.this.finish();
                break;
            default:
                break;
        }
    }

    private HttpCallback httpCallback = new VerifyCodeCallback();

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        // updatePhone is checked before isLogin. With neither set, no request is sent, but the
        // countdown still runs.
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        if (updatePhone) {
            HttpManager.getInstance().requestServer3Https(R.string.teacher_member_getvcode, params, httpCallback);
        } else if (isLogin) {
            HttpManager.getInstance().requestServer3Https(R.string.teacher_account_getvcode, params, httpCallback);
        }
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode() {
        // Here isLogin is checked before updatePhone, so with both set the code comes from the
        // member endpoint and is submitted to the account password endpoint.
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("vcode", getVerifyCode());
        if (isLogin) {
            HttpManager.getInstance().requestServer3Https(R.string.teacher_account_password, params, httpCallback);
        } else if (updatePhone) {
            HttpManager.getInstance().requestServer3Https(R.string.teacher_member_updatemobile, params, httpCallback);
        }
    }

    /**
     * 跳转至修改密码页面
     */
    private void openChangePassword() {
        // The vcode is read from the input at this moment and passed on with the mobile and the
        // isLoginEnter flag.
        Intent i = new Intent();
        i.setClass(this, SettingChangePasswordActivity.class);
        i.putExtra("mobile", phone);
        i.putExtra("vcode", getVerifyCode());
        i.putExtra("isLoginEnter", isLogin);
        startActivityForResult(i, 888);
    }

    /**
     * 获取输入的验证码
     */
    private String getVerifyCode() {
        return codeInput.getText().toString();
    }

    @Override
    public void refresh(Object... objParams) {
    }

    private class VerifyCodeCallback extends HttpCallback {
        @Override
        public void onSuccess(int method, String response) {
            switch (method) {
                case R.string.teacher_account_getvcode:
                case R.string.teacher_member_getvcode://获取验证码回调
                    // A null parse returns without changing countdown, so resend stays locked
                    // until the countdown runs out. A nonzero errcode sets countdown to 0 so the
                    // next tick unlocks resend, and shows the server message.
                    GetVCodeParseBean getVCodeParseBean = GsonUtil.fromJson(response, GetVCodeParseBean.class);
                    if (getVCodeParseBean == null) return;
                    if (getVCodeParseBean.errcode == 0) {
                        LogUtil.log("getVCodeParseBean == " + getVCodeParseBean);
                    } else {
                        countdown = 0;
                        ToastUtils.showMessage(getVCodeParseBean.errmsg);
                    }
                    break;
                case R.string.teacher_account_password:
                    handleResetPwdResult(response);
                    break;
                case R.string.teacher_member_updatemobile:
                    handleUpdateUserResult(response);
                    break;
            }
        }

        @Override
        public void onFailure(int method, Throwable error) {
            // Failed code requests also end the countdown; failed submit requests only show a
            // message.
            if (method == R.string.teacher_account_getvcode || method == R.string.teacher_member_getvcode) {//如果获取验证码失败
                ToastUtils.showMessage("请求失败！");
                countdown = 0;
            } else if (method == R.string.teacher_account_password || method == R.string.teacher_member_updatemobile) {
                ToastUtils.showMessage("请求失败！");
            }

        }
    }

    /**
     * 验证码重置回调处理
     */
    private void handleResetPwdResult(String response) {
        // A null parse maps to errcode -1 with a null message, which goes to HttpErrorHandler. On
        // success, three prefs are saved before the password screen opens.
        ResetPwdParseBean parseBean = GsonUtil.fromJson(response, ResetPwdParseBean.class);
        int errCode = parseBean == null ? -1 : parseBean.errcode;
        String errMsg = parseBean == null ? null : parseBean.errmsg;
        if (errCode == 0) {
            if (parseBean != null) {
                SharedPrefs.putString("accesstoken", parseBean.accesstoken);
                SharedPrefs.putString("openid", parseBean.openid);
                SharedPrefs.putString("mobile", parseBean.mobile);
                openChangePassword();
            }
        } else {
            HttpErrorHandler.handleError(getApplicationContext(), errCode, errMsg);
        }
    }

    /**
     * 解析修改用户信息结果
     */
    private void handleUpdateUserResult(String response) {
        // A null parse becomes -1 and takes the message branch. On success the token comes from
        // the response but the saved mobile is the local phone field; result 999 makes
        // SignupPhoneActivity return that mobile with 1003.
        UpdateUserBean parseBean = GsonUtil.fromJson(response, UpdateUserBean.class);
        int errCode = parseBean == null ? -1 : parseBean.errcode;
        String errMsg = parseBean == null ? null : parseBean.errmsg;
        if (errCode == 0) {
            SharedPrefs.putString("accesstoken", parseBean.accesstoken);
            SharedPrefs.putString("mobile", phone);
            ToastUtils.showToast(R.string.update_success);
            setResult(999);
            finish();
        } else {
            ToastUtils.showMessage(errMsg);
        }
    }
}
