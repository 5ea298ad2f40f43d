/*
 * Adds a parent to an existing baby, identified by babyId from the launching intent. The role is
 * picked in SelParentActivity (request code 888), and the phone number is typed or picked from the
 * phone book (request code 1002). The title-bar action runs submit, which validates the inputs and
 * then sends them with the class, kindergarten and baby ids. A progress dialog covers the request,
 * and both callback paths dismiss it before they act. Success posts ChangeEvent(2) and closes the
 * screen; code 3059 shows the server's message, and anything else shows a failure dialog.
 */
package com.ralvodor.module.babymgmt.activity;

import app.common.util.NetworkUtil;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ResponseUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.Custom.CusTitleBar;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

/**
 * 宝宝管理添加家长
 */
public class AddParentActivity extends FrameBaseActivity {
    /**
     * Key of a string-list extra that is copied from this activity's launch intent to
     * SelParentActivity without change. If the caller did not set it, a null list is forwarded.
     */
    public static final String ROLE_PARENT_UNSELECTABLE = "role_parent_unselectable";

    private CusTitleBar titleBar;
    private TextView parentIdenText;
    private EditText phoneEdit;
    private ImageView phoneIcon;
    private String classId;
    private String kindergartenId;
    /**
     * Defaults to -1 when the "babymgmt_baby_id" extra is missing, and it is sent as "babyid"
     * either way.
     */
    private int babyId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymgmt_add_parent);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusTitleBar) findViewById(R.id.title_bar);
        parentIdenText = (TextView) findViewById(R.id.tv_parent_iden);
        phoneEdit = (EditText) findViewById(R.id.tv_phone);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);

        titleBar.setTitle(R.string.add_parent);

        // The title-bar action is the only submit trigger; this class's own onClick is empty.
        titleBar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void setListener() {
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteFromContacts();
            }
        });

        parentIdenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseParent();
            }
        });
    }

    private void chooseParent() {
        // Sends the current role text so the picker can mark it, along with the caller's list
        // under ROLE_PARENT_UNSELECTABLE.
        Intent intent = new Intent(this, SelParentActivity.class)
                .putExtra("role_parent_selected", parentIdenText.getText().toString())
                .putExtra(ROLE_PARENT_UNSELECTABLE, getIntent().getStringArrayListExtra
                        (ROLE_PARENT_UNSELECTABLE));
        IntentUtils.startForResult(this, intent, 888);
    }

    private void inviteFromContacts() {
        // 电话本
        Intent intent = new Intent(this, InviteSelectAty.class);
        // Uses the same picker contract as AddBabyActivity: oper 1, the class id, and a
        // PhoneContactBean returned under request code 1002.
        intent.putExtra("oper", 1);
        intent.putExtra("classid", classId);
        IntentUtils.startForResult(this, intent, 1002);
        UmengUtils.recordEvent(AddParentActivity.this, getString(R.string.enent_kid_family_addparent_phonenumbook));
    }

    /**
     * Only the request code and the presence of data decide what happens here; resultCode is not
     * examined.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 888) {
            if (data != null) {
                String selParent = data.getStringExtra("role_parent_item");
                parentIdenText.setText(selParent);
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                PhoneContactBean phoneBean = (PhoneContactBean) data.getSerializableExtra("ParentsContactBean");
                if (phoneBean != null) {
                    // The contact's number fills the editable phone field, so the user can still
                    // change it before submitting.
                    phoneEdit.setText(phoneBean.getPhoneNum());
                }
            }
        }
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        classId = intent.getStringExtra("classid");
        kindergartenId = intent.getStringExtra("kindergartenid");
        babyId = intent.getIntExtra("babymgmt_baby_id", -1);
    }

    /**
     * Clicks are handled by the anonymous listeners set in findViewById and setListener, so this
     * override has nothing to do.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Unlike adding a baby, there is no name to check. The role, the empty phone and the phone
     * format are checked in that order, and the first failure shows a warning and stops.
     */
    private void submit() {
        String role = parentIdenText.getText().toString();
        if (TextUtils.isEmpty(role)) {
            ToastUtils.showWarning(R.string.babymgmt_add_baby_empty_iden);
            return;
        }
        String mobile = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showWarning(R.string.babymgmt_add_baby_empty_phone);
            return;
        }
        if (!NetworkUtil.isValidPhone(mobile)) {
            ToastUtils.showWarning(R.string.illegal_phone_number);
            return;
        }
        // Converts the role text to the numeric title id that is sent alongside the text.
        int title = SelParentActivity.getIdByTitle(role);
        addParent(role, title, mobile);
    }

    private void addParent(final String role, final int title, final String mobile) {
        RequestParams params = new RequestParams();
        params.setNeedSession(false);
        params.addParam("role", role);
        params.addParam("title", title);
        params.addParam("mobile", mobile);
        params.addParam("classid", classId);
        params.addParam("kid", kindergartenId);
        params.addParam("babyid", babyId);

        // The progress dialog opens before the request, so each callback path must call dismiss
        // first or it would stay on screen.
        ProgressDialogUtil.show(this,getString(com.ralvodor.wallet.R.string.please_wait));
        HttpManager.getInstance().requestServer3Get(R.string.teacher_baby_addParents,
                params, new HttpCallback() {

                    @Override
                    public void onSuccess(int action, String response) {
                        ProgressDialogUtil.dismiss();
                        BaseBean bean = (BaseBean) GsonUtil.fromJsonSafe(response, BaseBean.class);
                        if (ResponseUtil.isSuccess(bean)) {
                            ToastUtils.showMessage(R.string.babymgmt_add_baby_ok);
                            EventBus.post(new ChangeEvent(2)); // 发通知
                            finish();
                        } else if (ResponseUtil.isErrorCode(bean, 3059)) {
                            // For code 3059 the server's errmsg is shown; when it is empty, the
                            // local babymgmt_add_parent_info_repeat warning is used instead.
                            showErrorMessage(bean.errmsg);
                        } else {
                            showFailDialog();
                        }
                    }

                    @Override
                    public void onFailure(int action, Throwable error) {
                        ProgressDialogUtil.dismiss();
                        showFailDialog();
                    }

                    private void showErrorMessage(String msg) {
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showWarning(R.string.babymgmt_add_parent_info_repeat);
                        } else {
                            ToastUtils.showMessage(msg);
                        }
                    }

                    // A one-button dialog with only a title; unlike AddBabyActivity, this version
                    // records no analytics event.
                    private void showFailDialog() {
                        DialogConfirmBean dialogConfirmBean = new DialogConfirmBean();
                        dialogConfirmBean.btnType = 1;
                        dialogConfirmBean.mTitle = getString(R.string.fail_to_add_info);
                        dialogConfirmBean.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClick(View v, int flag) {
                            }
                        };
                        mDialogConfirm = new ConfirmDialog(AddParentActivity.this);
                        mDialogConfirm.setConfirmBean(dialogConfirmBean);
                        mDialogConfirm.show();
                    }
                });
    }

    @Override
    public void refresh(Object... params) {

    }
}
