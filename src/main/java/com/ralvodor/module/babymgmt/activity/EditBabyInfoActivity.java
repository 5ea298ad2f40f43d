/*
 * Lets a teacher rename a baby. processBiz reads the class, kindergarten and baby ids and prefills
 * the current name. The title bar's right button runs submitName, which checks the length and
 * sends the update request. On success the new name goes back as the activity result and a
 * FlushBabyEvent is posted, so lists such as BabyListActivity reload. A text watcher shows the
 * clear button only while the field holds text.
 */
package com.ralvodor.module.babymgmt.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.FlushBabyEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ResponseUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.Custom.CusTitleBar;

/**
 * 编辑宝宝名称
 */
public class EditBabyInfoActivity extends FrameBaseActivity {

    /**
     * Result extra key that carries the new name back to the caller.
     */
    public static final String INTENT_BABY_NAME = "INTENT_BABY_NAME";

    /**
     * Incoming extra holding the current name used to prefill the field.
     */
    public static final String INTENT_BABY_NAME_DEFAULT = "INTENT_BABY_NAME_DEFAULT";


    private EditText contentEdit;
    private ImageView clearButton;
    private CusTitleBar titleBar;

    private String classId;
    private String kindergartenId;
    /**
     * Holds -1 when the launching intent has no baby id, and is sent to the server as is.
     */
    private int babyId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_edit_baby_info);
    }

    @Override
    protected void findViewById() {

        titleBar = (CusTitleBar)findViewById(R.id.title_bar);
        contentEdit = (EditText) findViewById(com.ralvodor.wallet.R.id.edit_content);
        clearButton = (ImageView) findViewById(com.ralvodor.wallet.R.id.btn_cancel);
        titleBar.setTitle(R.string.babymgmt_edit_baby_info);
        titleBar.showRightButton();
        titleBar.leftTextView.setText(com.ralvodor.wallet.R.string.cancel);
        titleBar.leftImageView.setVisibility(View.GONE);

        // Caps input at 10 characters. Together with the minimum of 2 in submitName, accepted
        // names are 2 to 10 characters long.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        contentEdit.setFilters(filters);
        // TextWatcher callbacks also fire for setText, so the prefill and clearInput update the
        // clear button too.
        contentEdit.addTextChangedListener(new ClearButtonWatcher());
    }

    @Override
    protected void setListener() {
        titleBar.setButtonClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        classId = getIntent().getStringExtra("classid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        babyId = getIntent().getIntExtra("babymgmt_baby_id", -1);
        // 显示 宝宝的名字
        final String name = getIntent().getStringExtra(INTENT_BABY_NAME_DEFAULT);
        // A null or empty name leaves the field blank and the clear button hidden.
        if (!TextUtils.isEmpty(name)) {
            contentEdit.setText(name);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The clear icon empties the field; btn_right_most in the title bar submits.
        if (id == com.ralvodor.wallet.R.id.btn_cancel) {
            clearInput();
        } else if (id == com.ralvodor.wallet.R.id.btn_right_most) {
            submitName();
        }
    }

    @Override
    public void refresh(Object... args) {
    }

    private void clearInput() {
        contentEdit.setText("");
        // Focus returns to the field so typing can resume at once.
        contentEdit.requestFocus();
    }

    private void submitName() {
        final String name = contentEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.babymgmt_add_baby_name_tip);
            return;
        }
        // Counts UTF-16 chars: a 1-character name such as "A" gets the length toast, while "AB" is
        // sent.
        if (name.length() < 2) {
            ToastUtils.show(R.string.babymgmt_name_length_limit);
            return;
        }
        updateBabyName(name);
    }

    // 修改宝宝名称
    private void updateBabyName(final String name) {
        final RequestParams params = new RequestParams();
        // The request runs without a progress indicator; the only feedback is the toast or the
        // screen closing.
        params.setShowProgress(false);
        params.put("classid", classId); // 班级ID
        params.put("kid", kindergartenId); // 幼儿园ID
        params.put("babyid", babyId); // 宝贝ID
        params.put("nick", name); // 姓名
        HttpManager.getInstance().requestServer3Get(R.string.teacher_baby_updateBaby, params, new HttpCallback()
        {

            @Override
            public void onSuccess(int action, String json) {
                // The parsed reply decides the outcome: success closes the screen, a duplicate
                // name or any other result shows a toast and keeps the screen open for another
                // try.
                final BaseBean basisBean = (BaseBean) GsonUtil.fromJsonSafe(json, BaseBean.class);
                if (ResponseUtil.isSuccess(basisBean)) {
                    finishWithResult(name);
                } else if (ResponseUtil.isDuplicate(basisBean)) {
                    ToastUtils.show(R.string.babymgmt_edit_baby_info_repeat);
                } else {
                    ToastUtils.show(R.string.babymgmt_edit_baby_info_failed);
                }
            }

            @Override
            public void onFailure(int errCode, Throwable e) {
                // Network failures show the same toast as a rejected update.
                ToastUtils.show(R.string.babymgmt_edit_baby_info_failed);
            }
        });

    }

    // 修改成功时
    private void finishWithResult(final String name) {
        // setResult must come before finish so the caller receives the new name.
        setResult(RESULT_OK, new Intent().putExtra(INTENT_BABY_NAME, name));
        EventBus.post(new FlushBabyEvent(3));
        finish();
    }

    /**
     * 输入框监听,用于清空输入框
     */
    private final class ClearButtonWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
