/*
 * Runs the first step of password recovery: the user enters a phone number, which is checked
 * locally and then sent to the server. checkMobile first runs validateMobile (empty input, then
 * format via NetworkUtil.isMobile) and only then posts the number with a progress dialog.
 * CheckMobileCallback passes the reply to onCheckMobileResult, which starts
 * SignupVerifyCodeActivity for request 888 when the server reports used == 1. A returned result
 * code of 999 closes this screen. The soft keyboard is shown 500 ms after setup through a Handler
 * and is hidden on a background tap and on destroy.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.SignupVerifyCodeActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.v3.CheckMobileParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;

import java.lang.ref.WeakReference;

import app.common.util.NetworkUtil;

/**
 * 忘记密码页面
 *
 */
public class ForgetPasswordActivity extends FrameBaseActivity {

    /**
     * One callback instance serves every check request; it only reacts to the checkMobile request
     * id.
     */
    private HttpCallback checkCallback = new CheckMobileCallback();

    private class CheckMobileCallback extends HttpCallback {

        @Override
        public void onSuccess(int what, String result) {

            switch (what) {
            case R.string.teacher_account_checkMobile:
                onCheckMobileResult(result);
                break;
            }
        }
    }

    @Override
    public void loadLayout() {
        // requestWindowFeature has to be called before setContentView, otherwise Android throws
        // when it adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_forget_pwd);// 渲染页面
    }

    @Override
    public void findViewById() {
        ((TextView) findViewById(R.id.title_bar_center_text)).setText(R.string.forgetpwd_title);

        backButton = findViewById(R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);
        backText = (TextView) findViewById(R.id.text_back);
        mobileInput = (EditText) findViewById(R.id.edit_content);
        // A number-only input type brings up a numeric keyboard for the phone field.
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileInput.setFocusableInTouchMode(true);
        mobileInput.setHint(R.string.forgetpwd_hint);
        mobileInput.requestFocus();
        nextButton = findViewById(R.id.btn_forget_next);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        mobileInput.addTextChangedListener(new MobileTextWatcher());
    }

    @Override
    public void processBiz() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        backText.setText(R.string.btn_pre);
        // This prefills a number handed over by the caller. A missing extra leaves the field
        // empty, and the cursor is moved to the end of the text.
        mobileInput.setText(getIntent().getStringExtra("mobile"));
        mobileInput.setSelection(mobileInput.getText().length());
        handler = new WeakHandler(this);
        // The delay lets the window gain focus first; showing the soft input too early can be
        // ignored.
        handler.postDelayed(new ShowKeyboardTask(), 500);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity only gets touches that no view consumed, so tapping empty space hides the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 999 from the verification screen ends this screen as well.
        switch (resultCode) {
        case 999:
            finish();
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Removing pending callbacks keeps ShowKeyboardTask from running after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navi_bar_leftbtn:
            finish();
            break;
        case R.id.btn_forget_next:
            checkMobile();
            break;
        case R.id.btn_cancel:
            // Clearing the text also hides this button through MobileTextWatcher.
            mobileInput.setText("");
            mobileInput.requestFocus();
            break;
        }
    }

    /**
     * 校验手机是获取安检码是否可用
     */
    private void checkMobile() {
        // No request is sent until local validation passes, and validation shows its own toast on
        // failure.
        if (validateMobile()) {
            RequestParams params = new RequestParams();
            params.setProgressDialog(this, true);
            params.put("mobile", mobileInput.getText().toString());
            RequestManager.getInstance().post(R.string.teacher_account_checkMobile, params, checkCallback);
        }
    }

    /**
     * 忘记密码：手机验证
     */
    private boolean validateMobile() {
        // The empty check runs first, so blank input gets err1 rather than the format error err2.
        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            ToastUtils.show(this, getString(R.string.forgetpwd_err1));
        } else if (!NetworkUtil.isMobile(mobileInput.getText().toString())) {
            ToastUtils.show(this, getString(R.string.forgetpwd_err2));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 点击下一步的校验
     */
    private void onCheckMobileResult(String result) {
        CheckMobileParseBean parseBean = JsonUtils.fromJson(result, CheckMobileParseBean.class);
        // A null parse or a non-zero errcode does nothing, with no toast and no navigation.
        if (parseBean != null && parseBean.errcode == 0) {
            Intent intent = new Intent(this, SignupVerifyCodeActivity.class);
            if (parseBean.used == 1) {
                // The verification screen gets the server's rmobile along with the phone number
                // typed here.
                intent.putExtra("SMSCenterNum", parseBean.rmobile);// 短信中心号码
                intent.putExtra("isLogin", true);
                intent.putExtra("phone", mobileInput.getText().toString());
                startActivityForResult(intent, 888);
            } else {
                ToastUtils.show(this, getString(R.string.forgetpwd_err3));
            }
        }
    }

    private class MobileTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the field has text, for example hidden again
            // after the last digit is deleted.
            cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private class ShowKeyboardTask implements Runnable {

        @Override
        public void run() {
            inputMethodManager.showSoftInput(mobileInput, 0);
        }

    }

    /**
     * A Handler built with no Looper argument binds to the looper of the constructing thread; here
     * it is created in processBiz.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<Context> contextRef;

        public WeakHandler(Context contex) {
            contextRef = new WeakReference<>(contex);

        }
    }

    private String tag = getClass().getSimpleName();

    private EditText mobileInput;
    private View nextButton;
    private View cancelButton;
    private InputMethodManager inputMethodManager;
    private View backButton;
    private TextView backText;
    private WeakHandler handler;
}
