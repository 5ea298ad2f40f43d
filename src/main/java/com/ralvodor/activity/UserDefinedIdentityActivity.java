/*
 * Lets the user type a custom identity label and returns it to the calling screen. Confirm accepts
 * 2 to 10 characters, sends back the text in the "identity" extra with result code 1001 and
 * closes; otherwise it shows a toast with advice. Back closes without setting a result.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.R;

public class UserDefinedIdentityActivity extends FrameBaseActivity {
    private TextView backText, titleText, contentText;
    private View leftButton;
    private Button rightButton;
    /**
     * Passed to setResult as a result code, not used to start another activity.
     */
    private static final int identityRequestCode = 1001;

    @Override
    public void loadLayout() {


        this.setContentView(R.layout.activity_userdefined_identity);

    }

    @Override
    public void findViewById() {
        this.rightButton = (Button) this.findViewById(R.id.right_btn);
        this.leftButton = this.findViewById(R.id.navi_bar_leftbtn);
        this.backText = (TextView) this.findViewById(R.id.text_back);
        this.titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
        this.contentText = (TextView) this.findViewById(R.id.edit_content);

        // The title bar is set up here, since processBiz does nothing.
        this.backText.setVisibility(View.VISIBLE);
        this.backText.setText("返回");
        this.leftButton.setVisibility(View.VISIBLE);
        this.titleText.setText("自定义身份");
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setText(R.string.btn_ok);
    }

    @Override
    public void setListener() {
        this.rightButton.setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // Created on every click but used only by the confirm branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;

            case R.id.right_btn:
                String identity = contentText.getText().toString();
                // Both bounds are inclusive and count UTF-16 chars: "ab" and a 10-character label
                // pass, while 1 or 11 characters are rejected.
                if (identity.length() >= 2 && identity.length() <= 10) {
                    intent.putExtra("identity", identity);
                    setResult(identityRequestCode, intent);
                    finish();
                } else {
                    Toast.makeText(this, R.string.user_identity_advice, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}
