/*
 * Shows a branded confirmation screen that switches the launcher icon to a kindergarten style.
 * processBiz reads a SkinStyleBean.StyleBean from the intent extra "StyleBean". applyStyle then
 * paints the status bar, title bar, button and arrow in its colours and shows its intro text. The
 * preview icon comes from the style currently held by SkinManager, not from the intent. Pressing
 * OK calls AppIconHelper.changeIcon with the style's kid and closes the screen, while back press
 * is ignored.
 */
package com.ralvodor.module.changeicon;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.skinchange.AppIconHelper;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;

public class ChangeIconActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;
    private Button okButton;
    private ImageView arrowView;
    private RoundedCornerImageView customIconView;
    private TextView contentText;

    /**
     * Set in processBiz and null when the extra is missing. In that case the screen keeps its
     * layout defaults, and OK only closes it.
     */
    private SkinStyleBean.StyleBean styleBean;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_change_icon);
    }

    @Override
    protected void findViewById() {
        // Swipe-back is off and onBackPressed is empty, so the OK button is the only way to leave.
        mSwipeBackLayout.setEnableGesture(false);
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        okButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_ok);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        customIconView = (RoundedCornerImageView) findViewById(R.id.iv_custom_icon);
        contentText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_content);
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
        // A non-empty navColor must be a form Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException. A null or empty value falls back to a resource colour,
        // and navTextColor below follows the same rule.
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
        titleBar.titleBar.setBackgroundColor(cbg);
        // Long kindergarten names are cut to one line of at most 14 ems, with an ellipsis at the
        // end.
        titleBar.titleText.setMaxEms(14);
        titleBar.titleText.setMaxLines(1);
        titleBar.titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleBar.titleText.setText(styleBean.kindergartenName);
        titleBar.titleText.setTextColor(ctext);

        // 按钮背景
        if (cbg != 0 && cbg != getResources().getColor(com.ralvodor.wallet.R.color.white)) {
            // The button drawable is tinted only when cbg is neither 0 (fully transparent) nor the
            // white resource, so a white title bar leaves the layout's button colour.
            GradientDrawable gradientDrawable = (GradientDrawable) okButton.getBackground();
            gradientDrawable.setColor(cbg);
        }
        okButton.setTextColor(ctext);
        // The arrow is tinted with the background colour, not the text colour.
        arrowView.setColorFilter(cbg);
        contentText.setText(styleBean.authIntro);

        // The preview uses SkinManager's current style, and only when its openAppIcon is 1.
        // Otherwise, or when getIconRes returns null or a non-positive id, the layout image stays.
        SkinStyleBean.StyleBean changedStyleBean = SkinManager.getStyleBean();
        if(changedStyleBean != null && changedStyleBean.openAppIcon == 1) {
            Integer customIcon = AppIconHelper.getIconRes(false, changedStyleBean.leagueId);
            if (customIcon != null && customIcon > 0) {
                customIconView.setImageResource(customIcon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.ralvodor.wallet.R.id.btn_ok) {
            if(styleBean != null) {
                // The screen closes whether or not styleBean exists; only the icon switch needs
                // it.
                AppIconHelper.changeIcon(this, styleBean.kid);
            }
            finish();
        }
    }

    /**
     * No super call, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
