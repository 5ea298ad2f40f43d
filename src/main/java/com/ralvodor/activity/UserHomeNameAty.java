/*
 * Edits the user's name: the field is filled from the "username" extra and can be cleared with a
 * button. Confirm sends the text to the teacher_userupdate endpoint. When the reply has errcode 0,
 * the screen shows a success toast, returns the name with result 999 and closes. The name field
 * holds the submitted text from submitName until the callback reads it to build the result intent.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

public class UserHomeNameAty extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar;
    private EditText nameInput;
    private TextView tipText;
    private View clearButton;
    /**
     * Starts as the incoming name and is replaced with the field text in submitName before the
     * request; the callback returns this value.
     */
    private String name;

    private HttpCallback callback = new NameUpdateCallback();

    @Override
    public void loadLayout() {
        this.setContentView(R.layout.activity_userhome_name);
    }

    @Override
    public void findViewById() {
        this.titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        this.nameInput = (EditText) this.findViewById(R.id.edit_content);
        this.tipText = (TextView) this.findViewById(R.id.text_tip);
        this.clearButton = this.findViewById(R.id.btn_cancel);


        // Caps typed input at 10 characters, the same upper bound that submitName checks.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        this.nameInput.setFilters(filters);
    }

    @Override
    public void setListener() {
        this.titleBar.rightMostButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.nameInput.addTextChangedListener(new NameTextWatcher(this));
    }

    @Override
    public void processBiz() {
        this.titleBar.titleText.setText(R.string.homename_title);
        this.tipText.setText(R.string.homename_tip);

        this.name = this.getIntent().getStringExtra("username");
        this.nameInput.setText(name);
        // Puts the cursor after the filled-in name so typing continues at the end.
        this.nameInput.setSelection(nameInput.getText().length());
        TitleBarUtils.showKeyboard(this, nameInput);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_most:
                submitName();
                break;

            // Empties the field and keeps focus on it for retyping; nothing is sent.
            case R.id.btn_cancel:
                this.nameInput.setText("");
                this.nameInput.requestFocus();
                break;

            default:
                break;
        }
    }

    private void submitName() {
        // The text is saved before validation, so a rejected name still replaces the stored value,
        // but no request goes out.
        this.name = this.nameInput.getText().toString();

        // Accepts 2 to 10 characters inclusive: for example, "Li" passes, while a 1-character name
        // shows the tip toast.
        if (this.name.length() < 2 || this.name.length() > 10) {
            Toast.makeText(this, R.string.homename_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.addCommonParams(this, true);
        params.put("name", name);
        RequestManager.getInstance().request(R.string.teacher_userupdate, params, callback);
    }

    private class NameUpdateCallback extends HttpCallback {
        @Override
        public void onSuccess(int type, String response) {
            // Parsing happens before checking the tag; a reply that cannot be parsed gives errcode
            // -1 and sends a null bean to HttpErrorHandler.handle.
            BaseBean baseBean = JsonUtils.fromJson(response, BaseBean.class);
            int errcode = baseBean == null ? -1 : baseBean.errcode;
            String errmsg = baseBean == null ? null : baseBean.errmsg;
            switch (type) {
                case R.string.teacher_userupdate:
                    if (errcode == 0) {
                        ToastUtils.showSuccess(UserHomeNameAty.this, R.string.homename_tip_success);

                        // Returns the name captured in submitName rather than re-reading the
                        // field, so edits made while the request is in flight are not returned.
                        Intent nameIntent = new Intent().putExtra("username", name);
                        setResult(999, nameIntent);

                        finish();
                    } else {
                        HttpErrorHandler.handle(UserHomeNameAty.this.getApplicationContext(), baseBean);
                    }
                    break;
            }
        }
    }

}
