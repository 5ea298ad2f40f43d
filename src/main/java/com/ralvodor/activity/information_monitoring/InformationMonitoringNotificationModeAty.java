/*
 * Lets the user edit the name and phone number of a contact, prefilled from the launching intent,
 * and submit them with the intent's kid value. A commit runs three checks in order, then sends the
 * values through RequestManager; ResultCallback finishes the screen with result code 5001 and the
 * values only when the response's errcode is 0. Focus and the soft keyboard are applied 500 ms
 * late through MessageHandler. The two input rows share one layout, so tags rather than view ids
 * tell their cancel buttons apart, and CancelVisibilityWatcher keeps each button visible only
 * while its field has text. findViewById must run before setListener and processBiz, which use the
 * views it assigns, and processBiz must run before any a(TextView) call, which needs the handler.
 */
package com.ralvodor.activity.information_monitoring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import app.common.util.NetworkUtil;

import java.lang.ref.WeakReference;

public class InformationMonitoringNotificationModeAty extends FrameBaseActivity {
    /**
     * Static hook: when it is non-null, each method that reads it passes its call to
     * ralvodor$inject with a signature string and its arguments, and most then return without
     * running their own body.
     */
    public static volatile BLRalvoDorInject $blinject;

    /**
     * The what-code MessageHandler treats as "focus msg.obj and show the keyboard"; any other code
     * is ignored.
     */
    private static final int MSG_SHOW_KEYBOARD = 100;
    /**
     * Both cancel buttons share R.id.btn_cancel, so these tags, set in setListener, are how
     * a(View) and the watchers tell the phone row from the username row.
     */
    private static final String PHONE_CANCEL_TAG = "BTN_CANCEL_PHONE";
    private static final String USERNAME_CANCEL_TAG = "BTN_CANCEL_USERNAME";
    private View tipView;
    private TextView titleText;
    private TextView leftCancelText;
    private Button commitButton;

    private View usernameView;
    private View phoneView;
    private View usernameCancelButton;
    private View phoneCancelButton;
    private EditText usernameEdit;
    private EditText phoneEdit;


    /**
     * One callback instance serves every request; it chooses what to do by the request type passed
     * back to it.
     */
    private HttpCallback resultCallback = new ResultCallback();

    /**
     * Read from the launching intent in processBiz and sent back unchanged with the commit
     * request.
     */
    private String kid;
    /**
     * Prefilled from the intent, replaced by the trimmed field text on commit, and returned to the
     * caller on success.
     */
    private String auditMobile;
    private String auditName;
    private int auditNameInt;

