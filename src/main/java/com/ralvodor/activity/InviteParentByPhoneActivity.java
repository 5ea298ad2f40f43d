package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;

/**
 * 手机号邀请家长
 */
public class InviteParentByPhoneActivity extends FrameBaseActivity {
    /**
     * When set, every method here hands its call to this field and skips its own body. Each nested
     * class checks its own field instead.
     */
    public static volatile BLRalvoDorInject $blinject;

    private View leftBtn;
    private Button rightBtn;
    private TextView titleText;
    private EditText mobileEdit;
    private EditText nameEdit;
    private String kindergartenId;
    private String checkinId;
    private View cancelMobileBtn;
    private View cancelNameBtn;
    private int pendingCode;

    /**
     * Created on the UI thread and used only to delay the first focus request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    private HttpCallback callback = new InviteCallback();

    @Override
    public void loadLayout() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("loadLayout.()V", this);
            return;
        }

        setContentView(R.layout.add_parent_by_number);
        // The ids are read here, before the views exist. checkinId is sent with every invite.
        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
    }

    @Override
    public void findViewById() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("findViewById.()V", this);
            return;
        }

        RelativeLayout root = (RelativeLayout) findViewById(R.id.rel_top);
        leftBtn = root.findViewById(R.id.navi_bar_leftbtn);
        rightBtn = (Button) root.findViewById(R.id.right_btn);
        rightBtn.setText(R.string.btn_add);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.invitebyphone_dialog_title1);
        RelativeLayout rlMobile = (RelativeLayout) findViewById(R.id.rel_mobile);
        // Both rows use the same edit_content and btn_cancel ids. Each lookup must therefore start
        // from its own row layout, or both fields would resolve to the same view.
        mobileEdit = (EditText) rlMobile.findViewById(R.id.edit_content);
        mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileEdit.setHint(R.string.invitebyphone_hint1);
        RelativeLayout rlName = (RelativeLayout) findViewById(R.id.rel_name);
        nameEdit = (EditText) rlName.findViewById(R.id.edit_content);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setHint(R.string.clscontact_name_hint);
        // Input is capped at 10 chars. submit() still needs the length to be 2 to 9.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        ((RelativeLayout) findViewById(R.id.rel_error)).setVisibility(View.GONE);
        cancelNameBtn = rlName.findViewById(R.id.btn_cancel);
        cancelMobileBtn = rlMobile.findViewById(R.id.btn_cancel);
    }

    @Override
    public void setListener() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("setListener.()V", this);
            return;
        }

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        cancelMobileBtn.setOnClickListener(new CancelMobileListener());
        cancelNameBtn.setOnClickListener(new CancelNameListener());
        mobileEdit.addTextChangedListener(new MobileWatcher());
        nameEdit.addTextChangedListener(new NameWatcher());
    }

    @Override
    public void onClick(View v) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }

        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void processBiz() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("processBiz.()V", this);
            return;
        }

        // Focus is requested 500 ms after setup, through FocusRunnable.
        handler.postDelayed(new FocusRunnable(), 500L);
    }

    @Override
    public void refresh(Object... params) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
            return;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.()V", this);
            return;
        }

        // When the call on the mobile text returns false, this shows illegal_phone_number and
        // sends nothing. Otherwise a name of 2 to 9 chars is sent, and any other length shows
        // clscontact_error.
        if (b.a.a.h.a(mobileEdit.getText().toString())) {
            int nameSize = nameEdit.getText().toString().length();
            if (nameSize < 2 || nameSize >= 10) {
                showToast(R.string.clscontact_error);
            } else {
                submitInvite();
            }
        } else {
            Toast.makeText(this, R.string.illegal_phone_number, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Short toast of a string resource. Outer code reaches it through showToastFor.
     */
    private void showToast(final int resID) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(I)V", this, resID);
            return;
        }

        Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提交邀请
     */
    private void submitInvite() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("b.()V", this);
            return;
        }

        // Same endpoint and parameter names as the parent invite in InviteByContactAty. The reply
        // is matched by the same resource id.
        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        params.put("data", buildInviteData());
        RequestManager.getInstance().send(R.string.teacher_kindergarten_parents_invite, params, callback);
    }

    /**
     * 组成请求参数
     */
    private String buildInviteData() {
        if (null != $blinject) {
            return (String) $blinject.ralvodor$inject("c.()Ljava/lang/String;", this);
        }

        // Builds one record "phone,name,|" with an empty email field, in the same layout as the
        // contact invite. For example, "12345678901" and "A" give "12345678901,A,|". The text is
        // sent as typed.
        StringBuilder builder = new StringBuilder();
        builder.append(mobileEdit.getText().toString()).append(",").append(nameEdit.getText().toString())
                .append(",").append("|");
        return builder.toString();
    }

    /**
     * 邀请回调
     */
    private class InviteCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;


        /**
         * A reply that cannot be parsed is dropped silently. errcode 0 shows a toast, sets result
         * 999 for the caller and finishes. Other codes go to ErrorHandler.
         */
        @Override
        public void onInviteResult(int requestCode, String json) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, requestCode, json);
                return;
            }

            BaseBean model;
            switch (requestCode) {
                case R.string.teacher_kindergarten_parents_invite:
                    model = JsonUtils.fromJson(json, BaseBean.class);
                    if (model == null) {
                        return;
                    }
                    if (model.errcode == 0) {
                        showToast(R.string.invitebyphone_addparent);
                        setResult(999);
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplicationContext(), model.errcode, model.errmsg);
                    }
                    break;
            }
        }
    }

    /**
     * 手机号输入框监听--邀请家长
     */
    private class MobileWatcher implements TextWatcher {
        public static volatile BLRalvoDorInject $blinject;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("beforeTextChanged.(Ljava/lang/CharSequence;III)V", this, s, start, count, after);
                return;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("onTextChanged.(Ljava/lang/CharSequence;III)V", this, s, start, before, count);
                return;
            }
            if (s == null || "".equals(s.toString())) {
                cancelMobileBtn.setVisibility(View.GONE);
            } else {
                cancelMobileBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("afterTextChanged.(Landroid/text/Editable;)V", this, s);
                return;
            }
        }
    }

    /**
     * 姓名输入框监听
     */
    private class NameWatcher implements TextWatcher {
        public static volatile BLRalvoDorInject $blinject;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("beforeTextChanged.(Ljava/lang/CharSequence;III)V", this, s, start, count, after);
                return;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("onTextChanged.(Ljava/lang/CharSequence;III)V", this, s, start, before, count);
                return;
            }

            if (s == null || "".equals(s.toString())) {
                cancelNameBtn.setVisibility(View.GONE);
            } else {
                cancelNameBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("afterTextChanged.(Landroid/text/Editable;)V", this, s);
                return;
            }
        }

    }

    /**
     * 取消手机号
     */
    private class CancelMobileListener implements View.OnClickListener {
        public static volatile BLRalvoDorInject $blinject;


        @Override
        public void onClick(View v) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
                return;
            }
            // Clearing the text fires MobileWatcher, which hides this button again.
            mobileEdit.setText("");
        }
    }

    /**
     * 取消姓名
     */
    private class CancelNameListener implements View.OnClickListener {
        public static volatile BLRalvoDorInject $blinject;


        @Override
        public void onClick(View v) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
                return;
            }
            // Clearing the text fires NameWatcher, which hides this button again.
            nameEdit.setText("");
        }
    }

    /**
     * 获取焦点线程
     */
    private class FocusRunnable implements Runnable {
        public static volatile BLRalvoDorInject $blinject;


        @Override
        public void run() {
            if (null != $blinject) {
                $blinject.ralvodor$inject("run.()V", this);
                return;
            }

            mobileEdit.setFocusable(true);
            mobileEdit.setFocusableInTouchMode(true);
            mobileEdit.requestFocus();
            mobileEdit.requestFocusFromTouch();
        }
    }


    /**
     * Static accessors to the private fields and showToast. Each defers to $blinject first, as the
     * instance methods do.
     */
    public static EditText getMobileEdit(InviteParentByPhoneActivity inviteParentByPhoneActivity) {
        if (null != $blinject) {
            return (EditText) $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/InviteParentByPhoneActivity;)Landroid/widget/EditText;", inviteParentByPhoneActivity);
        }

        return inviteParentByPhoneActivity.mobileEdit;
    }

    public static void showToastFor(InviteParentByPhoneActivity inviteParentByPhoneActivity, int i) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/InviteParentByPhoneActivity;I)V", inviteParentByPhoneActivity, i);
            return;
        }

        inviteParentByPhoneActivity.showToast(i);
    }

    public static EditText getNameEdit(InviteParentByPhoneActivity inviteParentByPhoneActivity) {
        if (null != $blinject) {
            return (EditText) $blinject.ralvodor$inject("b.(Lcom/ralvodor/activity/InviteParentByPhoneActivity;)Landroid/widget/EditText;", inviteParentByPhoneActivity);
        }

        return inviteParentByPhoneActivity.nameEdit;
    }

    public static View getCancelMobileBtn(InviteParentByPhoneActivity inviteParentByPhoneActivity) {
        if (null != $blinject) {
            return (View) $blinject.ralvodor$inject("c.(Lcom/ralvodor/activity/InviteParentByPhoneActivity;)Landroid/view/View;", inviteParentByPhoneActivity);
        }

        return inviteParentByPhoneActivity.cancelMobileBtn;
    }

    public static View getCancelNameBtn(InviteParentByPhoneActivity inviteParentByPhoneActivity) {
        if (null != $blinject) {
            return (View) $blinject.ralvodor$inject("d.(Lcom/ralvodor/activity/InviteParentByPhoneActivity;)Landroid/view/View;", inviteParentByPhoneActivity);
        }

        return inviteParentByPhoneActivity.cancelNameBtn;
    }
}
