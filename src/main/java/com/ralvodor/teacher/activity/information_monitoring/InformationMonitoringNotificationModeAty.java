/*
 * Screen for setting the name and mobile number that notifications go to. The intent supplies kid
 * and the current name and number, which prefill two edit fields; the handler then focuses the
 * name field and shows the keyboard after 500 ms. Each field has its own clear button, told apart
 * by a string tag, and a watcher bound to the same tag shows or hides it. On commit the trimmed
 * values are validated and sent with auditOpen=1 in a GET request. A response with errcode 0
 * returns the values with result code 5001 and closes the screen.
 */
package com.ralvodor.teacher.activity.information_monitoring;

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

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import app.common.util.NetworkUtil;

import java.lang.ref.WeakReference;

/**
 * 信息获取设置-通知方式
 */
public class InformationMonitoringNotificationModeAty extends FrameBaseActivity {

    /**
     * Shared keys: clearField and TagTextWatcher compare against these strings to pick the field,
     * so they must match the tags set in setListener.
     */
    private static final String TAG_CANCEL_PHONE = "BTN_CANCEL_PHONE";
    private static final String TAG_CANCEL_USERNAME = "BTN_CANCEL_USERNAME";
    /**
     * The what code for delayed keyboard requests, handled by NotificationHandler.
     */
    private static final int MSG_SHOW_KEYBOARD = 100;
    private TextView titleText;
    private TextView leftCancelText;
    private Button commitButton;
    private View tipView;
    private View phoneCancel;
    private View usernameCancel;
    private View phoneView;
    private View usernameView;
    private EditText phoneEdit;
    private EditText usernameEdit;

    private Handler handler;

    /**
     * Taken from the intent and only echoed back in the request.
     */
    private String kid;
    /**
     * Prefilled from the intent, then overwritten by submit with the trimmed input that is sent
     * and returned in the result intent.
     */
    private String auditMobile;
    private String auditName;
    private int auditValue;
    private InputMethodManager inputMethodManager;

