/*
 * Shows the About Us page: the running version name, an icon and a customer-service button whose
 * tap asks CallPhonePresenter to place a call. Views are looked up in findViewById, given
 * listeners in setListener and filled in processBiz. Back taps go to the presenter's close().
 */
package com.ralvodor.module.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.setting.presenter.CallPhonePresenter;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.view.TextFont;

public class AboutUsAty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;

    private TextView versionText;

    private View customServiceBar;

    private ImageView iconView;

    private CallPhonePresenter presenter;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.about);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        customServiceBar = findViewById(R.id.ly_btn);

        versionText = (TextView) findViewById(R.id.tv_version);
        customServiceBar = findViewById(R.id.ly_btn);
        iconView = (ImageView) findViewById(R.id.iv_about_icon);

        this.presenter = new CallPhonePresenter(this);
    }

    @Override
    protected void setListener() {
        titleBar.backButton.setOnClickListener(this);
        customServiceBar.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.titleText.setText(R.string.setting_about_us);
        titleBar.backText.setText(R.string.setting_about_beiliao);

        // The version name is read from AppUtils2 each time the page is built rather than stored.
        String version = AppUtils2.getVersionName((Context) this);
        versionText.setText(version);

        // The customer-service bar is a reusable button layout: its background, message text and
        // icon are set here. Its icon view is a TextFont, so the icon comes from a string
        // resource, not a drawable.
        customServiceBar.setBackgroundResource(R.drawable.selector_btn_register);
        iconView.setImageResource(R.drawable.about_icon);
        TextView msg =  (TextView) customServiceBar.findViewById(R.id.tv_msg);
        msg.setText(R.string.about_custom_service);
        TextFont icon = (TextFont)customServiceBar.findViewById(com.ralvodor.wallet.R.id.tv_icon);
        icon.setText(R.string.custom_service_icon);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // setListener registers only the back button and the customer-service bar, so these two
        // cases cover every click this listener receives.
        switch (v.getId()) {
            case R.id.btn_back:
                this.presenter.close();
                break;
            case R.id.ly_btn:
                // 打电话
                this.presenter.callPhone();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The icon set in processBiz is detached before the base class tears the activity down.
        iconView.setImageDrawable(null);
        super.onDestroy();
    }
}
