/*
 * Lets the user type a new password twice, checks it on the device, then posts it to the server
 * and, on success, saves the returned credentials and moves on. The base activity's hooks build
 * the screen: loadLayout sets the layout, findViewById binds the views and wraps the two-field
 * input in a ComplexInputHelper, setListener wires the clicks, and processBiz fills in the labels,
 * the masked input types, the 16-character limit and the isLoginEnter flag. Tapping next runs
 * checkInput and then submit. ChangePasswordCallback handles the reply, storing tokens through
 * saveUserInfo and then opening either the home screen or LoginActivity, depending on
 * isLoginEnter.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.ModifyinfoBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ComplexInputHelper;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码页面：输入新密码并再次确认
 */
public class SettingChangePasswordActivity extends FrameBaseActivity {
    /**
     * Read from the "isLoginEnter" intent extra in processBiz. It decides whether back sets the
     * class-home guide flag, and whether success leads to the home screen or to the login screen.
     */
    private boolean isLoginEnter = false;// 是否由登录入口进入
    private View backButton;
    private TextView backText;
    private TextView titleBarCenterText;
    private ComplexInputHelper complexInput;
    private RoundButton nextButton;

    /**
     * Sent as the "vcode" request parameter only when it is non-null.
     */
    private String vcode;

    /**
     * One callback instance is reused for every submit; it reacts only to the
     * R.string.teacher_changepassword request id.
     */
    private HttpCallback callback = new ChangePasswordCallback();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:// 返回按钮
                // When the page was entered from login, leaving by back sets the same
                // CAN_SHOW_CLASS_HOME_GUIDE flag that the success path sets.
                if (isLoginEnter) {
                    SharedPrefs.putBoolean("CAN_SHOW_CLASS_HOME_GUIDE", true);
                }
                finish();
                break;
            case R.id.roundbtn_next:
                String pwd = complexInput.getFirstText();
                String pwdConfirm = complexInput.getSecondText();
                // An empty first field returns silently, so checkInput never gets to show its
                // empty-password toast from this path.
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                if (!checkInput(true)) {
                    return;
                }
                if (pwd.equals(pwdConfirm)) {
                    submit();
                } else {
                    ToastUtils.showToast(getString(R.string.signuppassword_err4));
                }
                break;
        }
    }

    /**
     * 完成校验，如果不合法，给出提示。
     */
    private boolean checkInput(boolean alertException) {
        // Rules are checked in order and the first failure wins: empty, then length outside 6..16,
        // then any Chinese character, then a mismatch with the confirmation. For example "abc12"
        // (5 chars) gets signuppassword_err3. alertException only silences the first three toasts;
        // the mismatch toast is shown either way.
        String pwd = complexInput.getFirstText();
        String pwdConfirm = complexInput.getSecondText();
        int length = pwd.length();
        String content = complexInput.getFirstText();
        if ((length == 0)) {
            if (alertException) {
                ToastUtils.showToast(getString(R.string.signuppassword_err2));
            }
            return false;
        } else if (length < 6 || length > 16) {
            if (alertException) {
                ToastUtils.showToast(getString(R.string.signuppassword_err3));
            }
            return false;
        } else if (containsChinese(content)) {
            if (alertException) {
                ToastUtils.showToastRes(R.string.password_chinese_exist);
            }
            return false;
        }

        if (!TextUtils.equals(pwd, pwdConfirm)) {
            ToastUtils.showToast(getString(R.string.signuppassword_err4));
            return false;
        }

        return true;
    }

    /**
     * find() succeeds if any single character from the CJK range U+4E00–U+9FA5 appears anywhere,
     * so "abc中123" is rejected. The pattern is compiled again on every call.
     */
    private boolean containsChinese(String content) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(content);
        return m.find();
    }

    /**
     * matches() must cover the whole string: 11 digits beginning with 13, 15 or 18, where a 15
     * prefix may not be followed by 4. "13812345678" passes and "15412345678" fails.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile(
                "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_setting_changepassword);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        titleBarCenterText = (TextView) findViewById(R.id.title_bar_center_text);
        nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
        // The helper wraps the lin_complex_input container; processBiz later configures its two
        // edit texts, so it relies on this method running first.
        complexInput = new ComplexInputHelper(this, findViewById(R.id.lin_complex_input));
    }

    @Override
    protected void setListener() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        // The same watcher instance is attached to both fields.
        complexInput.setTextWatchers(watcher, watcher);
    }

    @Override
    protected void processBiz() {
        titleBarCenterText.setText(R.string.changepassword_title);
        // A non-empty "backString" extra replaces the default back label.
        String backString = getIntent().getStringExtra("backString");
        if (TextUtils.isEmpty(backString)) {
            backText.setText(R.string.btn_pre);
        } else {
            backText.setText(backString);
        }

        complexInput.setEditBeans(
                new ComplexInputHelper.EditBean(getString(R.string.changepassword_new)),
                new ComplexInputHelper.EditBean(getString(R.string.changepassword_new_confirm)));

        // Both fields get password masking through TYPE_TEXT_VARIATION_PASSWORD.
        complexInput.getFirstEditText().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        complexInput.getSecondEditText().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // One filter array is shared by both fields and caps typing at 16 characters, the upper
        // bound checkInput enforces.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(16)};
        complexInput.getFirstEditText().setFilters(filters);
        complexInput.getSecondEditText().setFilters(filters);
        isLoginEnter = getIntent().getBooleanExtra("isLoginEnter", false);
    }

    private void submit() {
        RequestParams requestParams = new RequestParams();
        requestParams.withProgress(this, true);
        // Only the first field's text is sent; the confirmation field was compared on the device.
        requestParams.put("password", complexInput.getFirstText());
        if (vcode != null) {
            requestParams.put("vcode", vcode);
        }
        HttpManager.getInstance().requestServer3Https(R.string.teacher_changepassword, requestParams, callback);
    }

    @Override
    public void refresh(Object... args) {
    }

    private class ChangePasswordCallback extends HttpCallback {
        @Override
        public void onSuccess(int reqId, String response) {
            if (reqId == R.string.teacher_changepassword) {
                ModifyinfoBean bean = GsonUtil.fromJson(response, ModifyinfoBean.class);
                // If parsing fails or errcode is non-zero, a failure toast is shown and the page
                // stays open for another attempt.
                if (bean == null || bean.errcode != 0) {
                    ToastUtils.showToast("修改密码失败");
                } else {
                    // Credentials are saved before navigating, so the next screen can read the new
                    // accesstoken and openid.
                    saveUserInfo(bean);
                    LogUtil.logWithTag(currentPageName + " mHandler", bean + "");
                    SettingChangePasswordActivity context = SettingChangePasswordActivity.this;
                    Intent intent = new Intent();
                    // From login, the home intent gets the refresh and Class=ClassHome extras and
                    // the guide flag is set. Otherwise LoginActivity is opened with the
                    // finishOther extra.
                    if (isLoginEnter) {
                        IntentHelper.setupHomeIntent(context, intent);
                        intent.putExtra("refresh", true);//刷新
                        intent.putExtra("Class", "ClassHome");// 登录过来修改密码
                        SharedPrefs.putBoolean("CAN_SHOW_CLASS_HOME_GUIDE", true);
                        ToastUtils.showLongToast(R.string.update_success);
                    } else {
                        intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("finishOther", true);
                        ToastUtils.showLongToast(R.string.changepassword_tip_success);
                    }
                    IntentUtils.startActivity(context, intent);
                    // Result code 999 is set before finish so the calling activity receives it.
                    SettingChangePasswordActivity.this.setResult(999);
                    finish();
                }
            }
        }
    }

    /**
     * Stores accesstoken, openid and photo from the response. The mobile value is stored only when
     * the launching intent carried a non-empty "mobile" extra; otherwise the saved value is left
     * as it was.
     */
    private void saveUserInfo(ModifyinfoBean bean) {
        SharedPrefs.putString("accesstoken", bean.accesstoken);
        SharedPrefs.putString("openid", bean.openid);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
            SharedPrefs.putString("mobile", getIntent().getStringExtra("mobile"));
        }
        SharedPrefs.putString("photo", bean.photo);

    }
}
