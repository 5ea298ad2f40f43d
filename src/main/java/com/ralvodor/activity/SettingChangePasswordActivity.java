/*
 * Lets the user type a new password twice and submits it to the change-password endpoint. A click
 * on the next button runs the checks in order: non-empty, length 6 to 16 with equal lengths, then
 * exact equality. Only after all of them pass does submitNewPassword post the request. On a
 * response with errcode 0 it stores the returned credentials in SharedPrefs and opens the next
 * screen. The isLoginEnter extra, held in fromLogin, picks that screen: the class home guide when
 * the user came from login, otherwise the login screen. The same flag decides whether going back
 * sets the home-guide preference.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.parseBean.ModifyinfoBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ComplexInputHelper;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;

import app.data.prefs.SharedPrefs;

import java.util.regex.Pattern;

public class SettingChangePasswordActivity extends FrameBaseActivity {

    private ComplexInputHelper passwordInput;
    private View backButton;
    private TextView titleView;
    private TextView backTextView;
    private RoundButton nextButton;
    private HttpCallback responseCallback = new ChangePasswordResponse();
    /**
     * Added to the request as vcode only when it is not null.
     */
    private String verifyCode;//验证码
    /**
     * Read from the isLoginEnter extra in processBiz, defaulting to false; used by both the back
     * button and the success handler.
     */
    private boolean fromLogin = false;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_setting_changepassword);
    }

    @Override
    public void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        backTextView = (TextView) findViewById(R.id.text_back);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
        passwordInput = new ComplexInputHelper(this, findViewById(R.id.lin_complex_input));
    }

    @Override
    public void setListener() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        PasswordInputListener listener = new PasswordInputListener(this);
        // One listener object is passed for both listener slots of the input helper.
        passwordInput.setListeners(listener, listener);
    }

    @Override
    public void processBiz() {
        titleView.setText(R.string.changepassword_title);
        // An empty or missing backString extra falls back to the default back label.
        String backString = getIntent().getStringExtra("backString");
        if (TextUtils.isEmpty(backString)) {
            backTextView.setText(R.string.btn_pre);
        } else {
            backTextView.setText(backString);
        }
        passwordInput.setItems(new ComplexInputHelper.ComplexInputItem(getString(R.string.changepassword_new)),
                new ComplexInputHelper.ComplexInputItem(getString(R.string.changepassword_new_confirm)));
        // Class text combined with the password variation makes the field mask what is typed.
        passwordInput.getFirstEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.getSecondEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        fromLogin = getIntent().getBooleanExtra("isLoginEnter", false);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn://返回
                // Leaving the screen after entering from login still sets the home-guide flag, as
                // a successful change does.
                if (fromLogin) {
                    SharedPrefs.put("CAN_SHOW_CLASS_HOME_GUIDE", true);
                }
                finish();
                break;
            case R.id.roundbtn_next://修改密码
                String password = passwordInput.getFirstText();
                String confirmPassword = passwordInput.getSecondText();
                LogUtil.debug("点击完成！");
                //判断用户输入的密码是否有效
                if (TextUtils.isEmpty(password))
                    return;

                // Passing true makes validateInput show the toast for whichever rule failed.
                if (!validateInput(true))
                    return;

                // validateInput compares only lengths, so "abc123" and "abc124" pass it and are
                // rejected here.
                if (!password.equals(confirmPassword)) {
                    ToastUtils.showText(this, getString(R.string.signuppassword_err4));
                    return;
                }
                submitNewPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 校验用户输入
     */
    private boolean validateInput(boolean showTip) {
        boolean valid = false;
        String password = passwordInput.getFirstText();
        String confirmPassword = passwordInput.getSecondText();
        int passwordLen = password.length();
        if (passwordLen == 0) {
            if (showTip) {
                ToastUtils.showText(this, getString(R.string.signuppassword_err2));
            }
        } else if (passwordLen < 6 || passwordLen > 16) {//密码大于16位或小于6位
            if (showTip)
                ToastUtils.showText(this, getString(R.string.signuppassword_err3));
        } else if (password.length() != confirmPassword.length()) {//用户输入的密码和确认密码不一致
            ToastUtils.showText(this, getString(R.string.signuppassword_err4));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 校验手机号码格式是否合法
     */
    public boolean isPhoneNumber(String phoneNumber) {
        // Accepts 11 digits starting with 13 plus any digit, 15 plus a digit other than 4, or 18
        // plus any digit; "13812345678" matches, "15412345678" does not.
        String regex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(phoneNumber).matches();
    }

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        String password = passwordInput.getFirstText();
        RequestParams params = new RequestParams();
        // A progress indicator is shown while the request runs.
        params.showProgress(this, true);
        params.put("password", password);
        if (verifyCode != null)
            params.put("vcode", verifyCode);
        RequestManager.getInstance().post(R.string.teacher_changepassword, params, responseCallback);

    }

    private class ChangePasswordResponse extends HttpCallback {

        @Override
        public void onSuccess(int id, String content) {
            switch (id) {
                // The request id is the same string resource that named the endpoint in
                // submitNewPassword.
                case R.string.teacher_changepassword:
                    //提示用户新密码修改成功,并跳转到登录界面
                    ModifyinfoBean bean = JsonUtils.fromJson(content, ModifyinfoBean.class);
                    if (bean != null) {
                        // A nonzero errcode returns without a message and leaves the screen open.
                        if (bean.errcode != 0) {
                            return;
                        } else {
                            saveUserInfo(bean);

                            //第一次登录的进来，密码修改完成后进入首页，否则回到登录
                            LogUtil.info(currentPageName + " mHandler", bean + "", new Object[0]);

                            Intent intent = new Intent();
                            // Both branches replace the empty intent created above.
                            if (fromLogin) {//登录进入的
                                intent = new Intent(SettingChangePasswordActivity.this, ClassGuideFragmentAty.class);
                                intent.putExtra("refresh", true);
                                intent.putExtra("Class", "ClassHome");
                                SharedPrefs.put("CAN_SHOW_CLASS_HOME_GUIDE", true);
                                ToastUtils.showTextRes(SettingChangePasswordActivity.this, R.string.update_success);
                            } else {//设置密码过来
                                intent = new Intent(SettingChangePasswordActivity.this, LoginActivity.class);
                                intent.putExtra("finishOther", true);
                                ToastUtils.showTextRes(SettingChangePasswordActivity.this, R.string.changepassword_tip_success);
                            }
                            IntentUtils.startActivity(SettingChangePasswordActivity.this, intent);

                            // Result code 999 lets the calling screen tell that the password was
                            // changed.
                            setResult(999);
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Overwrites the stored token, openid and photo with the response values; the stored mobile is
     * replaced only when the intent carried a non-empty mobile extra, otherwise the earlier value
     * stays.
     */
    private void saveUserInfo(ModifyinfoBean bean) {
        SharedPrefs.put("accesstoken", bean.accesstoken);
        SharedPrefs.put("openid", bean.openid);

        String intPhoneNum = getIntent().getStringExtra("mobile");

        if (!TextUtils.isEmpty(intPhoneNum)) {
            SharedPrefs.put("mobile", intPhoneNum);
        }

        SharedPrefs.put("photo", bean.photo);


    }
}
