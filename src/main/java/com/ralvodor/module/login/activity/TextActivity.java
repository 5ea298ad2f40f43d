/*
 * Loads the login layout, then immediately shows a confirmation dialog built in findViewById, in
 * which button 1 finishes the activity. The listener and business hooks do nothing.
 */
package com.ralvodor.module.login.activity;

import android.view.View;

import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;

public class TextActivity extends FrameBaseActivity {



    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_new_login);
    }

    @Override
    protected void findViewById() {
        // A new dialog is built and shown every time findViewById runs.
        ConfirmDialog statement = new ConfirmDialog(
                this,
                new DialogConfirmBean()
                        .setBtnType(0)
                        .setmContent("您确定要？")
                        .setmOnClickBtn(new DialogClickListener() {
                            @Override
                            public void onClick(View dialog, int which) {
                                // Button 1 closes the whole activity, not just the dialog.
                                if (which == 1) {
                                    TextActivity.this.finish();
                                }
                                // Runs on every button. It dismisses the mDialogConfirm field, not the
                                // local statement dialog.
                                if (mDialogConfirm != null) {
                                    mDialogConfirm.dismiss();
                                }
                            }
                        }));
        statement.show();
    }

    @Override
    protected void processBiz() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {

    }
}
