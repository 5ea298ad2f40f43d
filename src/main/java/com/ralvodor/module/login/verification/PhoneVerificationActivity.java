/*
 * Screen for requesting and submitting an SMS verification code. It shows a graphic code image,
 * checks the phone, graphic code and SMS code through VerificationPresenterImpl, and hands the
 * submission to that presenter; the VerificationView methods react to the results. The
 * verification type read from the intent is passed unchanged to every presenter request. A resend
 * countdown driven by CountDownHelper is tracked in remainingSeconds and saved with the exit time
 * in SharedPrefs on destroy, so a reopened screen resumes the wait that was left. processBiz uses
 * the views found in findViewById and must run after it.
 */
package com.ralvodor.module.login.verification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.sharelibrary.helper.CountDownHelper;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.SettingChangePasswordActivity;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.WebLocalH5Aty;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.wallet.R;

/**
 * 发送认证码界面
 */

public class PhoneVerificationActivity extends FrameBaseActivity
        implements VerificationContract.VerificationView, CountDownHelper.CountDownListener {
    private RelativeLayout phoneContainer;
    private View headerView;
    private View footerView;
    private View dividerView;
    private TextView rightTextView;
    private TextView backButton;
    private RelativeLayout editPhoneContainer;
    private EditText phoneInput;
    private ImageView clearPhoneButton;
    /**
     * Created in processBiz with this activity passed as both arguments.
     */
    private VerificationPresenterImpl presenter;
    /**
     * Phone from the intent, used only to fill the field and for the first graphic code request;
     * later requests read phoneInput instead.
     */
    private String mobile;//传入手机号

    /**
     * Read from VERIFICATON_TYPE and sent as the bizType of graphic code, send and submit
     * requests.
     */
    private int verificationType;//验证模式

    private ImageView graphCodeImage;//"验证码"背景图
    private RelativeLayout editGraphCodeContainer;
    private ImageView refreshButton;
    private EditText graphCodeInput;
    private ImageView clearGraphCodeButton;
    private TextView getVerifyCodeView;
    private RelativeLayout editVerifyCodeContainer;
    private EditText verifyCodeInput;
    private ImageView clearVerifyCodeButton;
    private Button okButton;
    private View rootView;
    private CheckBox agreeCheckBox;

    private static final long COUNT_DOWN_INTERVAL = 60 * 1000L;
    /**
     * Seconds left on the resend countdown as last reported by onCountDown, or 0 once it
     * completes; onDestroy saves it so startCountDownIfNeeded can resume.
     */
    private int remainingSeconds;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_activity_phone_verification);
    }

    @Override
    protected void findViewById() {
        rootView = findViewById(com.ralvodor.teacher.R.id.rel_parent);
        editGraphCodeContainer = (RelativeLayout) findViewById(R.id.rel_graph_code);
        graphCodeImage = (ImageView) findViewById(R.id.iv_graph_code);
        refreshButton = (ImageView) findViewById(R.id.iv_refresh);
        getVerifyCodeView = (TextView) findViewById(R.id.tv_get_verify_code);
        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (TextView) findViewById(R.id.tv_back);
        editPhoneContainer = (RelativeLayout) findViewById(R.id.edit_phone);
        editGraphCodeContainer = (RelativeLayout) findViewById(R.id.edit_graph_code);
        editVerifyCodeContainer = (RelativeLayout) findViewById(R.id.edit_verify_code);
        // The three input rows share the ids edit_content and btn_cancel, so each EditText and
        // clear button is looked up inside its own container.
        phoneInput = (EditText) editPhoneContainer.findViewById(R.id.edit_content);
        phoneInput.setHint(R.string.bm_input_phone_number);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        clearPhoneButton = (ImageView) editPhoneContainer.findViewById(R.id.btn_cancel);
        graphCodeInput = (EditText) editGraphCodeContainer.findViewById(R.id.edit_content);
        graphCodeInput.setHint(R.string.bm_input_graph_code);
        graphCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        clearGraphCodeButton = (ImageView) editGraphCodeContainer.findViewById(R.id.btn_cancel);
        verifyCodeInput = (EditText) editVerifyCodeContainer.findViewById(R.id.edit_content);
        verifyCodeInput.setHint(R.string.bm_input_verify_code);
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        clearVerifyCodeButton = (ImageView) editVerifyCodeContainer.findViewById(R.id.btn_cancel);
        agreeCheckBox = (CheckBox) findViewById(R.id.check_box);

        setupContractLinks();
    }

    /**
     * Builds the consent text as the tip, the privacy link, " 和 " and the agreement link. Each
     * link span covers its whole title and opens WebLocalH5Aty with a local page address and that
     * title without the 《 》 marks.
     */
    private void setupContractLinks() {
        TextView linkView = (TextView) findViewById(R.id.tv_link_text);
        SpannableStringBuilder contractBuilder = new SpannableStringBuilder(getString(R.string.bm_phone_verification_contract_tip));

        String privacyText = getString(com.ralvodor.teacher.R.string.bm_phone_verification_1);
        SpannableStringBuilder privacyBuilder = new SpannableStringBuilder(privacyText);
        // Captured by the listeners, since inside them this refers to the listener.
        PhoneVerificationActivity activity = this;
        ClickableCustomSpan privacyClickableHolder;
        privacyClickableHolder = new ClickableCustomSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, WebLocalH5Aty.class)
                        .putExtra("LOCAL_H5_URL", getString(com.ralvodor.teacher.R.string.privacy_uri))
                        .putExtra("title", privacyText.replaceAll("《|》", "")));
            }
        });
        privacyBuilder.setSpan(privacyClickableHolder, 0, privacyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String protocolText = getString(com.ralvodor.teacher.R.string.bm_phone_verification_2);
        SpannableStringBuilder protocolBuilder = new SpannableStringBuilder(protocolText);
        ClickableCustomSpan agreementClickableHolder;
        agreementClickableHolder = new ClickableCustomSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, WebLocalH5Aty.class)
                        .putExtra("LOCAL_H5_URL", getString(com.ralvodor.teacher.R.string.privacy_protocol))
                        .putExtra("title", protocolText.replaceAll("《|》", "")));
            }
        });
        protocolBuilder.setSpan(agreementClickableHolder, 0, protocolBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkView.setText(contractBuilder.append(" ").append(privacyBuilder).append(" 和 ").append(protocolBuilder));
        // A link movement method is what lets the clickable spans react to taps.
        linkView.setMovementMethod(TextViewConsume.LocalLinkMovementMethod.getInstance());
    }

    @Override
    protected void setListener() {
        // These four views get the activity as their click listener, and onClick tells them apart
        // by id.
        okButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        getVerifyCodeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The presenter exists before readIntentExtras runs, and the first graphic code request
        // uses the intent phone, which may be null.
        presenter = new VerificationPresenterImpl(this, this);
        readIntentExtras();
        if (!TextUtils.isEmpty(mobile)) {
            phoneInput.setText(mobile);
            phoneInput.setSelection(mobile.length());
        }
        presenter.fetchGraphCodeById(mobile, verificationType);
        // Resumes a countdown that was still running when the screen last closed.
        startCountDownIfNeeded();
    }

    /**
     * 判断是否需要启动倒计时，以免频繁获取验证码
     */
    private void startCountDownIfNeeded() {
        // Example: 40 seconds were saved and the screen closed 15.5 s ago, so elapseTime 15500 is
        // below 40000 and newRemain is 40 - 15 = 25, and the countdown restarts at 25. A saved 0
        // or 1, a missing exit time, an elapsed time at or past the saved seconds, or a newRemain
        // of 1 or less leaves the button as it is.
        int remainSecs = SharedPrefs.get("PHONE_VERIFICATION_REMAIN_TIME", 0);
        if (remainSecs > 1) {
            String dateString = SharedPrefs.get("PHONE_VERIFICATION_LAST_TIME_EXIT", "");
            if (!TextUtils.isEmpty(dateString)) {
                // The exit time is stored as a string of milliseconds and parsed with
                // ColorUtils.toLong.
                long exitTimeMillis = ColorUtils.toLong(dateString);
                long elapseTime = System.currentTimeMillis() - exitTimeMillis;
                if (elapseTime < remainSecs * 1000L) {
                    int newRemain = (remainSecs - (int) (elapseTime / 1000L));
                    if (newRemain > 1){
                        setCountDownState(true);
                        CountDownHelper.start(getApplicationContext(),
                                getVerifyCodeView,
                                R.string.bm_count_down_text, 0L, newRemain, this);
                    }
                }
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");//传入的手机号
        // Defaults to 0 when absent. LoginPresenter.openPhoneVerification passes 1.
        verificationType = intent.getIntExtra("VERIFICATON_TYPE", 0);//模式
        fragmentTabType = getIntent().getIntExtra("FRAGMENT_TAB_TYPE", -1);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whichever view was tapped.
        String mobile = phoneInput.getText().toString();
        String graphCode = graphCodeInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        if (v.getId() == R.id.iv_refresh) {
            presenter.fetchGraphCodeById(mobile, verificationType);
        } else if (v.getId() == R.id.tv_get_verify_code) {
            // The && chain stops at the first failing check, so only one message appears; the SMS
            // code is not needed to request a new one.
            boolean ret = presenter.isPhoneValid(mobile)
                    && presenter.isGraphCodeValid(graphCode);
            if (ret) {
                presenter.sendVerifyCode(mobile, graphCode, verificationType);
            }
        } else if (v.getId() == R.id.btn_ok) {
            // 检查是否点了"同意隐私政策"
            if (!agreeCheckBox.isChecked()){
                // The consent check comes before any field checks, so nothing is validated or sent
                // until the box is ticked.
                ToastUtils.showMessage(getString(com.ralvodor.teacher.R.string.bm_privacy_check_tip,
                        getString(com.ralvodor.teacher.R.string.bm_phone_verification_1),
                        getString(com.ralvodor.teacher.R.string.bm_phone_verification_2)));
                return;
            }
            // The graphic code is checked again on submit, though only the phone and SMS code are
            // passed on.
            boolean vliad = presenter.isPhoneValid(mobile)
                    && presenter.isGraphCodeValid(graphCode)
                    && presenter.isVerifyCodeValid(verifyCode);
            if (vliad) {
                submitVerification(mobile, verifyCode);
            }
        } else if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.tv_right) {
            startActivity(new Intent(PhoneVerificationActivity.this, WebLocalH5Aty.class));
        }
    }

    private void submitVerification(String mobile, String vCode) {
        // Sends the phone and SMS code with the verification type; the graphic code is not
        // included.
        presenter.submitNewPassword(mobile, vCode, verificationType);
    }

    private void setCountDownState(boolean isCountingDown) {
        // While counting, the button is grey, not clickable and its text is cleared, since
        // CountDownHelper is given this view and bm_count_down_text. When idle it is blue,
        // clickable and shows the get-code label.
        getVerifyCodeView.setTextColor(isCountingDown ? getResources().getColor(R.color._999999)
                : getResources().getColor(R.color._2d66a9));
        getVerifyCodeView.setClickable(!isCountingDown);
        getVerifyCodeView.setText(isCountingDown ? "" : getString(R.string.bm_get_verify_code));
    }

    @Override
    public void setGraphCode(Bitmap bm) {
        graphCodeImage.setImageBitmap(bm);
    }

    /*
     * 跳转至重设密码页面
     */
    @Override
    public void toChangePasswordActivity(String mobile, String vcode) {
        Intent intent = new Intent();
        intent.setClass(this, SettingChangePasswordActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("vcode", vcode);
        intent.putExtra("isLoginEnter", true);
        // Opens the password reset screen for result with request code 888, passing the verified
        // phone and code and isLoginEnter true.
        startActivityForResult(intent, 888);
    }

    private int fragmentTabType;

    @Override
    public void changeMobileNumberSuccess() {
        ToastUtils.show(R.string.update_success);
        // Returns result code 1003 with the phone taken from the SharedPrefs key mobile, not from
        // the input field, then closes.
        Intent intent = new Intent(PhoneVerificationActivity.this, UserSettingAct.class);
        intent.putExtra("phone",SharedPrefs.get("mobile",""));
        setResult(1003,intent);
        finish();
    }

    @Override
    public void onGraphCodeInvalid() {
        // Clears the typed graphic code and loads a new image for the phone now in the field.
        graphCodeInput.setText("");
        String mobile = phoneInput.getText().toString();
        presenter.fetchGraphCodeById(mobile, verificationType);
    }

    @Override
    public void onCheckVerifyCodeByBizTypeFail() {
        // After a failed code check, both the graphic code and SMS code fields are cleared and a
        // new image is requested.
        graphCodeInput.setText("");
        verifyCodeInput.setText("");
        String mobile = phoneInput.getText().toString();
        presenter.fetchGraphCodeById(mobile, verificationType);
    }

    @Override
    public void onGetVerifyCodeSuccess() {
        setCountDownState(true);
        // Starts a fresh 60-second countdown once the send request has succeeded.
        CountDownHelper.start(getApplicationContext(), getVerifyCodeView, R.string.bm_count_down_text, 0L, 60, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CountDownHelper.cancelSubscribe();
        /***
         * 保存退出时间，以免频繁获取验证码
         */
        SharedPrefs.put("PHONE_VERIFICATION_LAST_TIME_EXIT", "" + System.currentTimeMillis());
        SharedPrefs.put("PHONE_VERIFICATION_REMAIN_TIME", remainingSeconds);
        LogUtil.print("CountDownHelper->cancelSubscribe");
    }

    @Override
    public void onCountDownCompleted() {
        LogUtil.print("CountDownHelper->onCountDownCompleted");
        remainingSeconds = 0;
        if (getVerifyCodeView != null) {
            // The button is re-enabled one second after completion, not at once.
            getVerifyCodeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCountDownState(false);
                }
            }, 1000);
        }
    }

    @Override
    public void onCountDown(int seconds) {
        LogUtil.print("CountDownHelper->onCountDown=" + seconds);
        // A tick of 1 is stored as 0, so closing in the last second saves no countdown;
        // startCountDownIfNeeded ignores values of 1 or less anyway.
        remainingSeconds = seconds == 1 ? 0 : seconds;
    }

    @Override
    public void refresh(Object... params) {

    }
}
