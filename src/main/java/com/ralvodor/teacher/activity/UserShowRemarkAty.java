/*
 * Lets the user edit the remark shown for a contact and save it on the server. processBiz
 * pre-fills the field from the "remark" extra and shows the keyboard. The title bar's right button
 * sends the text with the "targetid" extra to the change-note endpoint. Once the server answers
 * errcode 0, the screen returns result code 999 with the submitted remark and closes. Input is
 * capped at 10 characters both by an input filter and in submitRemark.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

/**
 * 编辑联系人备注页面
 */
public class UserShowRemarkAty extends FrameBaseActivity {
    private EditText remarkEdit;
    private TextView tipText;
    private View clearButton;
    private String remark, targetId;
    private CusRelativeLayoutOnlyTitle titleBar;

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userhome_name);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        remarkEdit = (EditText) findViewById(R.id.edit_content);
        tipText = (TextView) findViewById(R.id.text_tip);
        clearButton = findViewById(R.id.btn_cancel);

        InputFilter[] inputFilter = new InputFilter[1];
        // LengthFilter stops typing or pasting beyond 10 characters, so the length check in
        // submitRemark normally passes.
        inputFilter[0] = new InputFilter.LengthFilter(10);
        remarkEdit.setFilters(inputFilter);
    }

    @Override
    protected void setListener() {
        titleBar.rightMostButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text; emptying the field through
                // that button hides it again via this callback.
                if(s.length()>0){
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void processBiz() {
        remark = getIntent().getStringExtra("remark");
        targetId = getIntent().getStringExtra("targetid");
        // setText is skipped for a null or empty extra, and the cursor is then moved to the end of
        // whatever text is present.
        if (!TextUtils.isEmpty(remark)) {
            remarkEdit.setText(remark);
        }
        remarkEdit.setSelection(remarkEdit.getText().length());

        titleBar.titleText.setText(R.string.remark_title);
        tipText.setText(R.string.remark_tip);
        AppUtils.showKeyboardDelayed(this, remarkEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                // Clearing also refocuses the field so the user can type again straight away.
                remarkEdit.setText("");
                remarkEdit.requestFocus();
                break;
            case R.id.btn_right_most:
                submitRemark();
                break;
            default:
        }
    }

    private void submitRemark() {//备注名只允许10位!
        // Kept in the field because the response callback returns this exact value in its result
        // intent; text typed after submitting is not sent back.
        remark = remarkEdit.getText().toString();
        if(remark.length()>10){
            ToastUtils.show(R.string.remark_tip);
            return;
        }
        RequestParams params = new RequestParams();
        params.setLoadingDialog(this, true);
        params.put("note", remark);
        params.put("targetid",targetId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_changenote, params,callback);
    }

    private HttpCallback callback = new RemarkCallback();

    private class RemarkCallback extends HttpCallback {
        /**
         * 成功
         *
         * @param id   请求标识
         * @param json 返回数据
         */
        @Override
        public void onSuccess(int id, String json) {
            BaseBean baseInfo = GsonUtil.fromJson(json, BaseBean.class);
            int errno = baseInfo == null ? -1 : baseInfo.errcode;
            String msg = baseInfo == null ? null : baseInfo.errmsg;
            switch (id) {
                case R.string.teacher_changenote:
                    // Result code 999 is what UserShowMoreActivity checks before copying the
                    // remark into its member info. On any other errcode, or -1 for an unparsable
                    // body, the error goes to HttpErrorHandler and the screen stays open.
                    if (errno == 0) {
                        ToastUtils.show(R.string.remark_tip_success);
                        UserShowRemarkAty.this.setResult(999, new Intent().putExtra("remark",remark));
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplicationContext(), errno, msg);
                    }
                    break;
            }
        }
    }
}