    /**
     * Created with the activity; its onSuccess reads auditName and auditMobile from this instance.
     */
    private HttpCallback callback = new InspectSetCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_notification_mode);
    }

    @Override
    protected void findViewById() {
        tipView = findViewById(R.id.tv_tip);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_notification_mode);
        leftCancelText = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelText.setVisibility(View.VISIBLE);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.btn_ok);
        commitButton.setVisibility(View.VISIBLE);

        // One pixel size, converted from 16 dip, is shared by both fields.
        int textSize = DensityUtils.dip2px(this, 16.0F);
        int textColor = getResources().getColor(R.color.text_content_common);

        usernameView = findViewById(R.id.view_username);
        phoneView = findViewById(R.id.view_phone);
        // Both included views use the same child ids, so each lookup is scoped to its parent view
        // to reach the right button and field.
        usernameCancel = usernameView.findViewById(R.id.btn_cancel);
        phoneCancel = phoneView.findViewById(R.id.btn_cancel);
        usernameEdit = (EditText) usernameView.findViewById(R.id.edit_content);
        phoneEdit = (EditText) phoneView.findViewById(R.id.edit_content);
        usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        usernameEdit.setTextColor(textColor);
        usernameEdit.setHint(R.string.information_monitoring_et_username_hint);
        // Numeric keyboard, with typed input capped at 11 characters by the filter below.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        phoneEdit.setTextColor(textColor);
        phoneEdit.setHint(R.string.login_phone_hint);
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneEdit.setFilters(filters);

        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        leftCancelText.setOnClickListener(this);
        phoneCancel.setOnClickListener(this);
        usernameCancel.setOnClickListener(this);
        // Both clear buttons have the id btn_cancel, so these tags are the only way onClick can
        // tell them apart.
        phoneCancel.setTag(TAG_CANCEL_PHONE);
        usernameCancel.setTag(TAG_CANCEL_USERNAME);
        usernameEdit.addTextChangedListener(new TagTextWatcher(TAG_CANCEL_USERNAME));
        phoneEdit.addTextChangedListener(new TagTextWatcher(TAG_CANCEL_PHONE));
    }

    @Override
    protected void processBiz() {
        // Must exist before showKeyboardDelayed below, which sends to it.
        handler = new NotificationHandler(this);

        Intent intent = getIntent();
        kid = intent.getStringExtra("kid");
        auditMobile = intent.getStringExtra("auditMobile");
        auditName = intent.getStringExtra("auditName");
        auditValue = intent.getIntExtra("auditName", 0);
        // setText triggers the watchers, so a prefilled field shows its clear button; a missing
        // extra leaves the field empty.
        usernameEdit.setText(auditName);
        phoneEdit.setText(auditMobile);

        // The name field takes focus first.
        showKeyboardDelayed(usernameEdit);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_left_cancel:
                finish();
                break;
            case R.id.btn_cancel:
                clearField(v);
                break;
            case R.id.btn_commit:
                submit();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击空白 收起键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 延后调用键盘
     */
    private void showKeyboardDelayed(TextView textView) {
        // The target field travels in msg.obj. After 500 ms the handler focuses it and shows the
        // keyboard, and onDestroy removes any still-pending message.
        Message msg = Message.obtain();
        msg.obj = textView;
        msg.what = MSG_SHOW_KEYBOARD;
        handler.sendMessageDelayed(msg, 500);
    }

    private void submit() {
        // Fields are updated before validation, so the success callback returns exactly the values
        // that were sent.
        auditName = usernameEdit.getText().toString().trim();
        auditMobile = phoneEdit.getText().toString().trim();
        // Checks stop at the first failure and move the keyboard to the field at fault; for
        // example, a name with an empty number focuses the phone field.
        if (TextUtils.isEmpty(auditName)) {
            ToastUtils.showToast(getString(R.string.information_monitoring_notification_mode_call_error_tip));
            showKeyboardDelayed(usernameEdit);
            return;
        }

        if (TextUtils.isEmpty(auditMobile)) {
            ToastUtils.showToast(getString(R.string.forgetpwd_err1));
            showKeyboardDelayed(phoneEdit);
            return;
        }

        if (!NetworkUtil.isPhoneNumber(auditMobile)) {
            ToastUtils.showToast(getString(R.string.invitebyphone_dialog_msg));
            showKeyboardDelayed(phoneEdit);
            return;
        }

        // The reply reaches InspectSetCallback, labelled with the same string resource id that is
        // passed as the request id here.
        RequestParams params = new RequestParams();
        params.put("auditName", auditName);
        params.put("auditMobile", auditMobile);
        params.put("kid", kid);
        params.put("auditOpen", "1");

        HttpManager.getInstance().requestServer3Get(R.string.teacher_inspect_set, params, callback);
    }

    /**
     * 根据被点击的清除按钮清空对应的输入框
     */
    private void clearField(View btnCancel) {
        // Tag set in setListener; a view with any other tag changes nothing.
        String tag = (String) btnCancel.getTag();
        if (TAG_CANCEL_PHONE.equals(tag)) {
            phoneEdit.setText("");
            phoneEdit.requestFocus();
            phoneCancel.setVisibility(View.GONE);
        } else if (TAG_CANCEL_USERNAME.equals(tag)) {
            usernameEdit.setText("");
            usernameEdit.requestFocus();
            usernameCancel.setVisibility(View.GONE);
        }
    }

    private class TagTextWatcher implements TextWatcher {
        private String tag;

        public TagTextWatcher(String tag) {
            this.tag = tag;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The tag fixed at construction decides which clear button this watcher controls.
            if (TAG_CANCEL_PHONE.equals(tag)) {
                phoneCancel.setVisibility(!TextUtils.isEmpty(s.toString())
                        ? View.VISIBLE : View.GONE);
            } else if (TAG_CANCEL_USERNAME.equals(tag)) {
                usernameCancel.setVisibility(!TextUtils.isEmpty(s.toString())
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Holds the activity weakly; once it is gone, incoming messages are dropped.
     */
    private static final class NotificationHandler extends Handler {
        private final WeakReference<Context> activityRef;

        public NotificationHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = activityRef.get();
            if (context == null) {
                return;
            }
            // 显示键盘
            if (msg.what == MSG_SHOW_KEYBOARD) {
                // msg.obj is the field passed to showKeyboardDelayed.
                TextView editText = (TextView) msg.obj;
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }
    }

    private class InspectSetCallback extends HttpCallback {

        @Override
        public void onSuccess(int lable, String json) {
            // lable identifies which request a reply belongs to; replies for other labels are
            // ignored.
            if (lable == R.string.teacher_inspect_set) {
                BaseBean basisBean = GsonUtil.fromJson(json, BaseBean.class);
                // A null parse result or a nonzero errcode shows nothing and leaves the screen
                // open.
                if (basisBean != null && basisBean.errcode == 0) {
                    ToastUtils.showToast(InformationMonitoringNotificationModeAty.this.getString(R.string.btnsetting));
                    Intent intent = new Intent(InformationMonitoringNotificationModeAty.this, InformationMonitoringSettingAty.class);
                    intent.putExtra("auditMobile", auditMobile);
                    intent.putExtra("auditName", auditName);
                    // The caller receives result code 5001 with the trimmed name and number as
                    // extras.
                    InformationMonitoringNotificationModeAty.this.setResult(5001, intent);
                    InformationMonitoringNotificationModeAty.this.finish();
                }
            }
        }
    }
}
