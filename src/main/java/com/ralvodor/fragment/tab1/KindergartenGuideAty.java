/*
 * Shows a one-time onboarding overlay in up to two stages, chosen by a preference flag when the
 * layout loads. If the class-home flag is unset, the class-home guide is shown and the flag is
 * written at once; tapping its OK button or its background swaps in the habit guide. Otherwise the
 * habit guide appears directly. The habit guide moves a pointer image over the last item of a
 * four-column grid, fades in, and closes the activity on a tap. The "teachClassGuid" extra picks
 * the teacher layouts in both stages.
 */
package com.ralvodor.fragment.tab1;

import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.RoundButton;

import app.data.prefs.SharedPrefs;

public class KindergartenGuideAty extends FrameBaseActivity {
    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void setListener() {

    }


    @Override
    protected void loadLayout() {
        boolean isHasHabitInserted = SharedPrefs.getBoolean("CLASS_HOME_GUIDE_HAS_SHOW", false);
        if (!isHasHabitInserted) {
            showClassHomeGuide();
        } else {
            showHabitGuide();
        }
    }

    private void showClassHomeGuide() {
        boolean isTea = getIntent().getBooleanExtra("teachClassGuid", false);
        setContentView(isTea ? R.layout.layout_classhome_guide : R.layout.layout_manager_guide);
        RoundButton btnOk = (RoundButton) mFindViewById(com.ralvodor.wallet.R.id.btn_ok);
        RelativeLayout parent = (RelativeLayout) mFindViewById(R.id.rel_parent);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHabitGuide();
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHabitGuide();
            }
        });
        // Written as soon as this guide is shown, not when it is dismissed, so the next launch
        // goes straight to the habit guide even if this one was left early.
        SharedPrefs.putBoolean("CLASS_HOME_GUIDE_HAS_SHOW", true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void findViewById() {
        // Turning off swipe-back means the overlay can only be left through its own tap handlers.
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(com.ralvodor.wallet.R.color.translucent);
    }

    @Override
    protected void processBiz() {

    }

    private void showHabitGuide() {
        int itemCount = getIntent().getIntExtra("itemCount", 7);
        boolean isTea = getIntent().getBooleanExtra("teachClassGuid", false);
        if (isTea) {
            setContentView(R.layout.layout_habit_guide_teacher);
        } else {
            setContentView(R.layout.layout_habit_guide);
        }
        // Runs after setContentView, so the fade and the tap-to-finish are bound to the habit
        // layout's root view.
        fadeInAndFinishOnClick(findViewById(R.id.rl_parent));
        ImageView imgChat = (ImageView) findViewById(R.id.img_chat);
        RelativeLayout rlTips = (RelativeLayout) findViewById(R.id.rl_tips);

        // Items fill rows of four, so this gives the row count and the 1-based column of the last
        // item; for example itemCount 7 gives (10/4)=2 rows and (6%4)+1=3, the third column, while
        // itemCount 0 gives 0 rows and column 0.
        int habitCount = (itemCount + 3) / 4;
        int habitMod4Count = (itemCount - 1) % 4 + 1;
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int dis = DensityUtils.dpToPx(this, 16.0F);

        // The screen width minus 16dp on each side is split into four columns; the pointer starts
        // at the left edge of the last item's column, plus the 16dp side margin.
        int imageMarginLeft = (habitMod4Count - 1) * ((point.x - (dis << 1)) / 4) + dis;

        RelativeLayout.LayoutParams imgLayoutParma = (RelativeLayout.LayoutParams) imgChat.getLayoutParams();
        int marginTop = imgLayoutParma.topMargin;
        // The layout's own top margin fits two rows; each row beyond that pushes the pointer down
        // another 40dp.
        if (habitCount > 2) {
            marginTop +=(habitCount- 2) * DensityUtils.dpToPx(this, 40.0F);
        }
        imgLayoutParma.setMargins(imageMarginLeft, marginTop, imgLayoutParma.rightMargin, imgLayoutParma.bottomMargin);
        imgChat.setLayoutParams(imgLayoutParma);

        RelativeLayout.LayoutParams tipsLayoutParams = (RelativeLayout.LayoutParams) rlTips.getLayoutParams();
        // For items in column 3 or 4 the 259dp tip box is pinned 10dp from the right screen edge;
        // in columns 1 and 2 the XML margins are kept.
        if (habitMod4Count > 2) {
            int disRight = DensityUtils.dpToPx(this, 10.0F);
            int width = DensityUtils.dpToPx(this, 259.0F);
            tipsLayoutParams.setMargins(point.x - width - disRight, tipsLayoutParams.topMargin,
                    0, tipsLayoutParams.bottomMargin);
        }
        rlTips.setLayoutParams(tipsLayoutParams);
        SharedPrefs.putBoolean("CLASS_HOME_GOOD_HABIT_GUIDE_HAS_SHOW", true);
    }

    private void fadeInAndFinishOnClick(final View target) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tap handler is attached only when the 500ms fade ends, so taps during the
                // fade do not close the guide; isFinishing stops a second finish call on repeated
                // taps.
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing())
                            finish();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(alphaAnimation);
    }
}
