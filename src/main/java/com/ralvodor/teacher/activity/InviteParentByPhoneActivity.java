/*
 * Collects one parent's phone number and name and sends them as a parent invite. loadLayout reads
 * the check-in and kindergarten ids from the Intent, and findViewById sets up two input rows built
 * from the same layout, each with its own clear button. The clear buttons are visible only while
 * their field holds text. The add button checks the phone number and then the name length before
 * sending. On errcode 0 the callback returns result code 999 and finishes. processBiz opens the
 * keyboard for the phone field after a short delay.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.common.util.NetworkUtil;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

/**
 * @Description 手机号邀请家长
 */

public class InviteParentByPhoneActivity extends FrameBaseActivity {

    private View leftButton;
    private TextView titleText;
    private Button rightButton;
    private EditText phoneEdit;
    private EditText nameEdit;

    /**
     * Used only to delay the keyboard request in processBiz.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();
    private int pendingState;
    private String kindergartenId;
    private HttpCallback callback = new ParentInviteResultCallback();
    private String checkinId;
    private View clearPhoneButton;
    private View clearNameButton;

    /**
     * Overrides onResult rather than onSuccess. Only the parent-invite reply is handled, and a
     * reply that cannot be parsed returns silently and leaves the screen open.
     */
    private class ParentInviteResultCallback extends HttpCallback {

        @Override
        public void onResult(int whatResult, String jsonData) {
            BaseBean bean = null;
            switch (whatResult) {
                case R.string.teacher_kindergarten_parents_invite:
                    bean = GsonUtil.fromJson(jsonData, BaseBean.class);
                    if (null == bean) return;
                    if (bean.errcode == 0) {
                        showToast(R.string.invitebyphone_addparent);
                        // Result code 999 is handed back to the launching screen together with the
                        // finish.
                        setResult(999);
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplicationContext(), bean.errcode, bean.errmsg);
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                validateAndInvite();
                break;
        }
    }

    private void validateAndInvite() {
        String phoneNumber = phoneEdit.getText().toString();
        // The phone number is checked first; the name is checked only once the number passes.
        if (!NetworkUtil.isPhoneNumber(phoneNumber)) {
            ToastUtils.showRes(R.string.illegal_phone_number);
            return;
        }
        int length = nameEdit.getText().toString().length();
        // Accepts names of 2 to 9 characters. For example, "Al" (2) passes, while a 10-character
        // name, the longest the input filter lets through, shows the error.
        if (length < 2 || length >= 10) {
            showToast(R.string.clscontact_error);
        } else {
            submitInvite();
        }
    }

    private void showToast(int textId) {
        ToastUtils.showRes(textId);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.add_parent_by_number);
        // The ids are read here so submitInvite can use checkinId; kindergartenId is stored but
        // not sent in this request.
        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
    }

    @Override
    protected void findViewById() {
        RelativeLayout rel_top = (RelativeLayout) findViewById(R.id.rel_top);
        leftButton = rel_top.findViewById(R.id.navi_bar_leftbtn);
        rightButton = (Button) rel_top.findViewById(R.id.right_btn);
        rightButton.setText(R.string.btn_add);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.invitebyphone_dialog_title1);
        // Both rows use the same child ids (edit_content, btn_cancel), so each lookup is scoped to
        // its own row layout.
        RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.rel_mobile);
        phoneEdit = (EditText) phoneLayout.findViewById(R.id.edit_content);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setHint(R.string.invitebyphone_hint1);

        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.rel_name);
        nameEdit = (EditText) nameLayout.findViewById(R.id.edit_content);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setHint(R.string.clscontact_name_hint);
        // Caps typing at 10 characters; validateAndInvite applies the tighter upper bound.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        RelativeLayout errorLayout = (RelativeLayout) findViewById(R.id.rel_error);
        // The error row from the shared layout is not used on this screen.
        errorLayout.setVisibility(View.GONE);

        clearNameButton = nameLayout.findViewById(R.id.btn_cancel);
        clearPhoneButton = phoneLayout.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides this button
                // again.
                phoneEdit.setText("");
                phoneEdit.requestFocus();
            }
        });
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
                nameEdit.requestFocus();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each clear button is shown only while its field holds at least one character.
                if (s.length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void processBiz() {
        // Waits 500 ms so the phone field is on screen before the keyboard is requested for it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                m.showSoftInput(phoneEdit, 0);
            }
        }, 500);
    }

    @Override
    public void refresh(Object... param) {

    }

    private void submitInvite() {
        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        params.put("data", buildInviteData());
        HttpManager.getInstance().requestServer3Get(R.string.teacher_kindergarten_parents_invite, params, callback);
    }

    //拼装邀请家长数据
    private String buildInviteData() {
        // Uses the same "phone,name,email|" entry format as the contact-list invite, with the
        // email left empty. For example, phone 13800000000 and name "Ann" give
        // "13800000000,Ann,,|".
        String layoutSpace = "|";
        String divisionSpace = ",";
        return phoneEdit.getText().toString() + divisionSpace + nameEdit.getText().toString() + divisionSpace + divisionSpace + layoutSpace;
    }
}
