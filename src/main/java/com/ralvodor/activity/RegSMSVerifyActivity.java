/*
 * Runs an SMS-based phone check: it makes a short code, has the user text it to a service number,
 * then starts a delayed check and, through a request, either resets a password or updates the
 * account's mobile number. processBiz reads the "phone", "SMSCenterNum" and "Classtype" extras and
 * shows "YZM#" plus the code. Tapping send opens the messaging app with request code 888; its
 * return disables the button and schedules a SmsCheckRunnable on the handler. requestVerifyCode
 * posts the code and phone, and ResultListener routes the reply by request id to the reset or
 * update handler. Methods first check the static $blinject and, when it is set, pass the call to
 * it with a signature key and the arguments instead of running the local body.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.SettingChangePasswordActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.UpdateUserBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.v3.ResetPwdParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.DialogConfirmBean;

import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;

public class RegSMSVerifyActivity extends FrameBaseActivity {

    /**
     * When non-null, each method of this class sends its call here, keyed by a name-and-descriptor
     * string, and skips its own body.
     */
    public static volatile BLRalvoDorInject $blinject;

    private TextView titleText;

    private View leftButton;

    private TextView backText;

    private TextView contentText;

    private TextView smsCenterNumText;

    private RoundButton sendButton;

    private TextView tipText;

    private int classType;

    private String smsCenterNum;

    private String phone;

    private String verifyCode;

    private DialogConfirmBean confirmDialogData;

    private Handler handler;

    private HttpCallback resultCallback = new ResultListener();

    /**
     * Set back to 0 on every tap of the send button; other classes read or advance it only through
     * the static accessors below.
     */
    private int resendCount = 0;

    private final int resendLimit = 20;
    private final int resendIntervalSeconds = 5;

    // Static accessors to this activity's state for helper classes
    public static int getAndIncrementResendCount(RegSMSVerifyActivity activity) {
        // Post-increment: returns the count before the step, so a count of 0 yields 0 and leaves
        // 1.
        if ($blinject != null) {
            return ((Number) $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/RegSMSVerifyActivity;)I", activity)).intValue();
        } else {
            return activity.resendCount++;
        }
    }

    /**
     * Lets other classes trigger the private request using a code they supply, which need not be
     * the field verifyCode.
     */
    public static void callRequestVerifyCode(RegSMSVerifyActivity activity, String code) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/RegSMSVerifyActivity;Ljava/lang/String;)V", activity, code);
        } else {
            activity.requestVerifyCode(code);
        }
    }

    public static int getResendCount(RegSMSVerifyActivity activity) {
        if ($blinject != null) {
            return ((Number) $blinject.ralvodor$inject("b.(Lcom/ralvodor/activity/RegSMSVerifyActivity;)I", activity)).intValue();
        } else {
            return activity.resendCount;
        }
    }

    public static void callHandleUpdateMobileResult(RegSMSVerifyActivity activity, String resultString) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/activity/RegSMSVerifyActivity;Ljava/lang/String;)V", activity, resultString);
        } else {
            activity.handleUpdateMobileResult(resultString);
        }
    }

    public static String getVerifyCode(RegSMSVerifyActivity activity) {
        if ($blinject != null) {
            return (String) $blinject.ralvodor$inject("c.(Lcom/ralvodor/activity/RegSMSVerifyActivity;)Ljava/lang/String;", activity);
        } else {
            return activity.verifyCode;
        }
    }

    public static void callHandleResetPwdResult(RegSMSVerifyActivity activity, String resultString) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("c.(Lcom/ralvodor/activity/RegSMSVerifyActivity;Ljava/lang/String;)V", activity, resultString);
        } else {
            activity.handleResetPwdResult(resultString);
        }
    }

    public static TextView getTipText(RegSMSVerifyActivity activity) {
        if ($blinject != null) {
            return (TextView) $blinject.ralvodor$inject("d.(Lcom/ralvodor/activity/RegSMSVerifyActivity;)Landroid/widget/TextView;", activity);
        } else {
            return activity.tipText;
        }
    }

    public static void callStartSmsCheck(RegSMSVerifyActivity activity) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("e.(Lcom/ralvodor/activity/RegSMSVerifyActivity;)V", activity);
        } else {
            activity.startSmsCheck();
        }
    }

    public static RoundButton getSendButton(RegSMSVerifyActivity activity) {
        if ($blinject != null) {
            return (RoundButton) $blinject.ralvodor$inject("f.(Lcom/ralvodor/activity/RegSMSVerifyActivity;)Lcom/ralvodor/view/RoundButton;", activity);
        } else {
            return activity.sendButton;
        }
    }

    public static void callShowFailDialog(RegSMSVerifyActivity activity) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("g.(Lcom/ralvodor/activity/RegSMSVerifyActivity;)V", activity);
        } else {
            activity.showFailDialog();
        }
    }

    @Override
    public void loadLayout() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.activity_regsmsverify);
        }
    }

    @Override
    public void findViewById() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("findViewById.()V", this);
        } else {
            titleText = (TextView) findViewById(R.id.title_bar_center_text);
            leftButton = findViewById(R.id.navi_bar_leftbtn);
            backText = (TextView) findViewById(R.id.text_back);
            contentText = (TextView) findViewById(R.id.regsms_content);
            smsCenterNumText = (TextView) findViewById(R.id.smscenternum);
            sendButton = (RoundButton) findViewById(R.id.regsms_btn_send);
            tipText = (TextView) findViewById(R.id.text_showtip);
        }
    }

    @Override
    public void setListener() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("setListener.()V", this);
        } else {
            sendButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
        }
    }

    @Override
    public void processBiz() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("processBiz.()V", this);
        } else {
            // Created here, before startSmsCheck can post to it; onDestroy clears whatever is
            // still queued on it.
            handler = new WeakHandler(this);
            titleText.setText(R.string.regsmsverify_titler);
            leftButton.setVisibility(View.VISIBLE);
            backText.setText(R.string.verifycode_input_hint);

            // generateCode(4) gives two digits then two capital letters, such as "47QK", so the
            // shown text would be "YZM#47QK"; the same value is sent by SMS and passed on to the
            // password screen.
            verifyCode = generateCode(4);
            phone = getIntent().getStringExtra("phone");
            smsCenterNum = getIntent().getStringExtra("SMSCenterNum");
            smsCenterNumText.setText(smsCenterNum);
            contentText.setText("YZM#" + verifyCode);

            // Chooses the endpoint in requestVerifyCode: 1 for password reset, 2 for mobile
            // update; the default 0 sends no request at all.
            classType = getIntent().getIntExtra("Classtype", 0);
        }
    }

    @Override
    public void onDestroy() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("onDestroy.()V", this);
        } else {
            // A null token removes every pending callback and message, so a scheduled
            // SmsCheckRunnable cannot run after the activity is gone.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            super.onDestroy();
        }
    }

    @Override
    public void onResume() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("onResume.()V", this);
        } else {
            super.onResume();
        }
    }

    @Override
    public void refresh(Object... param) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
        }
    }

    @Override
    public void onClick(View view) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, view);
        } else {
            switch (view.getId()) {
                case R.id.navi_bar_leftbtn:
                    finish();
                    break;
                case R.id.regsms_btn_send:
                    // Each new send starts the resend count from zero again.
                    resendCount = 0;
                    // The body sent matches the text shown in contentText, and the recipient is
                    // the service number from the intent.
                    sendSmsIntent("YZM#" + verifyCode, smsCenterNum);// 启动发送信息界面
                    break;
                default:
                    break;
            }
        }
    }

    private void requestVerifyCode(String verifyCode) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("a.(Ljava/lang/String;)V", this, verifyCode);
        } else {
            RequestParams params = new RequestParams();
            params.put("vscode", verifyCode);
            params.put("mobile", phone);
            // Results are not cached and a progress indicator is shown on this activity while the
            // request runs.
            params.setCacheable(false);
            params.showProgress(RegSMSVerifyActivity.this, true);
            // Both endpoints reply to the same resultCallback, which tells them apart by the
            // resource id passed as the request code.
            switch (classType) {
                case 1:
                    params.put("clientid", "1");
                    RequestManager.getInstance().post(R.string.teacher_account_password, params, resultCallback);
                    break;
                case 2:
                    RequestManager.getInstance().post(R.string.teacher_member_updatemobile, params, resultCallback);
                    break;
                default:
                    break;
            }
        }
    }

    private void sendSmsIntent(String content, String phone) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;)V", this, content, phone);
        } else {
            // ACTION_SENDTO with an "smsto:" URI opens an SMS composer addressed to the number,
            // and "sms_body" pre-fills the message.
            Uri uri = Uri.parse("smsto:" + phone);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", content);
            // The request code 888 is what onActivityResult matches to start checking.
            startActivityForResult(it, 888);
        }
    }

    private String buildVerifyCodeText() {
        if ($blinject != null) {
            return (String) $blinject.ralvodor$inject("a.()Ljava/lang/String;", this);
        } else {
            // Uses a freshly generated code, not the stored verifyCode, so its result differs from
            // the text already shown.
            return "YZM#" + generateCode(4);
        }
    }

    private String generateCode(int length) {
        if ($blinject != null) {
            return (String) $blinject.ralvodor$inject("b.(I)Ljava/lang/String;", this, new Integer(length));
        } else {
            StringBuffer sb = new StringBuffer("");
            // Two leading digits in 10..99 come first; the remaining length − 2 characters are
            // letters, and a length below 2 still yields the two digits.
            sb.append(randomDigits(2));
            Random rand = new SecureRandom();
            for (int i = 0; i < length - 2; i++) {
                // 65 plus 0..25 covers the character codes 'A' to 'Z'.
                char c = (char) (65 + rand.nextInt(26));
                sb.append(c);
            }
            return sb.toString();
        }
    }

    public static int randomDigits(int n) {
        if ($blinject != null) {
            return ((Number) $blinject.ralvodor$inject("a.(I)I", new Integer(n))).intValue();
        } else {
            // For n = 2, min is 10 and max is 100, so draws from 0..99 repeat until one is at
            // least 10, giving an n-digit value in 10..99.
            int min = (int) Math.pow(10.0D, (double) (n - 1));
            int max = (int) Math.pow(10.0D, (double) n);
            Random rand = new SecureRandom();
            int number;
            do {
                number = rand.nextInt(max);
            } while (number < min);
            return number;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode), new Integer(resultCode), data);
        } else {
            switch (requestCode) {
                case 888:
                    // Runs for any result code from the SMS app, so the button is disabled and
                    // checking starts even if the user backed out without sending.
                    sendButton.setEnabled(false);
                    startSmsCheck();
                    break;
                default:
                    break;
            }
        }
    }

    private void startSmsCheck() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("b.()V", this);
        } else {
            LogUtil.log(currentPageName, "toCheckSMS()," + System.currentTimeMillis(), new Object[0]);
            tipText.setVisibility(View.VISIBLE);
            // Checking begins one second after return from the SMS app, with the tip text visible
            // from now on.
            handler.postDelayed(new SmsCheckRunnable(this), 1000L);
        }
    }

    private void showFailDialog() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("c.()V", this);
        } else {
            // The dialog content is built once and cached, so later failures reuse the same bean.
            if (confirmDialogData == null) {
                String servicePhone = getString(R.string.regsms_phone);
                confirmDialogData = new DialogConfirmBean();
                confirmDialogData.mDrawableImg = ContextCompat.getDrawable(RegSMSVerifyActivity.this, R.drawable.regsms_verify);
                confirmDialogData.mOkText = getString(R.string.home_manage_dial);
                confirmDialogData.mOnClickBtn = new DialClickListener(RegSMSVerifyActivity.this, servicePhone);
                String message1 = getString(R.string.regsms_failtip1);
                String message2 = getString(R.string.regsms_failtip2);


                SpannableStringBuilder ss = new SpannableStringBuilder();
                ss.append(message1).append(servicePhone).append(message2);
                LinkSpan span = new LinkSpan(null);
                // The link span covers just the service number: if message1 is 10 characters and
                // the number 11, it spans characters 10 to 21.
                ss.setSpan(span, message1.length(), servicePhone.length() + message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                confirmDialogData.mContent = ss;
            }
            showDialogConfirm(confirmDialogData);
        }
    }

    private void openChangePassword() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("d.()V", this);
        } else {
            Intent it = new Intent();
            it.setClass(this, SettingChangePasswordActivity.class);
            it.putExtra("mobile", phone);
            // The verification code travels with the phone so the next screen can include it in
            // its own request.
            it.putExtra("vcode", verifyCode);
            it.putExtra("isLoginEnter", true);
            IntentUtils.startActivity(this, it);
        }
    }

    private void handleResetPwdResult(String resultString) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("b.(Ljava/lang/String;)V", this, resultString);
        } else {
            int code = -1;
            String errmsg = null;
            // code stays -1 when parsing yields null, so an unreadable reply falls into the error
            // branch with a null message.
            ResetPwdParseBean result = JsonUtils.fromJson(resultString, ResetPwdParseBean.class);
            if (result != null) {
                code = result.errcode;
                errmsg = result.errmsg;
            }
            // Only errcode 0 counts as success; the returned token, openid and mobile are stored
            // before opening the password screen.
            if (code == 0) {
                if (result != null) {
                    SharedPrefs.putString("accesstoken", result.accesstoken);
                    SharedPrefs.putString("openid", result.openid);
                    SharedPrefs.putString("mobile", result.mobile);
                    openChangePassword();
                }
            } else {
                // Any non-zero code, including the -1 for an unparsable reply, goes to the shared
                // HTTP error handler with the application context.
                HttpErrorHandler.handle(getApplicationContext(), code, errmsg);
            }
        }
    }

    private void handleUpdateMobileResult(String resultString) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("c.(Ljava/lang/String;)V", this, resultString);
        } else {
            int code = -1;
            String errmsg = null;
            UpdateUserBean result = JsonUtils.fromJson(resultString, UpdateUserBean.class);
            if (result != null) {
                code = result.errcode;
                errmsg = result.errmsg;
            }
            if (code == 0) {
                SharedPrefs.putString("accesstoken", result.accesstoken);
                // The stored mobile is the number from the launching intent, not a value from the
                // server reply.
                SharedPrefs.putString("mobile", phone);
                ToastUtils.show(this, R.string.update_success);
                // Result code 999 tells the caller the number was changed before this screen
                // closes.
                setResult(999);
                finish();
            } else {
                ToastUtils.showText(this, errmsg);
            }
        }
    }

    /**
     * Routes successful replies by request id; ids other than the two endpoints are ignored.
     */
    private class ResultListener extends HttpCallback {

        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onSuccess(int reqCode, String result) {
            if ($blinject != null) {
                $blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(reqCode), result);
            } else {
                switch (reqCode) {
                    case R.string.teacher_account_password:
                        RegSMSVerifyActivity.callHandleResetPwdResult(RegSMSVerifyActivity.this, result);
                        break;
                    case R.string.teacher_member_updatemobile:
                        RegSMSVerifyActivity.callHandleUpdateMobileResult(RegSMSVerifyActivity.this, result);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads the context through a WeakReference and stops once it has been cleared.
     */
    private class WeakHandler extends Handler {

        public static volatile BLRalvoDorInject $blinject;

        private WeakReference<Context> contextRef;

        public WeakHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if ($blinject != null) {
                $blinject.ralvodor$inject("handleMessage.(Landroid/os/Message;)V", this, msg);
            } else {
                super.handleMessage(msg);
                // A cleared reference means the context was collected, so the message is dropped.
                Context context = contextRef.get();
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
}
