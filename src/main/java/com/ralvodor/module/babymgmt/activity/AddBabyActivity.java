/*
 * Collects a new baby's name, a parent role and a phone number, checks them, and sends them to the
 * server together with the class and kindergarten ids from the launching intent. The role comes
 * from SelParentActivity (request code 888) and the phone number from the InviteSelectAty phone
 * book (request code 1002); onActivityResult writes each result into its text view, and submit
 * later reads those views back. On success it posts ChangeEvent(1) and closes. Error code 3059
 * gets a dialog that names the baby, and every other failure gets a generic dialog.
 */
package com.ralvodor.module.babymgmt.activity;

import app.common.util.NetworkUtil;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.InviteSelectAty;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ResponseUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.MarqueeText;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

/**
 * 添加宝宝
 */
public class AddBabyActivity extends FrameBaseActivity {

    private MarqueeText titleView;
    private TextFont leftText;
    /**
     * phoneText gets its value from the phone-book result in onActivityResult, and submit reads it
     * as the mobile number.
     */
    private TextView backText, parentIdenText, phoneText;
    private LinearLayout backLayout;
    private Button rightButton, rightMostButton;
    private EditText nameEdit;
    private ImageView cancelButton, phoneIcon;
    private LinearLayout parentIdenLayout;
    /**
     * Read from the "classid" extra in processBiz; it stays null when the extra is absent. It is
     * sent both to the phone book picker and with the add request.
     */
    private String classId;
    /**
     * Read from the "kindergartenid" extra and sent as the "kid" request parameter.
     */
    private String kindergartenId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymgmt_add_baby);
    }

    @Override
    protected void findViewById() {
        // The shared title-bar and input ids come from com.ralvodor.wallet.R, while this screen's
        // own rows use the module R; all of them must exist in the same layout.
        titleView = (MarqueeText) findViewById(com.ralvodor.wallet.R.id.tv_title);
        leftText = (TextFont) findViewById(com.ralvodor.wallet.R.id.text_left);
        backText = (TextView) findViewById(com.ralvodor.wallet.R.id.text_back);
        rightMostButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_right_most);
        rightButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_right);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        nameEdit = (EditText) findViewById(com.ralvodor.wallet.R.id.edit_content);
        cancelButton = (ImageView) findViewById(com.ralvodor.wallet.R.id.btn_cancel);
        parentIdenLayout = (LinearLayout) findViewById(R.id.text_parent_iden);
        parentIdenText = (TextView) findViewById(R.id.tv_parent_iden);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);

        // Turns the title bar into Cancel / Add baby / Confirm. The far-right button acts as
        // Confirm and the plain right button is hidden, so btn_right_most is the only submit
        // trigger.
        rightButton.setVisibility(View.GONE);
        rightMostButton.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        backLayout.setVisibility(View.VISIBLE);
        backText.setText(com.ralvodor.wallet.R.string.cancel);
        titleView.setText(R.string.add_baby);
        rightMostButton.setText(R.string.confirm);
        nameEdit.setHint(R.string.babymgmt_add_baby_name_tip);
        nameEdit.requestFocus();
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The watcher keeps the clear button's visibility in step with whether the name field is
        // empty.
        nameEdit.addTextChangedListener(new BabyNameWatcher());
    }

    @Override
    protected void setListener() {
        cancelButton.setOnClickListener(this);
        parentIdenText.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        backText.setOnClickListener(this);
        rightMostButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The ids are read here, so a click that starts the phone book before this runs would send
        // a null class id.
        Intent intent = getIntent();
        classId = intent.getStringExtra("classid");
        kindergartenId = intent.getStringExtra("kindergartenid");
    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id. The ids are only registered in setListener, and
        // unmatched ids fall through and do nothing.
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.text_back:
                onBackPressed();
                break;
            case com.ralvodor.wallet.R.id.btn_right_most:
                submit();
                break;
            case R.id.tv_parent_iden:
                Intent intent = new Intent(this, SelParentActivity.class);
                // Passes the role currently shown, which is empty the first time, so the picker
                // can mark it. The choice comes back under request code 888.
                intent.putExtra("role_parent_selected", parentIdenText.getText().toString());
                IntentUtils.startForResult(this, intent, 888);
                break;
            case R.id.iv_phone:
                // 电话本
                intent = new Intent(this, InviteSelectAty.class);
                // Opens the contact picker with oper 1 and the class id. The picked contact
                // returns under request code 1002 and also records an analytics event.
                intent.putExtra("oper", 1);
                intent.putExtra("classid", classId);
                IntentUtils.startForResult(this, intent, 1002);
                UmengUtils.recordEvent(this, getString(R.string.event_kid_addkid_phonenumbook));
                break;
            case com.ralvodor.wallet.R.id.btn_cancel:
                clearName();
                break;
        }
    }


    /**
     * Shows the clear button only while the name has text. For example, typing "A" makes it
     * visible, and deleting that one character hides it again.
     */
    private final class BabyNameWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Setting an empty string fires BabyNameWatcher, which hides the clear button. Requesting
     * focus keeps the cursor in the name field for re-entry.
     */
    private void clearName() {
        nameEdit.setText("");
        nameEdit.requestFocus();
    }

    /**
     * Only the request code and the presence of data decide what happens here; resultCode is not
     * examined, so any result that carries data is applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 888) {
            if (data != null) {
                String parentStr = data.getStringExtra("role_parent_item");
                // If the extra is missing, parentStr is null and the label becomes empty, so
                // submit will then warn that the role is empty.
                parentIdenText.setText(parentStr);
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                PhoneContactBean phoneBean = (PhoneContactBean) data.getSerializableExtra("ParentsContactBean");
                // A result without a PhoneContactBean leaves the phone number already shown
                // unchanged.
                if (phoneBean != null) {
                    phoneText.setText(phoneBean.getPhoneNum());
                }
            }
        }
    }

    @Override
    public void refresh(Object... objs) {
    }

    /**
     * Checks run in a fixed order: name, role, empty phone, then phone format, and the first
     * failure shows its warning and stops. For example, with the name "Tom" and no role, only the
     * role warning appears and the phone is never checked. TextUtils.isEmpty tests length only, so
     * a name made of spaces passes.
     */
    private void submit() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showWarning(R.string.babymgmt_add_baby_empty_name);
            return;
        }

        String role = parentIdenText.getText().toString();
        if (TextUtils.isEmpty(role)) {
            ToastUtils.showWarning(R.string.babymgmt_add_baby_empty_iden);
            return;
        }

        String mobile = phoneText.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showWarning(R.string.babymgmt_add_baby_empty_phone);
            return;
        }
        if (!NetworkUtil.isValidPhone(mobile)) {
            ToastUtils.showWarning(R.string.illegal_phone_number);
            return;
        }
        // Maps the displayed role text to a numeric id through SelParentActivity, and the request
        // carries both the text and that id.
        int title = SelParentActivity.getIdByTitle(role);
        addBaby(name, role, title, mobile);

    }

    /**
     * Sends the add request without a session and gives no progress indicator while it is in
     * flight. The parameters are final so the callback can reuse name for the exists dialog.
     */
    private void addBaby(final String name, final String role, final int title, final String mobile) {
        RequestParams params = new RequestParams();
        params.setNeedSession(false);
        params.addParam("name", name);
        params.addParam("role", role);
        params.addParam("title", title);
        params.addParam("mobile", mobile);
        params.addParam("classid", classId);
        params.addParam("kid", kindergartenId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_baby_addBaby, params, new HttpCallback() {

            @Override
            public void onSuccess(int action, String response) {
                // fromJsonSafe is used so that a malformed body is still passed to ResponseUtil,
                // which then decides among success, code 3059 and the generic failure branch.
                BaseBean bean = (BaseBean) GsonUtil.fromJsonSafe(response, BaseBean.class);
                if (ResponseUtil.isSuccess(bean)) {
                    UmengUtils.recordEvent(AddBabyActivity.this, getString(R.string.event_kid_addkid_truenfo));
                    ToastUtils.showMessage(R.string.babymgmt_add_baby_ok);
                    // Listeners receive ChangeEvent(1) for an added baby; AddParentActivity posts
                    // 2 for an added parent.
                    EventBus.post(new ChangeEvent(1)); // 发通知
                    finish();
                } else if (ResponseUtil.isErrorCode(bean, 3059)) {
                    showExistDialog(name);
                } else {
                    showFailDialog();
                }
            }

            @Override
            public void onFailure(int action, Throwable error) {
                showFailDialog();
            }

            // Builds a one-button (btnType 1) dialog whose content is the babymgmt_add_baby_exits
            // string formatted with the entered name. Its click listener does nothing extra.
            private void showExistDialog(String name) {
                UmengUtils.recordEvent(AddBabyActivity.this, getString(R.string.event_kid_addkid_falseinfo));
                DialogConfirmBean dialogConfirmBean = new DialogConfirmBean();
                dialogConfirmBean.btnType = 1;
                dialogConfirmBean.mTitle = getString(R.string.fail_to_add_info);
                dialogConfirmBean.mContent = getString(R.string.babymgmt_add_baby_exits, name);
                dialogConfirmBean.mOnClickBtn = new DialogClickListener() {
                    @Override
                    public void onClick(View v, int flag) {

                    }
                };
                // The dialog is stored in the inherited mDialogConfirm field, replacing any
                // earlier reference.
                mDialogConfirm = new ConfirmDialog(AddBabyActivity.this);
                mDialogConfirm.setConfirmBean(dialogConfirmBean);
                mDialogConfirm.show();
            }

            // Same as the exists dialog but without a content line. Both dialogs record the same
            // "false info" analytics event, and a network failure lands here too.
            private void showFailDialog() {
                UmengUtils.recordEvent(AddBabyActivity.this, getString(R.string.event_kid_addkid_falseinfo));
                DialogConfirmBean dialogConfirmBean = new DialogConfirmBean();
                dialogConfirmBean.btnType = 1;
                dialogConfirmBean.mTitle = getString(R.string.fail_to_add_info);
                dialogConfirmBean.mOnClickBtn = new DialogClickListener() {
                    @Override
                    public void onClick(View v, int flag) {

                    }
                };
                mDialogConfirm = new ConfirmDialog(AddBabyActivity.this);
                mDialogConfirm.setConfirmBean(dialogConfirmBean);
                mDialogConfirm.show();
            }
        });
    }
}
