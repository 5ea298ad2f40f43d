/*
 * Lets a teacher invite a parent by entering a baby's name and a parent phone number, then sends
 * the invite to the server. Both fields can be typed or filled from pickers:
 * AddParentBabySelectAct for the baby and InviteSelectAty for the contact. Their answers come back
 * through onActivityResult under the two request codes. On submit, the input is checked and packed
 * into one comma-separated data string with the check-in id, and ParentInviteCallback closes the
 * screen with result 999 when the server reports errcode 0. Every method first hands its call to
 * the static $blinject hook when one is set, and then skips its own body.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.util.NetworkUtil;

import com.ralvodor.bean.ParentsContactBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.TeacherBabysParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;

/**
 * 邀请家长...
 */
public class AddParentActivity extends FrameBaseActivity {
    /**
     * Static hook shared by all instances. When it is non-null, each method hands its call to it,
     * with a signature string and its arguments, and does none of its own work. Because the field
     * is volatile, a hook set on another thread is seen on the next call.
     */
    public static volatile BLRalvoDorInject $blinject;

    private String kindergartenId;
    private String checkinId;

    private View leftBtn;
    private TextView titleText;
    private EditText babyNameEdit;
    private View babySelectBtn;
    private EditText phoneEdit;
    private View phoneSelectBtn;
    private TextView rightBtn;

    /**
     * The two request codes let onActivityResult tell which picker returned. They must differ from
     * each other.
     */
    private final int babySelectRequestCode = 10;
    private final int phoneSelectRequestCode = 11;

