/*
 * Runs the main settings screen. SettingPresenter handles the account rows: clear cache, debug
 * log, outbox, blacklist, feedback, logout, remove account, notifications and privacy. An
 * AboutPresenter, set up as on the about screen, handles the terms, privacy protocol, about-us and
 * version-check rows. findViewById creates both presenters and gives them the text views they
 * update, and processBiz labels the rows and calls each presenter's init. onResume reloads outbox
 * data, onDestroy releases the settings presenter, and onClick sends each tap to one of the two
 * presenters by view id.
 */
package com.ralvodor.module.setting.view;

import app.common.util.NetworkUtil;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.setting.presenter.AboutPresenter;
import com.ralvodor.module.setting.presenter.SettingPresenter;
import com.ralvodor.module.setting.model.SettingEvent;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.ProgressDialogUtil;

public class SettingAty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;

    // 常用功能
    private RelativeLayout clearCacheLayout;
    private RelativeLayout debugLogLayout;
    private RelativeLayout outboxLayout;
    private RelativeLayout blackListLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout logoutLayout;

    private RelativeLayout removeAccountLayout;
    private View newMsgLayout;
    /**
     * Handles the account rows and is the only presenter released in onDestroy.
     */
    private SettingPresenter presenter;

    private View aboutFrame;
    private View lawFrame;
    private View lawPrivacyFrame;
    private View updateCheckFrame;
    private View privacyFrame;

    /**
     * Second presenter, for the about and legal rows; it receives versionHint and updateBadge
     * before its init runs.
     */
    private AboutPresenter aboutPresenter;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.home_setting_activity);
    }

    @Override
    protected void findViewById() {

        titleBar= (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);

        clearCacheLayout = (RelativeLayout) mFindViewById(R.id.rel_clear_cache);
        debugLogLayout = (RelativeLayout) mFindViewById(R.id.rel_debug_log);
        outboxLayout = (RelativeLayout) mFindViewById(R.id.rel_outbox);
        feedbackLayout = (RelativeLayout) mFindViewById(R.id.rel_feedback);
        blackListLayout = (RelativeLayout) mFindViewById(R.id.rel_black_list);
        logoutLayout = (RelativeLayout) mFindViewById(R.id.rel_login_out);

        removeAccountLayout = (RelativeLayout) findViewById(R.id.rel_remove_account);
        newMsgLayout = findViewById(R.id.rel_tongzhi);

        // Every row contains a view with the line id, so each divider is looked up inside its own
        // row; mViewVisible is applied to the outbox and feedback rows only.
        View vLine = null;
        vLine = outboxLayout.findViewById(R.id.line);
        mViewVisible(vLine);

        vLine = feedbackLayout.findViewById(R.id.line);
        mViewVisible(vLine);

        this.presenter = new SettingPresenter(this);
        // Several rows reuse tv_right for their right-hand text, so each lookup is scoped to its
        // row: cache size, debug-log state and blacklist count end up in three separate views.
        this.presenter.cacheSizeText = (TextView) mFindViewById(clearCacheLayout, com.ralvodor.wallet.R.id.tv_right);
        this.presenter.debugLogText = (TextView) mFindViewById(debugLogLayout, com.ralvodor.wallet.R.id.tv_right);

        this.presenter.blacklistCountText = (TextView) mFindViewById(blackListLayout, com.ralvodor.wallet.R.id.tv_right);
        // publishDot is searched on the whole window, not inside outboxLayout; the update-check
        // row's tv_circle_dot is found inside that row further down.
        this.presenter.publishDot = findViewById(R.id.tv_circle_dot);
        this.presenter.publishBadgeText = (TextView) mFindViewById(outboxLayout, R.id.tv_num);



        lawFrame = findViewById(R.id.frameLaw);
        lawPrivacyFrame = findViewById(R.id.frameLawPrivacy);
        updateCheckFrame = findViewById(R.id.frameUpdateCheck);
        aboutFrame = findViewById(R.id.frameAbout);
        privacyFrame = findViewById(R.id.framePrivacy);

        vLine = mFindViewById(lawFrame, R.id.line);
        vLine.setVisibility(View.VISIBLE);

        vLine = mFindViewById(updateCheckFrame, R.id.line);
        vLine.setVisibility(View.VISIBLE);

        vLine = mFindViewById(aboutFrame, R.id.line);
        vLine.setVisibility(View.VISIBLE);

        vLine = mFindViewById(privacyFrame, R.id.line);
        vLine.setVisibility(View.VISIBLE);

        // Built the same way as in AboutBeiliaoAty, so the version-check row here gets the same
        // hint text and badge.
        this.aboutPresenter = new AboutPresenter(this);
        this.aboutPresenter.versionHint = (TextView) mFindViewById(this.updateCheckFrame, com.ralvodor.wallet.R.id.tv_right);

        TextView updateBadge = (TextView) mFindViewById(this.updateCheckFrame, R.id.tv_circle_dot);
        this.aboutPresenter.updateBadge = updateBadge;
    }

    @Override
    protected void setListener() {

        // This activity is the one listener for the back button and all thirteen rows; onClick
        // tells them apart by id.
        titleBar.backButton.setOnClickListener(this);

        aboutFrame.setOnClickListener(this);
        lawFrame.setOnClickListener(this);
        lawPrivacyFrame.setOnClickListener(this);
        privacyFrame.setOnClickListener(this);
        updateCheckFrame.setOnClickListener(this);

        clearCacheLayout.setOnClickListener(this);
        debugLogLayout.setOnClickListener(this);
        outboxLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        blackListLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        removeAccountLayout.setOnClickListener(this);
        newMsgLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        titleBar.backText.setText(R.string.classguide4);
        titleBar.titleText.setText(R.string.userhome_setting);

        NetworkUtil.setItemText(outboxLayout, "", getString(R.string.setting_sendbox), "");
        NetworkUtil.setItemText(blackListLayout, "", getString(com.ralvodor.wallet.R.string.heimingdan), "");
        NetworkUtil.setItemText(feedbackLayout, "", getString(R.string.setting_feedback), "");
        NetworkUtil.setItemText(clearCacheLayout, "", getString(R.string.setting_clearcache), "");
        NetworkUtil.setItemText(debugLogLayout, "", getString(R.string.setting_debug_log), "");
        NetworkUtil.setItemText(logoutLayout, "", getString(R.string.setting_logout), "");
        NetworkUtil.setItemText(removeAccountLayout, "", getString(R.string.setting_remove_account), "");
        NetworkUtil.setItemText(privacyFrame, "", getString(R.string.setting_set_privacy), "");
        NetworkUtil.setItemText(newMsgLayout, "", getString(R.string.tongzhiset), "");
        // These three rows are set visible here, whatever visibility the layout gives them.
        outboxLayout.setVisibility(View.VISIBLE);
        blackListLayout.setVisibility(View.VISIBLE);
        logoutLayout.setVisibility(View.VISIBLE);

        // The settings presenter starts once its rows have labels; aboutPresenter starts last,
        // after the about rows are labelled below.
        this.presenter.init();


        NetworkUtil.setItemText(lawFrame, "", getString(R.string.setting_terms), "");
        NetworkUtil.setItemText(lawPrivacyFrame, "", getString(R.string.setting_privacy), "");
        NetworkUtil.setItemText(aboutFrame, "", getString(R.string.setting_about_us), "");
        NetworkUtil.setItemText(updateCheckFrame, "", getString(R.string.setting_check_version), "");

        this.aboutPresenter.init();
    }

    @Override
    protected void onDestroy() {
        this.presenter.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Outbox data is reloaded before super.onResume each time the screen returns, so the
        // outbox views get fresh data after other screens have been on top.
        this.presenter.loadPublishes();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_clear_cache){
            // 清理缓存
            this.presenter.clearCache();
        } else if (id == R.id.rel_debug_log) {
            // 切换打印debug日志
            this.presenter.toggleDebugLog();

            // After the toggle, a loading dialog shows for 800 ms. The Handler is created on the
            // main thread, so the delayed runnable also runs there: it dismisses the dialog and
            // rereads the debug-log text.
            ProgressDialogUtil.show(this, this.getString(com.ralvodor.wallet.R.string.loading));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtil.dismiss();
                    SettingAty.this.presenter.updateDebugLogText();
                }
            }, 800);

        } else if (id == R.id.rel_outbox) {
            // 发件箱
            this.presenter.openOutbox();
        } else if (id == R.id.rel_black_list) {
            // 黑名单
            this.presenter.openBlacklist();
        } else if (id == R.id.rel_feedback) {
            // 意见反馈
            this.presenter.openFeedback();
        } else if (id == R.id.rel_login_out) {
            // 退出登录
            this.presenter.confirmLogout();
        } else if (id == R.id.rel_tongzhi) {
            this.presenter.openNewMsgSetting();
        } else if (id == R.id.rel_remove_account) {
            this.presenter.openRemoveAccount();
        } else if (id == R.id.framePrivacy) {
            this.presenter.openPrivacy();
        } else if (id == R.id.frameLaw) {
            this.aboutPresenter.openWebPage();
        } else if (id == R.id.frameLawPrivacy) {
            this.aboutPresenter.openPrivacyProtocol();
        } else if (id == R.id.frameAbout) {
            this.aboutPresenter.openAboutUs();
        } else if (id == R.id.btn_back) {
            // The back button goes through the presenter rather than calling finish() here.
            this.presenter.finishActivity();
        } else if (id == R.id.rel_about_beiliao) {
            this.presenter.openAbout();
        } else if (id == R.id.frameUpdateCheck) {
            this.aboutPresenter.checkVersion();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the settings presenter; aboutPresenter receives none.
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the event's presence matters, not its contents. User data is cleared through the static
     * SettingPresenter.clearUserData unless the activity is finishing, the event is null, or
     * findViewById has not yet created the presenter.
     */
    public void onEvent(final SettingEvent event) {
        if (isFinishing() || event == null || this.presenter == null) {
            return;
        }
        SettingPresenter.clearUserData(SettingAty.this);
    }
}
