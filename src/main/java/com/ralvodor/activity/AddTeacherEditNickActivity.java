/*
 * Edits a nickname and returns it with the list position it belongs to. The caller passes the
 * current "nick" and "position" extras. The field accepts at most 10 characters, and confirming
 * returns result 200 with the trimmed nick and the unchanged position only when the trimmed text
 * is 2 to 10 characters long. A clear button empties the field, and a text watcher keeps that
 * button visible only while there is text.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;

/**
 * 昵称编辑
 */
public class AddTeacherEditNickActivity extends Activity implements View.OnClickListener {
    /**
     * Static hook. When it is set, each method forwards its call to it and skips its own body.
     */
    public static volatile BLRalvoDorInject $blinject;

    private Button rightBtn;
    private TextView titleText;
    private TextView backText;
    private View leftBtn;
    private View cancelBtn;
    private EditText nickEdit;
    private String nick;
    /**
     * Stays -1 unless the caller supplies "position". It is passed back untouched so the caller
     * knows which entry was edited.
     */
    private int position = -1;

    /**
     * Returns the clear button of the given activity.
     */
    public static View getCancelButton(AddTeacherEditNickActivity activity) {
        // The text watcher reaches the clear button through this accessor, so a set hook can
        // supply a different view.
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (View) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/AddTeacherEditNickActivity;)Landroid/view/View;",
                activity) : activity.cancelBtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onCreate.(Landroid/os/Bundle;)V", this, savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher_edit_nick);

        rightBtn = (Button) this.findViewById(R.id.right_btn);
        leftBtn = this.findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) this.findViewById(R.id.text_back);
        titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
        nickEdit = (EditText) this.findViewById(R.id.edit_content);

        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.contact);
        leftBtn.setVisibility(View.VISIBLE);
        titleText.setText(R.string.add_teacher_nick);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.btn_ok);
        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

        position = getIntent().getIntExtra("position", -1);

        cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        nick = getIntent().getStringExtra("nick");
        // The watcher is attached only further down, so filling in the starting nick does not fire
        // it. That is why the clear button is made visible by hand here.
        if (!TextUtils.isEmpty(nick)) {
            nickEdit.setText(nick);
            nickEdit.requestFocus();
            cancelBtn.setVisibility(View.VISIBLE);
        }

        nickEdit.setHint(R.string.add_teacher_nick_edit_hint);
        nickEdit.setTextColor(getResources().getColor(R.color.text_black));
        nickEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_6));

        //设置自己最大长度
        InputFilter filter = new InputFilter.LengthFilter(10);
        InputFilter[] filters = {filter};
        nickEdit.setFilters(filters);

        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button for any non-empty text, spaces included, and hides it
                // when the field is empty.
                getCancelButton(AddTeacherEditNickActivity.this).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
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

            case R.id.right_btn:
                String niceName = nickEdit.getText().toString().trim();
                // Checked after trim. For example, " A " trims to "A", whose length of 1 fails, so
                // the hint toast shows and the screen stays open.
                if (niceName.length() < 2 || niceName.length() > 10) {
                    Toast.makeText(this, R.string.add_teacher_nick_edit_hint2, Toast.LENGTH_SHORT)
                            .show();
                } else {

                    Intent i = new Intent();
                    i.putExtra("nick", niceName);
                    i.putExtra("position", position);
                    // Result code 200 marks a confirmed edit. Backing out through the left button
                    // returns no result data.
                    setResult(200, i);
                    finish();
                }
                break;

            case R.id.btn_cancel:
                // Clearing fires the watcher with empty text, which hides the clear button again.
                nickEdit.setText("");
                nickEdit.requestFocus();
                break;

            default:
                break;
        }
    }
}
