/*
 * Shows a full-screen guide view and posts a runnable to run two seconds later. Tapping the
 * background reports an event and then goes through onBackPressed, so a tap and the back key both
 * finish with the same fade-out. The handler kept in a field lets onDestroy remove every pending
 * callback, so the posted runnable cannot fire after the activity is destroyed.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.UmengUtils;

import java.lang.ref.WeakReference;

public class NewGuideActivity extends FrameBaseActivity {

    // Patch hook: when set, every method forwards its call to it instead of running its own body.
    public static volatile BLRalvoDorInject $blinject;
    /**
     * Milliseconds, as postDelayed expects; 2000 is two seconds.
     */
    private static final int splashDelay = 2000;
    /**
     * Kept so onDestroy can cancel the pending runnable; null before processBiz and after
     * onDestroy.
     */
    private Handler handler;
    private View background;

    @Override
    public void onClick(View view) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, view);
            return;
        }
        switch (view.getId()){
            // Only the background view is registered, so other ids do nothing.
            case R.id.newguide_bg:
                UmengUtils.onEvent(this,getString(R.string.event_mybeimiao_login_reward_click));
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", this);
            return;
        }
        finish();
        // Called right after finish(): no enter animation for the screen beneath and a platform
        // fade-out for this one.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        setContentView(R.layout.activity_newguide);
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        // Turns off the inherited swipe gesture, so a swipe does not dismiss the guide.
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(R.color.translucent);
        background = findViewById(R.id.newguide_bg);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        background.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // Handler's no-argument constructor binds to the calling thread's Looper, so this must run
        // on a thread that has one.
        handler = new WeakContextHandler(this);
        handler.postDelayed(new GuideFinishRunnable(this), splashDelay);
    }

    /**
     * Holds its context only through a WeakReference and overrides no message handling, so it only
     * runs posted Runnables.
     */
    private static class WeakContextHandler extends Handler {
        public static volatile BLRalvoDorInject $blinject;
        private WeakReference<Context> contextRef;
        public WeakContextHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }
    }

    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
            return;
        }
        // The null check covers a destroy before processBiz ran; a null token makes
        // removeCallbacksAndMessages drop all of this handler's callbacks and messages.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Uses the platform findViewById(int), not this class's no-argument step; the image is
        // released before super.onDestroy().
        BitmapUtil.releaseImageView((ImageView) findViewById(R.id.iv_beimiao_login));
        super.onDestroy();
    }

    /**
     * Writes nothing to outState itself and only forwards to the hook when one is set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onSaveInstanceState.(Landroid/os/Bundle;)V", this, outState);
        }
    }

    @Override
    public void refresh(Object... param) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
        }
    }

}