    private InputMethodManager inputMethodManager;
    /**
     * Created in processBiz; a(TextView) posts to it, so that method cannot be called before
     * processBiz.
     */
    private Handler handler;

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        setContentView(R.layout.activity_informationmonitioring_notification_mode);

    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        tipView = findViewById(R.id.tv_tip);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_notification_mode);

        leftCancelText = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelText.setVisibility(View.VISIBLE);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);

        // The 16 dp size is converted to pixels here, which is why setTextSize below is given
        // COMPLEX_UNIT_PX instead of its default sp unit.
        int contentSize = DensityUtils.dip2px(this, 16.0F);
        int contentColor = getResources().getColor(R.color.text_content_common);

        usernameView = findViewById(R.id.view_username);
        phoneView = findViewById(R.id.view_phone);
        // Both rows contain the same child ids, so each lookup is scoped to its row view to reach
        // the right widget.
        usernameCancelButton = usernameView.findViewById(R.id.btn_cancel);
        phoneCancelButton = phoneView.findViewById(R.id.btn_cancel);
        usernameEdit = (EditText) usernameView.findViewById(R.id.edit_content);
        phoneEdit = (EditText) phoneView.findViewById(R.id.edit_content);

        usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        usernameEdit.setTextColor(contentColor);
        usernameEdit.setHint(R.string.information_monitoring_et_username_hint);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        phoneEdit.setTextColor(contentColor);
        phoneEdit.setHint(R.string.login_phone_hint);
        // Caps the phone field at 11 characters; typed or pasted input beyond that is cut off by
        // the filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneEdit.setFilters(filters);

        // Cached for onTouchEvent, which uses it to hide the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        commitButton.setOnClickListener(this);
        leftCancelText.setOnClickListener(this);

        // 清除输入
        phoneCancelButton.setOnClickListener(this);
        usernameCancelButton.setOnClickListener(this);
        phoneCancelButton.setTag(PHONE_CANCEL_TAG);
        usernameCancelButton.setTag(USERNAME_CANCEL_TAG);
        // Each watcher is given the tag of the row it controls, so afterTextChanged knows which
        // cancel button to show or hide.
        usernameEdit.addTextChangedListener(new CancelVisibilityWatcher(USERNAME_CANCEL_TAG));
        phoneEdit.addTextChangedListener(new CancelVisibilityWatcher(PHONE_CANCEL_TAG));
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // Must exist before the a(usernameEdit) call below, which posts to it.
        handler = new MessageHandler(this);

        Intent intent = getIntent();
        kid = intent.getStringExtra("kid");
        auditMobile = intent.getStringExtra("auditMobile");
        auditName = intent.getStringExtra("auditName");
        auditNameInt = intent.getIntExtra("auditName", 0);

        // setText triggers the watchers added in setListener, so a prefilled non-empty value shows
        // its cancel button and a missing extra leaves the field empty with the button hidden.
        usernameEdit.setText(auditName);
        phoneEdit.setText(auditMobile);

        // Username field gets focus and the keyboard 500 ms after the screen is set up.
        a(usernameEdit);
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            // No return and no body follows, so with or without the hook this method does nothing
            // else.
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
            return;
        }
        // Drops any pending keyboard message so it cannot run after the screen is destroyed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        switch (v.getId()) {
            case R.id.navi_left_cancel:
                finish();
                break;
            case R.id.btn_commit:
                a();
                break;
            // Matches either cancel button, since both carry this id; a(View) separates them by
            // tag.
            case R.id.btn_cancel:
                a(v);
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            // The hook's result is unboxed and returned as whether the event was handled.
            return (Boolean) inject.ralvodor$inject("onTouchEvent.(Landroid/view/MotionEvent;)Z", this, event);
        }
        // A press that reaches the activity itself, not consumed by a child view, hides the
        // keyboard of the focused view; HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED
        // in place.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus() != null)) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 展示键盘显示
     *
     * @param editText 焦点
     */
    private void a(TextView editText) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/widget/TextView;)V", this, editText);
            return;
        }
        // Each call queues its own message with the target view in obj; MessageHandler does the
        // focus and keyboard work when it fires 500 ms later.
        Message message = Message.obtain();
        message.obj = editText;
        message.what = MSG_SHOW_KEYBOARD;
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * 提交审核
     */
    private void a() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
            return;
        }
        // The trimmed values are stored in the fields so the request and the result intent carry
        // exactly what was checked.
        auditName = usernameEdit.getText().toString().trim();
        auditMobile = phoneEdit.getText().toString().trim();


        // The first failing check wins and no request is sent: a name of only spaces trims to
        // empty and hits this branch even if the phone number is also invalid; the failing field
        // is then refocused.
        if (TextUtils.isEmpty(auditName)) {
            ToastUtils.showToast(this, getString(R.string.information_monitoring_notification_mode_call_error_tip));
            a(usernameEdit);
        } else if (TextUtils.isEmpty(auditMobile)) {
            ToastUtils.showToast(this, getString(R.string.forgetpwd_err1));
            a(phoneEdit);
        } else if (!NetworkUtil.isPhoneNumber(auditMobile)) {
            ToastUtils.showToast(this, getString(R.string.invitebyphone_dialog_msg));
            a(phoneEdit);
        } else {
            RequestParams params = new RequestParams();
            params.put("auditName", auditName);
            params.put("auditMobile", auditMobile);
            params.put("kid", kid);
            // This screen always sends auditOpen as "1".
            params.put("auditOpen", "1");
            // The string resource id serves as the request type, which ResultCallback switches on
            // when the response arrives.
            RequestManager.getInstance().request(R.string.teacher_inspect_set, params, resultCallback);

        }
    }

    /**
     * Inner class, so it reads the activity's auditName and auditMobile as they stand when the
     * response arrives, i.e. the values a() last stored.
     */
    private class ResultCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void a(int requestType, String result) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, Integer.valueOf(requestType), result);
                return;
            }
            switch (requestType) {
                case R.string.teacher_inspect_set:
                    BaseBean basisBean = JsonUtils.fromJson(result, BaseBean.class);
                    // Only a parsed body with errcode 0 counts as success; a null parse or any
                    // other errcode shows nothing and leaves the screen open.
                    if (null != basisBean && basisBean.errcode == 0) {
                        ToastUtils.showToast(InformationMonitoringNotificationModeAty.this, getString(R.string.btnsetting));
                        Intent data = new Intent(InformationMonitoringNotificationModeAty.this, InformationMonitoringSettingAty.class);
                        data.putExtra("auditMobile", auditMobile);
                        data.putExtra("auditName", auditName);
                        // The caller receives result code 5001 along with the committed name and
                        // phone as extras.
                        setResult(5001, data);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Clears the input belonging to the tapped cancel button.
     */
    private void a(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/view/View;)V", this, v);
            return;
        }
        // A view without a tag gives null, which matches neither branch, so nothing is cleared.
        String tag = (String) v.getTag();
        if (PHONE_CANCEL_TAG.equals(tag)) {
            phoneEdit.setText("");
            phoneEdit.requestFocus();
            // Hidden directly here as well as by the watcher, which also reacts to the text
            // becoming empty.
            phoneCancelButton.setVisibility(View.GONE);
        } else if (USERNAME_CANCEL_TAG.equals(tag)) {
            usernameEdit.setText("");
            usernameEdit.requestFocus();
            usernameCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * One instance per input field, bound to that field's cancel-button tag.
     */
    private class CancelVisibilityWatcher implements TextWatcher {
        public static volatile BLRalvoDorInject $blinject;

        private String tag;

        public CancelVisibilityWatcher(String tag) {
            this.tag = tag;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                // The hook is called without a return and no body follows; only afterTextChanged
                // does work.
                inject.ralvodor$inject("beforeTextChanged.(Ljava/lang/CharSequence;III)V", this, s,
                        Integer.valueOf(start), Integer.valueOf(count), Integer.valueOf(after));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onTextChanged.(Ljava/lang/CharSequence;III)V", this, s,
                        Integer.valueOf(start), Integer.valueOf(before), Integer.valueOf(count));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("afterTextChanged.(Landroid/text/Editable;)V", this, s);
                return;
            }
            // Button is GONE for empty text and VISIBLE otherwise, e.g. deleting the last phone
            // digit hides the phone cancel button.
            if (PHONE_CANCEL_TAG.equals(tag)) {
                phoneCancelButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            } else if (USERNAME_CANCEL_TAG.equals(tag)) {
                usernameCancelButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a delayed message still queued does not keep
     * the activity reachable through the handler.
     */
    private static final class MessageHandler extends Handler {
        public static volatile BLRalvoDorInject $blinject;
        private final WeakReference<Context> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("handleMessage.(Landroid/os/Message;)V", this, msg);
                return;
            }
            // If the activity has been collected, the message is dropped without touching the
            // view.
            if (null != activityRef.get()) {
                switch (msg.what) {
                    case MSG_SHOW_KEYBOARD:
                        TextView tv = ((TextView) msg.obj);
                        tv.requestFocus();
                        // The input method service is looked up through the activity held by the
                        // weak reference.
                        InputMethodManager imc = (InputMethodManager) activityRef.get().getSystemService(INPUT_METHOD_SERVICE);
                        imc.showSoftInput(tv, 0);
                        break;
                }
            }
        }
    }
}
