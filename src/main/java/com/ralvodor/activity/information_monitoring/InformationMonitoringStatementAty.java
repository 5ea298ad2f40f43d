/*
 * Shows the information-monitoring statement page, where the user must keep an agreement box
 * checked before moving on to keyword selection for the kindergarten id passed in as kid. The
 * agreed flag starts true, and each tap on the box or its label flips it and swaps two icon views.
 * The use button checks the flag and then either opens the keywords page for result 888 or shows a
 * hint. The underlined agreement text opens a local H5 notice page, and a 999 result from the
 * keywords page finishes this page too. As in the settings page, each method defers to
 * ralvodor$inject when the static $blinject is set.
 */
package com.ralvodor.activity.information_monitoring;

import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.WebLocalH5Aty;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.TextFont;

/**
 * 信息监察申明的页面功能处理类
 */
public class InformationMonitoringStatementAty
        extends FrameBaseActivity {

    public static volatile BLRalvoDorInject $blinject;

    private View backButton, useButton;

    private String kid;

    /**
     * Starts true, matching the checked icon made visible in findViewById. Taps on checkd_box or
     * tv_agree flip it.
     */
    public boolean agreed = true;

    private TextView headText, titleText, backText;

    private TextView agreeText;

    private View checkBox;

    /**
     * Two overlapping icons: checkBgText is visible when not agreed and checkIconText when agreed,
     * so exactly one shows at a time.
     */
    private TextFont checkBgText, checkIconText;

    private View dividerLine;

    /**
     * Exposes the private headText through a static call; getDividerLine below does the same for
     * dividerLine.
     */
    public static TextView getHeadText(InformationMonitoringStatementAty x0) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            return (TextView) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringStatementAty;)Landroid/widget/TextView;", x0);
        } else {
            return x0.headText;
        }
    }

    public static View getDividerLine(InformationMonitoringStatementAty x0) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            return (View) inject.ralvodor$inject("b.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringStatementAty;)Landroid/view/View;", x0);
        } else {
            return x0.dividerLine;
        }
    }



    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.activity_information_statement);
        }
    }// 加载布局

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
        } else {
            useButton = findViewById(R.id.btn_use);
            agreeText = (TextView)findViewById(R.id.agree_it);
            checkBox = findViewById(R.id.checkd_box);
            checkBgText = (TextFont)findViewById(R.id.textCheckBg);
            checkIconText = (TextFont)findViewById(R.id.textCheckIcon);
            // Both icons get the same 15dp size, already converted to pixels, which is why
            // COMPLEX_UNIT_PX is used.
            final int ranDimen = DensityUtils.dip2px(this, 15);
            checkBgText.setVisibility(View.GONE);
            checkBgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ranDimen);
            checkIconText.setVisibility(View.VISIBLE);
            checkIconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ranDimen);
            dividerLine = findViewById(R.id.v_line);
            headText = (TextView) findViewById(R.id.tv_head_h1);
            // The listener receives this activity and runs when a layout pass happens in
            // headText's view tree.
            headText.getViewTreeObserver().addOnGlobalLayoutListener(new HeadTextLayoutListener(this));
            // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to
            // be turned back on afterwards.
            agreeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            agreeText.getPaint().setAntiAlias(true);
            // Looks up the title bar views itself, so it does not depend on the lookups above.
            initTitleBar();
        }
    }// 寻找控件并初始化

    private void initTitleBar() {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            inject.ralvodor$inject("a.()V", this);
        }else{
            titleText = (TextView) findViewById(R.id.title_bar_center_text);
            backText = (TextView) findViewById(R.id.text_back);
            backButton = findViewById(R.id.navi_bar_leftbtn);
            backText.setText(R.string.classguide1);
            titleText.setText(R.string.information_monitoring);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
        } else {
            agreeText.setOnClickListener(this);
            useButton.setOnClickListener(this);
            checkBox.setOnClickListener(this);
            backButton.setOnClickListener(this);
            // The tv_agree label shares the checkbox's case in onClick, so tapping either one
            // flips agreement.
            findViewById(R.id.tv_agree).setOnClickListener(this);
        }
    }// 设置监听器

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V",
                    this);
        } else {
            // Only kid is read. A missing extra leaves it null, and null is then passed to the
            // keywords page.
            kid = getIntent().getStringExtra("kid");
       }
    }// 业务处理

    /**
     * Has no local behavior; only the hook, when set, does anything.
     */
    @Override
    public void refresh(Object... param) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V",
                    this, param);
        }
    }// 刷新

    /**
     * Recycles the title icon's bitmap before the superclass teardown runs.
     */
    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
        } else {
            ImageView ivTitle = (ImageView) findViewById(R.id.information_icon);
            BitmapUtil.recycle(ivTitle);
            super.onDestroy();
        }
    }

    /**
     * Result 999 from the keywords page closes this page as well. The request code is not checked.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode), new Integer(resultCode), data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == 999) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
        } else {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_use:
                    // When agreed is false, the keywords page is not opened and a hint toast is
                    // shown instead.
                    if (agreed) {
                        intent = new Intent();
                        intent.setClass(this, InformationMonitoringChooseKeywordsAty.class);
                        intent.putExtra("kid", kid);
                        IntentUtils.startActivityForResult(this, intent, 888);
                    } else {
                        ToastUtils.showTextRes(this, R.string.information_notice_hint);
                    }
                    break;
                case R.id.checkd_box:
                case R.id.tv_agree:
                    // Flips the flag, then swaps the two icons so that the visible one matches the
                    // new state.
                    agreed = agreed ? false : true;
                    if(agreed) {
                        checkBgText.setVisibility(View.GONE);
                        checkIconText.setVisibility(View.VISIBLE);
                    } else {
                        checkBgText.setVisibility(View.VISIBLE);
                        checkIconText.setVisibility(View.GONE);
                    }
                    break;
                case R.id.agree_it:
                    // Opens the local H5 page with the notice URL, back label and title as extras,
                    // and records the open as an analytics event.
                    intent = new Intent(this, WebLocalH5Aty.class);
                    intent.putExtra("LOCAL_H5_URL", getString(R.string.information_notice_url));
                    intent.putExtra("backString", getString(R.string.information_monitoring));
                    intent.putExtra("title", getString(R.string.information_notice));
                    IntentUtils.startActivity(this, intent);
                    UmengUtils.onEvent(this, getString(R.string.event_information_monitoring_statement_open_count));
                    break;
                case R.id.navi_bar_leftbtn:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }// 按钮监听点击事件回调
}
