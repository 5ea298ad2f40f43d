/*
 * Second signup step, collecting a nickname and a password in two fields of a ComplexInputHelper.
 * processBiz builds both fields, masks the second one as a password, reads phone, code, vsCode and
 * the register and social flags from the intent, and opens the keyboard on the nickname field. The
 * next button runs checkInput, which shows the first failing rule in a reused confirm dialog.
 * onRegisterSuccess stores the returned session in SharedPrefs, signs in to chat and moves on to
 * the class guide screen.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.data.prefs.SharedPrefs;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.parseBean.SignupParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ComplexInputHelper;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogConfirmBean;

/**
 * 密码set和用户昵称set界面
 */
public class SignupPasswordActivity extends FrameBaseActivity {
    private TextView titleText;
    private View leftButton;
    private TextView backText;
    private RoundButton nextButton;
    private ComplexInputHelper complexInput;

    private String phone;
    private String code;
    private String vsCode;
    private boolean isRegister = false;// 是否是注册行为
    /**
     * One dialog bean is created lazily and reused, so each error overwrites the previous content
     * and button type.
     */
    private DialogConfirmBean dialog;
    private boolean isSocial = false;

    @Override
    public void loadLayout() {

        setContentView(R.layout.activity_signup_password);
    }

    @Override
    public void findViewById() {

        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        nextButton = (RoundButton) findViewById(R.id.roundbtn_next);
        complexInput = new ComplexInputHelper(this, findViewById(R.id.lin_complex_input));
    }

    @Override
    public void setListener() {

        leftButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        leftButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.btn_next);
        titleText.setText(R.string.signuppassword_title);
        backText.setText(R.string.btn_pre);

        complexInput.addItems(new ComplexInputHelper.ComplexInputItem(getString
                        (R.string.signuppassword_name)),
                new ComplexInputHelper.ComplexInputItem(getString(R.string.signuppassword_pwd)));
        // Masks the password field; the nickname field keeps its default input type.
        complexInput.getSecondEditText().setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        vsCode = intent.getStringExtra("vsCode");
        isRegister = intent.getBooleanExtra("isRegister", false);

        if (intent.getBooleanExtra("is_social", false)) {
            isSocial = true;
        }

        TitleBarUtils.showSoftInput(this, complexInput.getFirstEditText());
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.roundbtn_next:
                if (checkInput()) {
                }
                break;
        }
    }

    /**
     * 校验昵称和密码的长度，不合法时弹出提示
     */
    private boolean checkInput() {
        boolean isRight = true;

        int nickLength = complexInput.getFirstInput().length();
        int pwdLength = complexInput.getSecondInput().length();

        // Rules run in order and stop at the first failure, with the password checked before the
        // nickname length. For example, nickname "A" with password "abc" reports the password
        // error, not the nickname one. Valid lengths are 2 to 8 for the nickname and 6 to 16 for
        // the password, bounds included.
        if (nickLength == 0) {
            showError(getString(R.string.userinfo_class_nick));
            isRight = false;
        } else if (pwdLength == 0) {
            showError(getString(R.string.signuppassword_err2));
            isRight = false;
        } else if (pwdLength < 6 || pwdLength > 16) {
            isRight = false;
            showError(getString(R.string.signuppassword_err3));
        } else if (nickLength < 2 || nickLength > 8) {
            isRight = false;
            showError(getString(R.string.userinfo_err_2));
        }

        return isRight;
    }

    private void showError(String errInfo) {
        showMessageDialog(errInfo, 1);
    }

    private void showMessageDialog(String msg, int type) {
        if (dialog == null) {
            dialog = new DialogConfirmBean();
        }
        dialog.mContent = msg;
        dialog.btnType = type;
        showDialogConfirm(dialog);
    }

    /**
     * Ignores null data. Otherwise it saves the session before logging in to chat, starts the
     * guide screen with refresh set (and with Class set to UserHome for social signups), then
     * finishes so back does not return here.
     */
    private void onRegisterSuccess(SignupParseBean data) {
        if (data != null) {
            Toast.makeText(this, R.string.register_success, Toast.LENGTH_LONG).show();
            saveLoginInfo(data);
            AppConfig.loginChat(this, data.imid, data.impwd);
            Intent intent = new Intent(this, ClassGuideFragmentAty.class);
            intent.putExtra("refresh", true);
            if (isSocial) {
                intent.putExtra("Class", "UserHome");
            }
            IntentUtils.startActivity(this, intent);
            finish();
        }
    }

    private void saveLoginInfo(SignupParseBean data) {
        // Writes the token, account fields and chat credentials under fixed keys and sets hasLogin
        // to true.
        SharedPrefs.putString("accesstoken", data.accesstoken);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", data.openid);
        SharedPrefs.putString("email", data.email);
        SharedPrefs.putString("mobile", data.mobile);
        SharedPrefs.putString("CHAT_HUANLIAO_USERNAME", data.imid);
        SharedPrefs.putString("CHAT_HUANLIAO_PASSWORD", data.impwd);
        // 这两个值需要 删除 因为可能这是前一个用户使用本地写入的 临时缓存 防止 与后来用户 重复
        SharedPrefs.putString("user_nick_temp", "");
        SharedPrefs.putString("user_photo_temp", "");
    }
}
