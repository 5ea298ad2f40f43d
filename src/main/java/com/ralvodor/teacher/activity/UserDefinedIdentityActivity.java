/*
 * Lets the user type a custom identity label and returns it to the caller. Confirm accepts 2 to 10
 * characters, puts the text in the "identity" extra and finishes with result 1001; back finishes
 * without setting a result. The views are set up in findViewById, and processBiz is empty.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.util.ToastUtils;

public class UserDefinedIdentityActivity extends FrameBaseActivity {

    /**
     * The caller tells a returned identity apart by this result code.
     */
    private static final int RESULT_IDENTITY_CODE = 1001;
    private Button confirmButton;
    private View leftButton;
    private TextView backText;
    private TextView titleText;
    private TextView identityInput;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userdefined_identity);
    }

    @Override
    protected void findViewById() {
        confirmButton = (Button) this.findViewById(R.id.right_btn);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) this.findViewById(R.id.text_back);
        titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
        identityInput = (TextView) this.findViewById(R.id.edit_content);
        backText.setVisibility(View.VISIBLE);
        backText.setText("返回");
        leftButton.setVisibility(View.VISIBLE);
        titleText.setText("自定义身份");
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.btn_ok);
    }

    @Override
    protected void setListener() {
        confirmButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

    }

    @Override
    public void onClick(View v) {
        // Built on every click but filled and returned only by the confirm branch.
        Intent data = new Intent();
        String identiyFy = null;
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                identiyFy = identityInput.getText().toString();
                // Counts characters as typed, without trimming, so spaces count. "A" is rejected,
                // a two-character label is accepted, and 11 characters are rejected.
                if (identityInput.getText().length() < 2 || identityInput.getText().length() > 10) {
                    ToastUtils.showToast(R.string.user_identity_advice);
                    return;
                }
                data.putExtra("identity", identiyFy);
                setResult(RESULT_IDENTITY_CODE, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... objParams) {

    }
}
