/*
 * Shows a branded welcome screen for a kindergarten style, which comes before the icon-change
 * screen. It reads the same "StyleBean" extra as ChangeIconActivity and paints the status bar,
 * title bar and button in the style's colours. It also loads the brand logo when a URL is given,
 * and shows the kindergarten name and welcome text. Pressing OK forwards the same style object to
 * ChangeIconActivity and finishes this screen, so the two screens run in sequence; back press and
 * swipe-back are disabled.
 */
package com.ralvodor.module.changeicon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.lantemex.ImageLoadHelper;

public class ChangeIconGuideActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;
    private Button okButton;
    private TextView nameText;
    private TextView contentText;
    private TextView kindergartenText;
    private ImageView logoView;

    /**
     * Null when the extra is absent. applyStyle then changes nothing, and OK still opens
     * ChangeIconActivity, where styleBean stays null as well.
     */
    private SkinStyleBean.StyleBean styleBean;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_change_icon_guide);
    }

    @Override
    protected void findViewById() {
        // With swipe-back off and onBackPressed empty, the OK button is the only exit.
        mSwipeBackLayout.setEnableGesture(false);
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        okButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_ok);
        nameText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_name);
        contentText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_content);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        kindergartenText = (TextView) findViewById(R.id.tv_kindergarten_name);
    }

    @Override
    protected void setListener() {
        okButton.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void processBiz() {
        styleBean = (SkinStyleBean.StyleBean) getIntent().getSerializableExtra("StyleBean");
        applyStyle();
    }

    private void applyStyle() {
        if(styleBean == null) {
            return;
        }
        // Same colour rule as ChangeIconActivity: a non-empty value must parse with
        // Color.parseColor or an IllegalArgumentException is thrown, and an empty value falls back
        // to a resource colour.
        int cbg;
        if (!TextUtils.isEmpty(styleBean.navColor)) {
            cbg = Color.parseColor(styleBean.navColor);
        } else {
            cbg = getResources().getColor(com.ralvodor.wallet.R.color._fddd33);
        }

        int ctext;
        if (!TextUtils.isEmpty(styleBean.navTextColor)) {
            ctext = Color.parseColor(styleBean.navTextColor);
        } else {
            ctext = getResources().getColor(com.ralvodor.wallet.R.color._333333);
        }

        setStatusBarColor(cbg);
        // The logo is loaded only for a non-empty URL; with none, the layout's image stays.
        if (!TextUtils.isEmpty(styleBean.bottomBrandLogo)) {
            ImageLoadHelper.displayImage(this, styleBean.bottomBrandLogo, logoView);
        }
        titleBar.titleBar.setBackgroundColor(cbg);
        titleBar.titleText.setMaxEms(14);
        titleBar.titleText.setMaxLines(1);
        titleBar.titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleBar.titleText.setText(styleBean.kindergartenName);
        titleBar.titleText.setTextColor(ctext);

        // 按钮背景
        if (cbg != 0 && cbg != getResources().getColor(com.ralvodor.wallet.R.color.white)) {
            // Tinted only when cbg is neither 0 nor the white resource; a white bar leaves the
            // drawable's own colour.
            GradientDrawable gradientDrawable = (GradientDrawable) okButton.getBackground();
            gradientDrawable.setColor(cbg);
        }
        okButton.setTextColor(ctext);
        kindergartenText.setText(styleBean.kindergartenName);
        contentText.setText(styleBean.welcomeIntro);
        // The button label is always replaced with a fixed string resource, whatever the layout
        // defines.
        okButton.setText(getString(R.string.start_custom_working_platform));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.ralvodor.wallet.R.id.btn_ok) {
            Intent intent = new Intent(this, ChangeIconActivity.class);
            // The same StyleBean is forwarded under the same key, so ChangeIconActivity finds it
            // in its processBiz.
            intent.putExtra("StyleBean", styleBean);
            startActivity(intent);
            // Finishing after the start means returning from the next screen does not land back
            // here.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
