/*
 * Full-screen guide page that closes itself two seconds after processBiz, or earlier when its
 * background is tapped, and fades out on close.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.teacher.R;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.helper.BitmapUtil;

import java.lang.ref.WeakReference;

/**
 * 引导页
 */
public class NewGuideActivity extends FrameBaseActivity {
    private Handler handler;
    private View bgView;

    /**
     * Delay in milliseconds before the page closes itself.
     */
    private static final int DELAY_MS = 2000;

    @Override protected void onDestroy() {
        if (handler != null) {
            // Dropping pending callbacks keeps the delayed close from running after the activity
            // is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        ImageView bg = (ImageView) findViewById(R.id.iv_beimiao_login);
        BitmapUtil.recycle(bg);
        super.onDestroy();
    }

    @Override public void onClick(
            View v
    ) {

        switch (v.getId()) {
            case R.id.newguide_bg:
                //统计点击事件
                UmengUtils.onEvent(this, getString(R.string.event_mybeimiao_login_reward_click));
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override public void onBackPressed(
    ) {
        // Back, the tap and the timer all end here: finish, with no enter animation and a fade-out
        // exit.
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void refresh(
            Object... param
    ) {

    }


    @Override protected void loadLayout(
    ) {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_newguide);
    }

    @Override protected void findViewById(
    ) {
        // Swipe-back is turned off, so only the tap, back or the timer close the page.
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(R.color.translucent);
        bgView = findViewById(R.id.newguide_bg);

    }

    @Override protected void setListener(
    ) {
        bgView.setOnClickListener(this);
    }

    @Override protected void processBiz(
    ) {
        // WeakHandler holds only a weak reference to the context; the posted Runnable calls
        // onBackPressed after DELAY_MS.
        handler = new WeakHandler(this);

        handler.postDelayed(new Runnable() {
            @Override public void run(
            ) {
                onBackPressed();
            }
        }, DELAY_MS);
    }

    @Override public void onSaveInstanceState(
            Bundle outState
    ) {
        // 不保存状态
    }

    private static class WeakHandler extends Handler {
        private WeakReference<Context> contextRef;

        public WeakHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }
    }

}
