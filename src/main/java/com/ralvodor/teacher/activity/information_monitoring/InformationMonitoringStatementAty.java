/*
 * Shows the information-monitoring statement and asks the teacher to agree before auditing is set
 * up. An agreement flag, true at start, is toggled by the check box or its label, and two icon
 * views show its state, one visible at a time. The use button only opens the keyword chooser while
 * the flag is set, passing kid along. When a started screen returns result 999, this page closes
 * too. The statement link opens a local H5 page, and a layout listener keeps the line under the
 * heading as wide as the heading.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.WebLocalH5Aty;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.TextFont;

/**
 * 信息审查声明页面
 */
public class InformationMonitoringStatementAty extends FrameBaseActivity
{
    /**
     * Shown when not agreed, while checkIconFont is shown when agreed; onClick keeps exactly one
     * of the two visible.
     */
    private TextFont checkBgFont;
    private TextFont checkIconFont;
    private TextView titleView;
    private TextView backView;
    private View leftButton;
    private TextView headView;
    private TextView agreeView;
    private View lineView;
    private View useButton, checkBox;
    private String kindergartenId;

    /**
     * Starts true, matching the check icon made visible in findViewById.
     */
    boolean agreed = true;

    @Override
    protected void loadLayout()
    {
        setContentView(R.layout.activity_information_statement);
    }

    @Override
    protected void findViewById()
    {
        useButton = findViewById(R.id.btn_use);
        agreeView = (TextView) findViewById(R.id.agree_it);
        checkBox = findViewById(R.id.checkd_box);
        checkBgFont = (TextFont) findViewById(R.id.textCheckBg);
        checkIconFont = (TextFont) findViewById(R.id.textCheckIcon);
        // 15dp is converted to pixels and applied with COMPLEX_UNIT_PX, so the size is not scaled
        // a second time.
        int textSize = DensityUtils.dp2px(this, 15.0F);
        checkBgFont.setVisibility(View.GONE);
        checkBgFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        checkIconFont.setVisibility(View.VISIBLE);
        checkIconFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lineView = findViewById(R.id.v_line);
        headView = (TextView) findViewById(R.id.tv_head_h1);
        // Runs after layout, when the heading has a measured width; the line under it takes that
        // width and is centred, so a heading measured at 300px gives a 300px line. The cast
        // requires the line's parent to be a LinearLayout.
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int headWidth = headView.getMeasuredWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineView.getLayoutParams();
                params.width = headWidth;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                lineView.setLayoutParams(params);
            }
        });
        // setFlags replaces all of the paint's flags with the underline flag, so anti-aliasing has
        // to be set again on the next line.
        agreeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreeView.getPaint().setAntiAlias(true);
        initTitleBar();
    }

    private void initTitleBar()
    {
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        backView = (TextView) findViewById(R.id.text_back);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        backView.setText(R.string.classguide1);
        titleView.setText(R.string.information_monitoring);
        leftButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener()
    {
        agreeView.setOnClickListener(this);
        useButton.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    @Override
    protected void processBiz()
    {
        kindergartenId = getIntent().getStringExtra("kid");
    }

    @Override
    protected void onDestroy()
    {
        // Frees the icon's bitmap before the activity is torn down.
        BitmapUtil.recycle((ImageView) findViewById(R.id.information_icon));
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A 999 result closes this statement page as well, whatever the request code; other
        // results keep it open.
        if (resultCode == 999)
        {
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 打开信息监控声明页面
        case R.id.agree_it:
            // 变成web页面
            Intent intent = new Intent(this, WebLocalH5Aty.class);
            intent.putExtra("LOCAL_H5_URL", getString(R.string.information_notice_url)); // 用于读取本地H5
            intent.putExtra("backString", getString(R.string.information_monitoring));
            intent.putExtra("title", getString(R.string.information_notice));
            IntentUtils.startActivity(this, intent);
            UmengUtils.onEvent(this, getString(R.string.event_information_monitoring_statement_open_count));
            break;
        // 我知道并已经同意了
        case R.id.btn_use:
            // Without agreement, only a hint is shown and nothing is started.
            if(agreed) {
                Intent keywordsIntent = new Intent();
                keywordsIntent.setClass(this, InformationMonitoringChooseKeywordsAty.class);
                keywordsIntent.putExtra("INTENT_KINDERGARDEN_ID", kindergartenId);
                // Started for a result with code 888, so a 999 reply can close this page.
                IntentUtils.startActivityForResult(this, keywordsIntent, 888);
            } else {
              ToastUtils.showMessage(R.string.information_notice_hint);
            }
            break;
        case R.id.checkd_box:
        case R.id.tv_agree:
        {
            // The box and its label toggle the same flag, and the two icon views swap visibility
            // to match.
            agreed = !agreed;
            if(agreed){
                checkBgFont.setVisibility(View.GONE);
                checkIconFont.setVisibility(View.VISIBLE);
            } else{
                checkBgFont.setVisibility(View.VISIBLE);
                checkIconFont.setVisibility(View.GONE);
            }
            break;
        }
        case R.id.navi_bar_leftbtn:
            finish();
            break;
        }
    }


    @Override
    public void refresh(Object... param)
    {

    }

}
