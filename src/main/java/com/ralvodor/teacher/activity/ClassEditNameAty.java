/*
 * Lets the user rename a class. The name is prefilled from the "classInfo" Intent extra and
 * checked by submitName before the request is sent with the checkinid stored in SharedPrefs. On
 * success NameCallback writes the new name into the bean, returns it with result 1003 and
 * finishes. Any other error code is passed to HttpErrorHandler and the screen stays open.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.data.prefs.SharedPrefs;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 班级修改名称。 检查：输入的范围应该在 2-10字符范围内。
 */
public class ClassEditNameAty extends FrameBaseActivity {

    private View leftButton;
    private Button rightButton;
    private TextView titleText;
    private TextView backText;
    private EditText nameEdit;
    private View clearButton;

    /**
     * May be null when the extra is absent; then the same-name check is skipped and the result
     * Intent carries null.
     */
    private CheckinClassBean classInfo;
    private HttpCallback callback =  new NameCallback();
    /**
     * Saved at submit so the callback can copy it into classInfo after the server accepts it.
     */
    private String editedName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn: // 点击提交修改
                submitName();
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_cancel:
                // Clearing the text also hides this button through the text watcher.
                nameEdit.setText("");
                nameEdit.requestFocus();
                break;
            default:
                break;
        }
    }

    private void showToast(int resId) {
        ToastUtils.showById(resId);
    }

    /**
     * 提交修改
     */
    private void submitName() {
        // Checks run in order: empty, rejected by AppUtils.matchesRegex, unchanged, then length,
        // and the first failure shows its toast and stops.
        editedName = nameEdit.getText().toString();
        if (editedName == null || "".equals(editedName)) {
            showToast(R.string.classname_err1);
            return;
        }

        if (AppUtils.matchesRegex(editedName, this)) {
            showToast( R.string.userinfo_err_7);
            return;
        }

        // Compared exactly, with no trimming, so adding a space counts as a change.
        if (classInfo != null && classInfo.classname.equals(editedName)) {
            showToast(R.string.classname_err2);
            return;
        }

        // e.g. "A" fails here; over 10 cannot be typed since the input filter caps the field at
        // 10.
        if (editedName.length() < 2 || editedName.length() > 10) {
            showToast(R.string.classname_err3);
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.bindContext(this,true);
        // The class id comes from shared preferences, not from classInfo, defaulting to "".
        requestParams.put("checkinid", SharedPrefs.getString("checkinid", ""));
        requestParams.put("classname", editedName);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_update_classname, requestParams, callback);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_edit_name);
    }

    @Override
    protected void findViewById() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rel_top);
        leftButton = titleLayout.findViewById(R.id.navi_bar_leftbtn);
        rightButton = (Button) titleLayout.findViewById(R.id.right_btn);
        titleText = (TextView) titleLayout.findViewById(R.id.title_bar_center_text);

        titleText.setText(R.string.classname_title);
        rightButton.setText(R.string.btn_sure);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        backText = (TextView) findViewById(R.id.text_back);
        backText.setText("更多");

        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.rel_classname);
        nameEdit = (EditText) nameLayout.findViewById(R.id.edit_content);
        nameEdit.setHint(R.string.classname_hint);

        clearButton = nameLayout.findViewById(R.id.btn_cancel);

        // Caps the field at 10 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        nameEdit.setFilters(filters);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        clearButton.setOnClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void processBiz() {
        classInfo = getIntent().getParcelableExtra("classInfo");
        if (classInfo != null) {
            nameEdit.setText(classInfo.classname);
        }

        showKeyboardDelayed(nameEdit);
        // Puts the cursor after the prefilled name.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    /**
     *  延迟弹出软键盘
     */
    private void showKeyboardDelayed(final EditText editText) {
        // The task runs on the Timer's own thread 500 ms later, not on the UI thread. Each call
        // creates a new Timer, which the task cancels once it has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                // Cancelling after the single run ends the timer's thread.
                timer.cancel();
            }
        }, 500);
    }

    @Override
    public void refresh(Object... args) {

    }

    private class NameCallback extends HttpCallback {
        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.teacher_update_classname:
                    BaseBean result = GsonUtil.fromJson(response, BaseBean.class);
                    // An unparsable answer does nothing, leaving the screen open.
                    if (result == null) {
                        return;
                    }

                    if (result.errcode == 0) {
                        showToast(R.string.classname_update_success);
                        if (classInfo != null) {
                            classInfo.classname = editedName;// 修改本地显示
                        }
                        Intent intent = new Intent();
                        intent.putExtra("checkin", classInfo);
                        // Result 1003 returns the bean with its name already updated.
                        setResult(1003, intent);
                        finish();
                    } else {
                        // Non-zero codes are passed to the shared error handler with the server
                        // message.
                        HttpErrorHandler.handle(getApplication(), result.errcode, result.errmsg);
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