    /**
     * A single callback instance serves every submit. Its results are told apart by the request id
     * in onSuccess.
     */
    private ParentInviteCallback inviteCallback = new ParentInviteCallback();

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.activity_add_parent);
        }
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }

        leftBtn = this.findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) this.findViewById(R.id.title_bar_center_text);

        babyNameEdit = (EditText) this.findViewById(R.id.et_baby_name);
        babySelectBtn = (View) this.findViewById(R.id.tv_baby_select);

        phoneEdit = (EditText) this.findViewById(R.id.et_phone);
        phoneSelectBtn = (View) this.findViewById(R.id.tv_phone_select);

        rightBtn = (TextView) this.findViewById(R.id.right_btn);

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.btn_add);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }

        leftBtn.setOnClickListener(this);
        babySelectBtn.setOnClickListener(this);
        phoneSelectBtn.setOnClickListener(this);

        rightBtn.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }

        titleText.setText(R.string.add_parent);

        // The check-in id is read once here. Both pickers receive it, and submitInvite sends
        // nothing when it is empty.
        checkinId = getIntent().getStringExtra("checkinid");
        TitleBarUtils.showKeyboard(this, babyNameEdit);

    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }

        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:

                finish();
                break;
            case R.id.tv_baby_select:

                Intent babyIntent = new Intent(this, AddParentBabySelectAct.class);
                // The name typed so far is forwarded. The baby picker passes it to its adapter
                // through setSelectName.
                babyIntent.putExtra("selectName", babyNameEdit.getText().toString());
                babyIntent.putExtra("checkinid", checkinId);
                startActivityForResult(babyIntent, babySelectRequestCode);
                break;
            case R.id.tv_phone_select:

                Intent phoneIntent = new Intent(this, InviteSelectAty.class);
                // Passes the last contact picked, which is null until the contact picker has
                // returned one.
                phoneIntent.putExtra("ParentsContactBean", this.parentContact);
                phoneIntent.putExtra("oper", 1);
                phoneIntent.putExtra("checkinid", checkinId);
                startActivityForResult(phoneIntent, phoneSelectRequestCode);
                break;
            case R.id.right_btn:
                // The event is tracked before validation, so a tap with invalid input is still
                // counted.
                ActionTracker.getInstance().trackEvent(this, 2);
                submitInvite();

                break;
            default:
                break;
        }

    }

    /**
     * Holds the contact chosen in the contact picker. It is sent back to that picker on the next
     * open and is cleared whenever a picker returns no data.
     */
    private ParentsContactBean parentContact;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            // The int codes are boxed because the hook takes Object arguments.
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode),
                    new Integer(resultCode), data);
        } else if (data == null) {
            parentContact = null;
        } else if (requestCode == babySelectRequestCode) {

            TeacherBabysParseBean.Baby baby = (TeacherBabysParseBean.Baby) data.getSerializableExtra("Baby");
            if (baby != null) {
                babyNameEdit.setText(baby.name);
                // Puts the cursor after the inserted name so that further typing appends.
                babyNameEdit.setSelection(babyNameEdit.getText().length());
            }
        } else if (requestCode == phoneSelectRequestCode) {

            parentContact = (ParentsContactBean) data.getSerializableExtra("ParentsContactBean");
            if (parentContact != null) {
                // Only the number is copied into the field. The invite is later built from the
                // field text, so manual edits after picking still count.
                phoneEdit.setText(parentContact.getPhoneNum());
                phoneEdit.setSelection(phoneEdit.getText().length());
            }

        }
    }

    private void submitInvite() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
            return;
        }

        String babyName = babyNameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        // A null or empty kindergarten id is sent as "0" in the data string.
        String kid = (TextUtils.isEmpty(kindergartenId)) ? "0" : kindergartenId;

        // validateInput returns true on failure, so true means stop. It has already shown the tip
        // toast by then.
        if (validateInput(babyName, phone)) {
            return;
        }
        /**
         *   手机号码，手机号码，所在托管id,宝宝名称
         */
        if (!TextUtils.isEmpty(checkinId)) {

            // The phone number fills both of the first two slots. For example, phone P, no
            // kindergarten id and name Tom give "P,P,0,Tom". A comma inside the name or phone
            // would add extra fields.
            String data = String.format("%s,%s,%s,%s", phone, phone, kid, babyName);
            RequestParams params = new RequestParams();
            params.put("checkinid", checkinId);
            params.put("data", data);

            // The string resource id doubles as the request code, and onSuccess matches it against
            // the same id.
            RequestManager.getInstance().request(R.string.teacher_kindergarten_parents_invite2, params, inviteCallback);

        }

    }

    private boolean validateInput(String babyName, String phone) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (Boolean) inject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;)Z", this, babyName, phone);
        }

        // Rejects names shorter than 2 or longer than 10 characters, and any phone that
        // NetworkUtil does not accept. For example, "Li" passes on length and "A" fails. The name
        // is not trimmed, so spaces count.
        if (babyName.length() < 2 || babyName.length() > 10 || !NetworkUtil.isPhoneNumber(phone)) {

            ToastUtils.show(this, R.string.add_parent_tip);
            return true;
        }
        return false;
    }

    /**
     * Inner class, so it can toast on, set the result of and finish the enclosing activity. It has
     * its own separate hook field.
     */
    private class ParentInviteCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onSuccess(int reqCode, String result) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(reqCode), result);
                return;
            }

            if (reqCode == R.string.teacher_kindergarten_parents_invite2) {

                // If the response cannot be parsed into a bean, nothing is shown and the screen
                // stays open.
                BaseBean resultBean = JsonUtils.fromJson(result, BaseBean.class);

                if (resultBean != null) {

                    if (resultBean.errcode == 0) {

                        ToastUtils.show(AddParentActivity.this, R.string.invitebyphone_addparent);
                        // Result code 999 signals success to the caller. AddTeacherActivity uses
                        // the same value to close itself.
                        AddParentActivity.this.setResult(999);
                        AddParentActivity.this.finish();
                    } else {
                        // Non-zero error codes go to the shared handler together with the server
                        // message.
                        HttpErrorHandler.handleError(AddParentActivity.this, resultBean.errcode, resultBean.errmsg);
                    }
                }
            }
        }

    }
}
