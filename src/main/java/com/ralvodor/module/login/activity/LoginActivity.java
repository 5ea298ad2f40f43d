/*
 * Drives a two-page sign-in screen: a login page with phone and password, and a register page with
 * phone, SMS code and an image captcha. Both pages sit in a pager that cannot be swiped and is
 * switched by the two tab views. Taps validate input through the presenter, require the privacy
 * checkbox and persist consent before asking the presenter to log in or quick-login. The presenter
 * answers through the LoginView callbacks, which set the captcha image, run the resend countdown,
 * show error prompts and navigate onward. A ManagerEventBean from the event bus ends the loading
 * dialog and hands the result back to the presenter, while launch extras can prefill the phone,
 * start an automatic login or show a forced-offline dialog.
 */
package com.ralvodor.module.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.debug.DebugMenuLauncher;
import com.ralvodor.event.CloseLoginEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ClassHomeLoadEvent;
import com.ralvodor.fragment.PrivacyDialog;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.homepage.conversation.state.ConversationState;
import com.ralvodor.module.login.presenter2.LoginPresenter;
import com.ralvodor.module.login.view.LoginView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.MyApplication;
import com.ralvodor.teacher.activity.SettingChangePasswordActivity;
import com.ralvodor.teacher.activity.SignupPhoneActivity;
import com.ralvodor.teacher.activity.WebLocalH5Aty;
import com.ralvodor.util.AppActivityStack;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.LoginViewPager;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.manager_app.bean.ManagerEventBean;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the LoginView the presenter reports to and as the pager's page listener. The view
 * fields are filled by initTabViews during findViewById, so setListener and processBiz depend on
 * that having run first.
 */
public class LoginActivity extends BaseMvpActivity<LoginView, LoginPresenter> implements ViewPager.OnPageChangeListener, LoginView {

    private static final int COUNTDOWN_SECONDS = 60;                                            //定义60s倒计时

    /**
     * Set from the login phone field each time a login tap passes the network check, before any
     * validation. It is public and static, so it outlives this activity.
     */
    public static String phoneNumber;

    private static final int TAG_EXTRA_A = 100;
    private static final int TAG_EXTRA_B = 101;
    /**
     * Tags attached to the four clear buttons. The buttons share one view id, so onClick and
     * ClearButtonWatcher use these tags to tell which input a button belongs to.
     */
    private static final int TAG_LOGIN_PHONE = 102;
    private static final int TAG_LOGIN_PASSWORD = 103;
    private static final int TAG_REGISTER_PHONE = 104;
    private static final int TAG_REGISTER_PASSWORD = 105;
    /**
     * Page indexes in pageViews and also the values onSwicherSelected accepts; login is page 0
     * because it is added to the list first.
     */
    private static final int TAB_LOGIN = 0;
    private static final int TAB_REGISTER = 1;
    /**
     * Ids accepted by showSoftInput: 0 picks the login phone field and 1 the login password field.
     */
    private static final int FOCUS_PHONE = 0;
    private static final int FOCUS_PASSWORD = 1;
    private View rootView;
    private View loginTabView;
    private View registerTabView;
    private LoginViewPager viewPager;

    private View registerPage;
    private View loginPage;

    private Button loginButton;
    private Button registerButton;

    private EditText loginPhoneInput;
    private View loginPhoneClear;
    private EditText loginPasswordInput;
    private View loginPasswordClear;
    private TextView loginForgetText;

    private EditText registerPhoneInput;
    private View registerPhoneClear;
    private EditText registerCodeInput;
    private View registerCodeClear;
    private TextView getCodeButton;
    private View onlineServiceView;

    private CheckBox privacyCheckBox;

    private ConfirmDialog confirmDialog;

    /**
     * Read from the "is_social" extra in processBiz and forwarded unchanged to handleLoginResult.
     */
    private boolean isSocialLogin = false;


    private boolean firstCodeRequest = true; // 第一次点击获取验证码
    private View graphCodeContainer; // 获取验证码图形按钮布局
    private EditText graphCodeInput;
    private ImageView graphCodeImage;
    private ImageView refreshGraphCodeView;

    /**
     * Whatever the presenter last passed to setCpwd, and null until then; it is handed to
     * handleLoginResult when the login event arrives.
     */
    private String confirmPwd; // 密码

