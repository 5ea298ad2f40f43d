/*
 * Shows the About screen with terms, about-us and version-check rows, and passes taps on these
 * rows and on the back button to an AboutPresenter. findViewById creates the presenter and gives
 * it the version hint text and the update badge from the update-check row. processBiz labels the
 * rows and then calls presenter.init(), which runs only after those views are assigned. Back taps
 * go to presenter.close() instead of finishing here.
 */
package com.ralvodor.module.setting.view;

import app.common.util.NetworkUtil;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.setting.presenter.AboutPresenter;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;

public class AboutBeiliaoAty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;
    private View lawFrame;
    private View updateCheckFrame;
    private View aboutFrame;
    private AboutPresenter presenter;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // The three rows and the title bar's back button share this listener; any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.frameAbout: // 关于我们
                this.presenter.openAboutUs();
                break;
            case R.id.frameLaw: // 服务条款
                this.presenter.openWebPage();
                break;
            case R.id.frameUpdateCheck:
                this.presenter.checkVersion();
                break;
            case R.id.btn_back:
                this.presenter.close();
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.aboutbeiliao);
    }

    @Override
    protected void findViewById() {
        titleBar= (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        lawFrame = findViewById(R.id.frameLaw);
        updateCheckFrame = findViewById(R.id.frameUpdateCheck);
        aboutFrame = findViewById(R.id.frameAbout);
        // Every row layout reuses the same line id, so each divider is looked up inside its own
        // row; a window-wide lookup would return only one of them.
        View vLine = mFindViewById(lawFrame, R.id.line);
        vLine.setVisibility(View.VISIBLE);

        vLine = mFindViewById(updateCheckFrame, R.id.line);
        vLine.setVisibility(View.VISIBLE);

        vLine = mFindViewById(aboutFrame, R.id.line);
        vLine.setVisibility(View.VISIBLE);

        // Both onClick and processBiz dereference the presenter without a null check, so it has to
        // be created here first.
        this.presenter = new AboutPresenter(this);
        this.presenter.versionHint = (TextView) mFindViewById(this.updateCheckFrame, com.ralvodor.wallet.R.id.tv_right);

        TextView updateBadge = (TextView) mFindViewById(this.updateCheckFrame, R.id.tv_circle_dot);
        this.presenter.updateBadge = updateBadge;
    }

    @Override
    protected void setListener() {
        titleBar.backButton.setOnClickListener(this);
        aboutFrame.setOnClickListener(this);
        lawFrame.setOnClickListener(this);
        updateCheckFrame.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.titleText.setText(R.string.setting_about_beiliao);

        // Callers may pass the back button's label as the backText extra; when it is absent the
        // settings string is used instead.
        String backTxt = getIntent().getStringExtra("backText");
        if(backTxt == null) {
            backTxt = this.getString(R.string.userhome_setting);
        }
        NetworkUtil.setBackText(this, backTxt);
        NetworkUtil.setItemText(lawFrame, "", getString(R.string.setting_terms), "");
        NetworkUtil.setItemText(aboutFrame, "", getString(R.string.setting_about_us), "");
        NetworkUtil.setItemText(updateCheckFrame, "", getString(R.string.setting_check_version), "");

        // init runs last, once the presenter holds versionHint and updateBadge and every row has
        // its label.
        this.presenter.init();
    }

}