    /*定义消息，用来控制倒计时，在handler中处理*/
    private int countdownSeconds = 0;
    /**
     * Runs the resend countdown: each message decrements countdownSeconds and reposts itself one
     * second later while the count is still positive. Starting from 60, the first message shows
     * 59秒 at once and the label reaches 1秒 about 58 seconds later. The next message drops the
     * count to 0 and restores the button, roughly 59 seconds after the code was sent.
     */
    private android.os.Handler countdownHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                getCodeButton.setText(countdownSeconds + "秒");
                getCodeButton.setTextColor(getResources().getColor(com.ralvodor.wallet.R.color._999999));
                // 一秒之后重新发送当前消息，循环显示倒计时
                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(), 1000);
            } else {
                // onGetVerifyCodeSuccess clears firstCodeRequest before it starts the countdown,
                // so a finished countdown leaves the resend text on the button.
                getCodeButton.setText(firstCodeRequest ? R.string.signupphone_get_code : R.string.verifycode_resend);
                getCodeButton.setTextColor(getResources().getColor(R.color._286EBE));
                // Undoes the setClickable(false) from onGetVerifyCodeSuccess; in this class this
                // is the only place the button becomes tappable again.
                getCodeButton.setClickable(true); // 恢复获取验证码按钮可点击
            }
        }
    };

    /**
     * Created lazily by showDialog and then reused for every later dialog it shows.
     */
    private DialogConfirmBean dialogBean;
    /**
     * Holds the login page and then the register page; this index order must match TAB_LOGIN and
     * TAB_REGISTER.
     */
    private List<View> pageViews = new ArrayList();
    private ViewListPagerAdapter pagerAdapter;

    private boolean kickedOff; // 是否被强制下线

    /**
     * Opens the login screen for a result. loginBackUrl travels as the WEB_CALLBACK extra, which
     * onLoginSuccess stores as MAIN_EXTRAURL when it is not empty.
     */
    public static void startActivityForShowLogin(Activity context, String loginBackUrl, int reqCode) {
        Intent reflashIntent = new Intent();
        reflashIntent.setClass(context, LoginActivity.class);
        reflashIntent.putExtra("WEB_CALLBACK", loginBackUrl);
        context.startActivityForResult(reflashIntent, reqCode);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_new_login);
    }


    @Override
    protected void findViewById() {

        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(com.ralvodor.wallet.R.color.background);
        rootView = mFindViewById(R.id.rel_parent);
        loginTabView = mFindViewById(R.id.rel_login);
        registerTabView = mFindViewById(R.id.rel_register);
        viewPager = (LoginViewPager) mFindViewById(R.id.viewpager);
        onlineServiceView = mFindViewById(R.id.tv_online_service);

        // Must run before setListener, which attaches listeners to the views created here.
        initTabViews();

        // If the user refuses the privacy terms, the activity finishes and the whole process is
        // killed. Agreeing needs no action here.
        PrivacyDialog howToUseDialog = new PrivacyDialog(this, new PrivacyDialog.PrivacyListener() {

            @Override
            public void onRefused() {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid()); // 关闭进程
            }

            @Override
            public void onAgreed() {
                //do nothing
            }
        });
        // showIfNeeded decides on its own whether to show; the isFinishing check avoids showing a
        // dialog on an activity that is already closing.
        if (!isFinishing()) {
            howToUseDialog.showIfNeeded();
        }
    }


    private void initTabViews() {

        // Both pages are inflated once and kept for the activity's lifetime; the adapter adds and
        // removes these same View objects.
        registerPage = View.inflate(this, R.layout.layout_register_item, null);
        loginPage = View.inflate(this, R.layout.layout_login_item, null);

        // register page
        registerButton = (Button) registerPage.findViewById(com.ralvodor.wallet.R.id.btn_ok);
        registerButton.setText(com.ralvodor.wallet.R.string.btn_register);
        // Every input row is the same included layout, so the edit_content and btn_cancel ids are
        // looked up inside each row's container to get the right instance.
        registerPhoneInput = (EditText) mFindViewById(registerPage.findViewById(com.ralvodor.wallet.R.id.edit_phone), com.ralvodor.wallet.R.id.edit_content);
        registerPhoneClear = mFindViewById(registerPage.findViewById(com.ralvodor.wallet.R.id.edit_phone), com.ralvodor.wallet.R.id.btn_cancel);
        registerCodeInput = (EditText) mFindViewById(registerPage.findViewById(R.id.edit_pwd), com.ralvodor.wallet.R.id.edit_content);
        registerCodeClear = mFindViewById(registerPage.findViewById(R.id.edit_pwd), com.ralvodor.wallet.R.id.btn_cancel);
        // On the register page the tv_tip view is the get-code button, while on the login page the
        // same id is the forget-password link.
        getCodeButton = (TextView) registerPage.findViewById(com.ralvodor.wallet.R.id.tv_tip);
        refreshGraphCodeView = (ImageView) registerPage.findViewById(com.ralvodor.wallet.R.id.iv_refresh);
        graphCodeContainer = registerPage.findViewById(com.ralvodor.wallet.R.id.edit_graph_code);
        graphCodeImage = (ImageView) registerPage.findViewById(com.ralvodor.wallet.R.id.iv_graph_code);
        // The captcha row reuses the input-row layout, so its hint and input type are replaced
        // here.
        graphCodeInput = (EditText) graphCodeContainer.findViewById(com.ralvodor.wallet.R.id.edit_content);
        graphCodeInput.setHint(com.ralvodor.wallet.R.string.bm_input_graph_code);
        graphCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);

        // login page
        loginButton = (Button) loginPage.findViewById(com.ralvodor.wallet.R.id.btn_ok);
        loginButton.setText(com.ralvodor.wallet.R.string.login);
        loginPhoneInput = (EditText) mFindViewById(loginPage.findViewById(com.ralvodor.wallet.R.id.edit_phone), com.ralvodor.wallet.R.id.edit_content);
        loginPhoneClear = mFindViewById(loginPage.findViewById(com.ralvodor.wallet.R.id.edit_phone), com.ralvodor.wallet.R.id.btn_cancel);
        loginPasswordInput = (EditText) mFindViewById(loginPage.findViewById(R.id.edit_pwd), com.ralvodor.wallet.R.id.edit_content);
        loginPasswordClear = mFindViewById(loginPage.findViewById(R.id.edit_pwd), com.ralvodor.wallet.R.id.btn_cancel);
        loginForgetText = (TextView) loginPage.findViewById(com.ralvodor.wallet.R.id.tv_tip);

        pageViews.add(loginPage);
        pageViews.add(registerPage);
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Consumes every touch on the pager, which blocks swiping; pages change only through
        // setCurrentItem from the tab clicks.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Passes the pager as the area that must stay visible above the keyboard.
        scrollWhenKeyboardShown(rootView, viewPager);

        privacyCheckBox = findViewById(com.ralvodor.wallet.R.id.check_box);
        // Consent given once (the stored flag) keeps the box ticked.
        privacyCheckBox.setChecked(SharedPrefs.getBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", false));
        setupPrivacyLinks();
    }

    /**
     * Builds the agreement line as the contract tip, a space, the clickable privacy title, " 和 "
     * and then the clickable agreement title. Each span opens the local web page, titled with the
     * text minus its 《 and 》 brackets, so 《X》 becomes X.
     */
    private void setupPrivacyLinks() {
        TextView textView = findViewById(com.ralvodor.wallet.R.id.tv_link_text);
        SpannableStringBuilder contract = new SpannableStringBuilder(getString(com.ralvodor.wallet.R.string.bm_phone_verification_contract_tip));
        final String tip1 = getString(R.string.bm_phone_verification_1);
        SpannableStringBuilder privacyLink = new SpannableStringBuilder(tip1);
        privacyLink.setSpan(new ClickableCustomSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, WebLocalH5Aty.class)
                        .putExtra("LOCAL_H5_URL", getString(R.string.privacy_uri))
                        .putExtra("title", tip1.replaceAll("《|》", ""))
                );
            }
        }), 0, privacyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String tip2 = getString(R.string.bm_phone_verification_2);
        SpannableStringBuilder protocolLink = new SpannableStringBuilder(tip2);
        protocolLink.setSpan(new ClickableCustomSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, WebLocalH5Aty.class)
                        .putExtra("LOCAL_H5_URL", getString(R.string.privacy_protocol))
                        .putExtra("title", tip2.replaceAll("《|》", ""))
                );
            }
        }), 0, protocolLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contract.append(" ").append(privacyLink).append(" 和 ").append(protocolLink);

        textView.setText(contract);
        // A link movement method is needed for taps to reach the ClickableSpans; without it the
        // text does not react to taps.
        textView.setMovementMethod(TextViewConsume.LinkMovementHolder.getInstance());
    }

    @Override
    protected void setListener() {
        // 添加debug菜单长按事件。
        findViewById(R.id.hellopage_img).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DebugMenuLauncher.launch(getApplicationContext());
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        // The tab views, clear buttons, online-service link and captcha refresh all route to
        // onClick. The tags set next let onClick pick which field a clear button empties.
        registerTabView.setOnClickListener(this);
        loginTabView.setOnClickListener(this);
        loginPhoneClear.setOnClickListener(this);
        loginPhoneClear.setTag(TAG_LOGIN_PHONE);
        loginPasswordClear.setOnClickListener(this);
        loginPasswordClear.setTag(TAG_LOGIN_PASSWORD);
        registerPhoneClear.setOnClickListener(this);
        registerPhoneClear.setTag(TAG_REGISTER_PHONE);
        registerCodeClear.setOnClickListener(this);
        registerCodeClear.setTag(TAG_REGISTER_PASSWORD);

        loginForgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openPhoneVerification(LoginActivity.this, loginPhoneInput.getText().toString());
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only when both the phone and the captcha text pass the
                // presenter's checks. The countdown starts later, in onGetVerifyCodeSuccess, not
                // on the tap itself.
                boolean validatePhone = mPresenter.validatePhone(LoginActivity.this, registerPhoneInput.getText().toString());
                if (validatePhone) {
                    if (mPresenter.isGraphCodeValid(graphCodeInput.getText().toString())) {
                        // The final 2 is the same value passed to loadGraphCode when the captcha
                        // is requested.
                        mPresenter.sendVerifyCode(registerPhoneInput.getText().toString(), graphCodeInput.getText().toString(), 2);
                    }
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before anything else; a tap while offline only shows an
                // error toast.
                if (NetworkUtil.isConnected(LoginActivity.this)) {
                    phoneNumber = loginPhoneInput.getText().toString();
                    loginWithPhone();
                } else {
                    ToastUtils.showError(R.string.check_net_error);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(LoginActivity.this)) {
                    // Unlike login, registration shows no loading dialog before calling the
                    // presenter.
                    registerWithPhone();
                } else {
                    ToastUtils.showError(R.string.check_net_error);
                }
            }
        });

        onlineServiceView.setOnClickListener(this);
        refreshGraphCodeView.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        ConversationState.loginShowing = true;
        // The kickoff flag must be read before handleLaunchIntent, which shows the forced-offline
        // dialog based on it.
        readKickoffExtra();
        isSocialLogin = getIntent().getBooleanExtra("is_social", false);

        // initInputs runs first so the text watchers are attached before handleLaunchIntent
        // prefills the fields; that way the clear buttons appear for prefilled text.
        initInputs();
        handleLaunchIntent();

        // Loads the first captcha image. Nothing above has written to the register phone field, so
        // it passes whatever that field holds from the layout.
        mPresenter.loadGraphCode(registerPhoneInput.getText().toString(), 2);
    }

    /**
     * Fire-and-forget request with no callback; checkPrivacyAgreed returns true right after, so
     * login goes ahead whether or not the permissions are granted.
     */
    private void requestPermissions() {
        String[] permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        PermissionManager.getInstance().request(LoginActivity.this, permission, null);
    }

    /**
     * Sets hints, input types and length caps for the four fields, then the initial tab styling.
     * The 16-character LengthFilter truncates longer typed or pasted input.
     */
    private void initInputs() {
        // 第1个Tab
        loginPhoneInput.addTextChangedListener(new ClearButtonWatcher(TAG_LOGIN_PHONE));
        loginPhoneInput.setHint(getString(R.string.login_phone_hint));
        loginPhoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        loginPasswordInput.addTextChangedListener(new ClearButtonWatcher(TAG_LOGIN_PASSWORD));
        loginPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); // 修改为密码输入框
        loginPasswordInput.setHint(getString(R.string.login_password_hint));
        InputFilter[] passwordFilters = new InputFilter[1];
        passwordFilters[0] = new InputFilter.LengthFilter(16);
        loginPasswordInput.setFilters(passwordFilters);

        loginForgetText.setText(R.string.login_forget);
        loginForgetText.setTextColor(getResources().getColor(com.ralvodor.wallet.R.color._b4b5b6));

        // 第2个Tab
        registerPhoneInput.addTextChangedListener(new ClearButtonWatcher(TAG_REGISTER_PHONE));
        registerPhoneInput.setHint(getString(R.string.login_phone_hint));
        registerPhoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        registerCodeInput.addTextChangedListener(new ClearButtonWatcher(TAG_REGISTER_PASSWORD));
        registerCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        registerCodeInput.setHint(getString(R.string.register_authcode_hint));
        InputFilter[] codeFilters = new InputFilter[1];
        codeFilters[0] = new InputFilter.LengthFilter(16);
        registerCodeInput.setFilters(codeFilters);

        getCodeButton.setText(R.string.signupphone_get_code);
        getCodeButton.setTextColor(getResources().getColor(R.color._286EBE));

        // The pager starts on page 0 without onPageSelected being called, so the login tab is
        // styled here directly.
        onSwicherSelected(TAB_LOGIN);
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the views registered with setOnClickListener(this); ids without a
        // case are ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                if (NetworkUtil.isConnected(this)) {
                    phoneNumber = loginPhoneInput.getText().toString();
                    loginWithPhone();
                } else {
                    ToastUtils.showError(R.string.check_net_error);
                }
                break;
            case R.id.rel_register:
                viewPager.setCurrentItem(TAB_REGISTER);
                break;
            case R.id.rel_login:
                viewPager.setCurrentItem(TAB_LOGIN);
                break;
            // All four clear buttons carry the same btn_cancel id, so the tag set in setListener
            // selects the field to empty. Emptying the field fires its watcher, which hides the
            // button.
            case com.ralvodor.wallet.R.id.btn_cancel:
                int tag = (int) v.getTag();
                switch (tag) {
                    case TAG_LOGIN_PHONE:
                        loginPhoneInput.setText("");
                        break;
                    case TAG_LOGIN_PASSWORD:
                        loginPasswordInput.setText("");
                        break;
                    case TAG_REGISTER_PHONE:
                        registerPhoneInput.setText("");
                        break;
                    case TAG_REGISTER_PASSWORD:
                        registerCodeInput.setText("");
                        break;
                    default:
                        break;
                }
                break;

            case R.id.forgetpassword:
                mPresenter.openPhoneVerification(LoginActivity.this, loginPhoneInput.getText().toString());
                break;
            // Fetches a new captcha for the current register phone, the same request
            // onGraphCodeInvalid makes.
            case com.ralvodor.wallet.R.id.iv_refresh:
                mPresenter.loadGraphCode(registerPhoneInput.getText().toString(), 2);
                break;
            case R.id.tv_online_service:
                mPresenter.openChat(this);
                break;
            case R.id.tv_join_beiliao:
                mPresenter.openHelpCenter(this);
                break;

            default:
                break;
        }
    }

    /**
     * When the box is unticked, shows a tip naming both documents and returns false. When it is
     * ticked, it first fires the permission request and then returns true, so every login or
     * registration that passes this check calls it again.
     */
    private boolean checkPrivacyAgreed() {

        if (!privacyCheckBox.isChecked()) {
            String tip1 = getString(R.string.bm_phone_verification_1);
            String tip2 = getString(R.string.bm_phone_verification_2);
            String tip = getString(R.string.bm_privacy_check_tip, tip1, tip2);
            ToastUtils.showTip(tip);
            return false;
        }
        requestPermissions();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Posts CloseLoginEvent before finishing so subscribers learn the screen was left with
        // back.
        EventBus.post(new CloseLoginEvent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown message so the self-reposting loop stops. The handler is
        // then nulled, and onGetVerifyCodeSuccess checks for null before using it.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent reads see the new extras, including
        // WEB_CALLBACK and OFFLINE_PUSH_DATA in onLoginSuccess.
        setIntent(intent);
        readKickoffExtra();
    }

    private void readKickoffExtra() {
        kickedOff = getIntent().getBooleanExtra("kickoff", false);
    }

    /**
     * Order matters: input is validated first and consent second. Consent is persisted and the SDK
     * initialised only after both pass, and the loading dialog is shown just before the login
     * request.
     */
    private void loginWithPhone() {
        if (mPresenter.validateLoginInput(this,loginPhoneInput,loginPasswordInput)) {
            if (!checkPrivacyAgreed()) {
                return;
            }
            SharedPrefs.putBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", true);
            MyApplication.initSDK(getApplicationContext());

            showLoadingView();
            mPresenter.login(loginPhoneInput.getText().toString(), loginPasswordInput.getText().toString());
        }
    }

    private void registerWithPhone() {
        if (mPresenter.validateVerifyInput(this, registerPhoneInput, registerCodeInput)) {
            if (!checkPrivacyAgreed()) {
                return;
            }
            SharedPrefs.putBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", true);
            MyApplication.initSDK(getApplicationContext());

            mPresenter.quickLogin(registerPhoneInput.getText().toString(), registerCodeInput.getText().toString());
        }
    }

    /**
     * A saved mobile is prefilled only when the phone field is still empty and LoginHelper's mode
     * allows prefilling. A "password" extra then triggers a login straight away. That login still
     * stops at the privacy check if consent was never given, and it does not check the network.
     */
    private void handleLaunchIntent() {
        boolean isLogout = getIntent().getBooleanExtra("logout", false);
        String password = getIntent().getStringExtra("password");

        if (isLogout) {
            AppActivityStack.postActivityExitEvent(this);
        }

        if (kickedOff) {
            // Reset before showing the dialog so it appears once for each time the flag is read as
            // true.
            kickedOff = false;
            showAccessTokenInvalidDialog();
        }

        String mobile = SharedPrefs.getString("mobile", "");
        // 设置默认手机号和密码
        if (!TextUtils.isEmpty(mobile) && LoginHelper.getMode() != LoginHelper.MODE_NO_PREFILL) {
            // Text already in the field is kept rather than overwritten by the saved number.
            if (loginPhoneInput.getText().length() == 0) {
                loginPhoneInput.setText(mobile);
                loginPhoneInput.setSelection(loginPhoneInput.length());
            }

            if (!TextUtils.isEmpty(password)) {
                loginPasswordInput.setText(password);
                loginPasswordInput.setSelection(loginPasswordInput.length());
                // 直接验证登录
                loginWithPhone();
            }

        } else {
            // 从注册页面过来
            if (getIntent().getBooleanExtra("enterNumber", false)) {
                // Takes the number from SignupPhoneActivity's static field and empties the
                // password field.
                loginPhoneInput.setText(SignupPhoneActivity.phoneNumber);
                loginPhoneInput.setSelection(loginPhoneInput.length());
                loginPhoneInput.clearFocus();
                loginPasswordInput.setText("");
            }
        }
    }

    /**
     * Builds the confirm dialog once and reuses it; the isShowing check keeps a second kickoff
     * from opening another copy.
     */
    private void showAccessTokenInvalidDialog() {
        if (confirmDialog == null) {
            DialogConfirmBean bean = new DialogConfirmBean();
            bean.btnType = 1;
            bean.mTitle = getString(com.ralvodor.wallet.R.string.tip);
            bean.mOkText = getString(com.ralvodor.wallet.R.string.btn_sure);
            bean.mContent = getString(R.string.login_accesstoken_invalid);
            confirmDialog = new ConfirmDialog(this, bean);
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Hides the keyboard for whichever view has focus; with no focused view nothing happens.
     */
    @Override
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setCpwd(String cpwd) {
        confirmPwd = cpwd ;
    }

    @Override
    public void onAccountOrPwdError() {
        // 清空密码框并聚焦
        ToastUtils.showTip("密码错误，请重新输入");
        // Dropping focus first means requestFocus in clearAndFocus then re-focuses the emptied
        // field, and the keyboard is asked to show for it.
        if (loginPasswordInput != null) {
            loginPasswordInput.clearFocus();
            clearAndFocus(loginPasswordInput);
        }
    }

    /**
     * Only the content and button type are written here, so the title and any other bean fields
     * keep whatever a previous caller set.
     */
    @Override
    public void showDialog(String content, int btnType) {
        if (dialogBean == null) {
            dialogBean = new DialogConfirmBean();
        }
        dialogBean.mContent = content;
        dialogBean.btnType = btnType;
        showDialogConfirm(dialogBean);
    }

    @Override
    public void showDialogConfirm(DialogConfirmBean dialogConfirmBean) {
        super.showDialogConfirm(dialogConfirmBean);
    }

    @Override
    public void onLoginSuccess(Context context, ManagerEventBean data, String mobile, String stateCode, boolean needLoadConversations) {
        // stateCode "1" starts the main screen and then the change-password screen, so
        // change-password opens on top of it; any other code goes to the main screen alone.
        if (TextUtils.equals("1", stateCode)) {
            // 需要修改密码
            Intent intent = new Intent();
            IntentHelper.setMainTarget(context, intent);
            intent.putExtra("refresh",true);
            // Turns off the CAN_SHOW_CLASS_HOME_GUIDE flag on this path only.
            SharedPrefs.putBoolean("CAN_SHOW_CLASS_HOME_GUIDE", false);
            Intent changePasswordIntent = new Intent(context, SettingChangePasswordActivity.class);
            changePasswordIntent.putExtra("isLoginEnter", true);
            changePasswordIntent.putExtra("mobile", mobile);
            context.startActivity(intent);
            context.startActivity(changePasswordIntent);
        } else {
            Intent intent = new Intent();
            // The offline push payload from the launch intent is forwarded to the main screen, or
            // null when absent.
            String offlineData = getIntent().getStringExtra("OFFLINE_PUSH_DATA");
            IntentHelper.setMainTarget(context, intent);
            intent.putExtra("refresh", true);
            // The target defaults to ClassHome and is switched to UserHome when the presenter asks
            // for conversations to be loaded.
            intent.putExtra("Class", "ClassHome");
            intent.putExtra("OFFLINE_PUSH_DATA", offlineData);

            if (needLoadConversations) {
                intent.putExtra("Class", "UserHome");
            }

            String loginBackUrl = getIntent().getStringExtra("WEB_CALLBACK");
            // Only a non-empty callback overwrites the stored MAIN_EXTRAURL; an absent one leaves
            // any earlier value in place.
            if (!TextUtils.isEmpty(loginBackUrl)) {
                SharedPrefs.putString("MAIN_EXTRAURL", loginBackUrl);
            }
            intent.putExtra("isLoginEnter", true);
            IntentUtils.start(context, intent);
        }
    }

    @Override
    public void setGraphCode(Bitmap bitmap) {
        if(graphCodeImage != null) {
            graphCodeImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Clears the rejected captcha text and requests a new image, so the next get-code tap needs
     * fresh input.
     */
    @Override
    public void onGraphCodeInvalid() {
        if(graphCodeInput!=null)
            graphCodeInput.setText("");
        if(registerPhoneInput != null){
            String number = registerPhoneInput.getText().toString();
            mPresenter.loadGraphCode(number, 2);
        }
    }

    @Override
    public void onGetVerifyCodeSuccess() {
        if(firstCodeRequest) {
            firstCodeRequest = false;
        }
        /* 定时器：60s倒计时 */
        if (getCodeButton != null) {
            // The button stays disabled for the whole countdown; the handler re-enables it when
            // the count reaches 0.
            getCodeButton.setClickable(false);
        }
        countdownSeconds = COUNTDOWN_SECONDS;
        if (countdownHandler != null) {
            // The first message goes out without delay, so the label switches to 59秒 immediately.
            countdownHandler.sendMessage(countdownHandler.obtainMessage());
        }
    }

    @Override
    public void onSwicherSelected(int which) {
        // The selected tab gets dark text and a visible indicator, the other gets grey text and a
        // hidden one; any value other than 0 or 1 leaves both unchanged.
        if (which == TAB_REGISTER) {
            ViewHelper.of(registerTabView)
                    .setText(com.ralvodor.wallet.R.id.tv_title, "注册")
                    .setTextColor(com.ralvodor.wallet.R.id.tv_title, getResources().getColor(com.ralvodor.wallet.R.color._333333))
                    .setVisible(R.id.img_selected_indicator, true);

            ViewHelper.of(loginTabView)
                    .setText(com.ralvodor.wallet.R.id.tv_title, "登录")
                    .setTextColor(com.ralvodor.wallet.R.id.tv_title, getResources().getColor(com.ralvodor.wallet.R.color._999999))
                    .setVisible(R.id.img_selected_indicator, false);

        } else if(which == TAB_LOGIN) {
            ViewHelper.of(registerTabView)
                    .setText(com.ralvodor.wallet.R.id.tv_title, "注册")
                    .setTextColor(com.ralvodor.wallet.R.id.tv_title, getResources().getColor(com.ralvodor.wallet.R.color._999999))
                    .setVisible(R.id.img_selected_indicator, false);

            ViewHelper.of(loginTabView)
                    .setText(com.ralvodor.wallet.R.id.tv_title, "登录")
                    .setTextColor(com.ralvodor.wallet.R.id.tv_title, getResources().getColor(com.ralvodor.wallet.R.color._333333))
                    .setVisible(R.id.img_selected_indicator, true);
        }
    }

    @Override
    public void onCheckVcodeSucess() {
        // Hands the typed phone and code to the password-setting screen; this activity is not
        // finished, so it stays underneath.
        Intent intent = new Intent(LoginActivity.this, PasswordSettingAct.class);
        intent.putExtra("mobile", registerPhoneInput.getText().toString());
        intent.putExtra("vcode", registerCodeInput.getText().toString());
        startActivity(intent);
    }

    /**
     * Null-safe: empties the field, focuses it and asks the input method to show the keyboard for
     * it.
     */
    private void clearAndFocus(EditText et) {
        if (et != null) {
            et.setText("");
            et.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(et, 0);
        }
    }

    @Override
    public void showLoadingView() {
        ProgressDialogUtil.show(LoginActivity.this, "正在登录，请稍候...");
    }

    @Override
    public void stopLoadingView() {
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void onUserIsNotExist() {
        ToastUtils.showError(getString(R.string.login_no_user));
    }

    /**
     * 输入框中有文字时，显示清除按钮
     */
    private final class ClearButtonWatcher implements TextWatcher {
        /**
         * Tag of the clear button this watcher toggles; initInputs creates one watcher per input.
         */
        private int buttonTag;

        public ClearButtonWatcher(int tag) {
            buttonTag = tag;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the button's space, so the input row does not shift
            // as text appears or disappears.
            boolean visible = !TextUtils.isEmpty(s.toString());
            switch (buttonTag) {
                case TAG_LOGIN_PHONE:
                    loginPhoneClear.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_LOGIN_PASSWORD:
                    loginPasswordClear.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_REGISTER_PHONE:
                    registerPhoneClear.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_REGISTER_PASSWORD:
                    registerCodeClear.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void showSoftInput(int focusId) {
        // Only asks the input method to show and does not move focus; any id other than 0 or 1
        // leaves the view null and nothing happens.
        EditText currentFocusView = null;
        if (FOCUS_PHONE == focusId) {
            currentFocusView = loginPhoneInput;
        } else if (FOCUS_PASSWORD == focusId) {
            currentFocusView = loginPasswordInput;
        }

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && currentFocusView != null) {
            imm.showSoftInput(currentFocusView, 0);//显示
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab styling in step when setCurrentItem changes the page.
        onSwicherSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void setReTryView() {

    }

    public void onEvent(ClassHomeLoadEvent classHomeLoadEvent) {
        // Closes the login screen once the class home starts loading; the isFinishing check avoids
        // a second finish call.
        if (!isFinishing()) {
            finish();
        }
    }

    public void onEvent(ManagerEventBean event) {
        // Handles the login result from the event bus: it dismisses the loading dialog from
        // loginWithPhone, then lets the presenter route the result using the trimmed phone,
        // confirmPwd and the social flag.
        stopLoadingView();
        ToastUtils.showSuccess(R.string.login_success);
        String mobile = loginPhoneInput == null ? "" : loginPhoneInput.getText().toString().trim();
        mPresenter.handleLoginResult(LoginActivity.this, event, mobile, confirmPwd, isSocialLogin);

    }

    /**
     * Serves a fixed list of prebuilt page views. Each page object is its own View, which
     * isViewFromObject compares by identity.
     */
    public class ViewListPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public ViewListPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An index outside the list returns null instead of throwing. The page views are never
            // recreated, only added to and removed from the container.
            try {
                View page = pages.get(position);
                container.addView(page);
                return page;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Any failure while removing the view is swallowed.
                container.removeView(pages.get(position));
            } catch (Exception e) {
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 键盘弹出时滚动根布局，使输入区域可见
     */
    private void scrollWhenKeyboardShown(final View root, final View intputView) {
        if (root == null) return;
        // Runs on every layout pass of the root and treats a visible-frame bottom more than 100 px
        // above the root height as an open keyboard.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDiff = screenHeight - r.bottom;

                if (heightDiff > 100) { // 说明键盘是弹出状态
                    int[] location = new int[2];
                    if (intputView != null) {
                        intputView.getLocationInWindow(location);
                        int editHeight = intputView.getHeight();
                        int bottom = r.bottom;
                        // Example: a root height of 1920 and a visible bottom of 1200 give
                        // heightDiff 720, so the keyboard counts as open. A pager at y 800 and 700
                        // tall ends at 1500, so distance is 300 and the root scrolls up by 150,
                        // half the overlap.
                        int distance = location[1] + editHeight - bottom;
                        root.scrollTo(0, distance / 2);
                    }
                } else {
                    // With the keyboard closed, any earlier scroll is undone.
                    root.scrollTo(0, 0);
                }
            }
        });
    }
}
