/*
 * Pull-to-refresh header for a list. init wraps an inflated layout whose height starts at 0 and is
 * set by setVisibleHeight as the list is pulled. The indicator depends on the mode: in chick mode
 * an image scales with the height and shows an animated picture while loading, in point mode a
 * text gives way to a point animation. setState remembers the last state, ignores repeats and uses
 * the old value to tell when loading ends. While the static $blinject is set, each method passes
 * its call to it with a descriptor string and skips its own body.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

public class MyListViewHeader extends LinearLayout {

    public static volatile BLRalvoDorInject $blinject;
    public final static int stateNormal = 0;
    public final static int stateReady = 1;
    public final static int stateLoading = 2;
    /**
     * Modes for setMode; modeNone, or any value other than modeChick and modePoint, hides both
     * indicators.
     */
    public final static int modeNone = 0;
    public final static int modeChick = 1;
    public final static int modePoint = 2;
    private Context context;
    private LinearLayout headerLayout;
    private ImageView chickImage;
    private ImageView pointImage;
    private TextView pointText;
    /**
     * Bounds in pixels for the chick image height, computed in init from 10 dp and 60 dp.
     */
    private int minChickHeight;
    private int maxChickHeight;
    private AnimationDrawable pointAnimation;
    /**
     * True from entering loading in chick mode until a later normal or ready state that leaves
     * loading.
     */
    private boolean chickAnimating;
    /**
     * Last applied state; setState compares against it to skip repeats and to see whether loading
     * is ending.
     */
    private int state = stateNormal;
    /**
     * Chick mode is the default, and init shows its indicator right away.
     */
    private int mode = modeChick;

    public MyListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public MyListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinearLayout getHeaderLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (LinearLayout) inject.ralvodor$inject("a.()Landroid/widget/LinearLayout;", this);
        }
        return headerLayout;
    }

    private void init(Context context) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/content/Context;)V", this, context);
            return;
        }
        this.context = context;
        // A height of 0 keeps the header collapsed until setVisibleHeight is called.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_listview_header, null);
        addView(headerLayout, lp);
        // Bottom gravity keeps the inflated layout against the bottom edge of this view.
        setGravity(Gravity.BOTTOM);

        // Looked up on this view, which searches the header layout just added.
        chickImage = (ImageView) findViewById(R.id.xlistview_iv_chick);
        pointImage = (ImageView) findViewById(R.id.xlistview_iv_point);
        pointText = (TextView) findViewById(R.id.xlistview_text_point);
        chickImage.setImageResource(R.drawable.icon_chick_default);
        // E.g. at a display density of 2, these become 20 px and 120 px.
        minChickHeight = dpToPx(10);
        maxChickHeight = dpToPx(60);
        showIndicator(mode);
    }

    private void showIndicator(int mode) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.(I)V", this, new Integer(mode));
            return;
        }
        ((View) chickImage.getParent()).setVisibility(View.GONE);
        ((View) pointImage.getParent()).setVisibility(View.GONE);
        // Both parents were hidden above, so any mode without a case here leaves nothing shown.
        switch (mode) {
            case modeChick:
                ((View) chickImage.getParent()).setVisibility(View.VISIBLE);
                break;
            case modePoint:
                ((View) pointImage.getParent()).setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setMode(int mode) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, new Integer(mode));
            return;
        }
        this.mode = mode;
        showIndicator(mode);
    }

    public void setState(int state) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(I)V", this, new Integer(state));
            return;
        }
        // A repeated state returns at once, so the loading animation is not restarted by repeated
        // calls with the same state.
        if (state == this.state) return;
        showIndicator(mode);
        if (mode == modePoint) {
            switch (state) {
                default:
                    break;
                case stateNormal:
                    // The animation is stopped and dropped only when leaving loading; moving
                    // between normal and ready has nothing to stop.
                    if (pointAnimation != null && this.state == stateLoading) {
                        pointAnimation.stop();
                        pointAnimation = null;
                    }
                    pointText.setVisibility(View.VISIBLE);
                    pointImage.setVisibility(View.INVISIBLE);
                    break;
                case stateReady:
                    if (pointAnimation != null && this.state == stateLoading) {
                        pointAnimation.stop();
                        pointAnimation = null;
                    }
                    pointText.setVisibility(View.VISIBLE);
                    pointImage.setVisibility(View.INVISIBLE);
                    break;
                case stateLoading:
                    pointText.setVisibility(View.INVISIBLE);
                    pointImage.setVisibility(View.VISIBLE);
                    // The drawable is read back from the image after setting the resource, then
                    // started.
                    pointImage.setImageResource(R.drawable.listview_point_list);
                    pointAnimation = (AnimationDrawable) pointImage.getDrawable();
                    pointAnimation.start();
                    break;
            }
        } else if (mode == modeChick) {
            switch (state) {
                // Normal and ready share one branch that shows the still default picture.
                case stateNormal:
                case stateReady:
                    if (chickAnimating && this.state == stateLoading) {
                        chickAnimating = false;
                    }
                    chickImage.setImageResource(R.drawable.icon_chick_default);
                    break;
                case stateLoading:
                    chickAnimating = true;
                    // Loads the animated picture resource into the chick image through
                    // ImageLoadHelper, with the default picture given as the other two drawable
                    // arguments.
                    ImageLoadHelper.loadResource(context, R.drawable.icon_chick_gif, R.drawable.icon_chick_default, R.drawable.icon_chick_default, chickImage);
                    break;
            }
        }
        // Stored last, so the branches above still see the previous state in this.state.
        this.state = state;
    }

    public void setVisibleHeight(int height) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.(I)V", this, new Integer(height));
            return;
        }
        // Negative heights clamp to 0, the fully collapsed header.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
        lp.height = height;
        headerLayout.setLayoutParams(lp);
        // Only chick mode resizes its image; in point mode the indicator keeps its size.
        switch (mode) {
            case modeChick:
                // The chick grows with two thirds of the pulled height, within its bounds
                height = lp.height * 2 / 3;
                // E.g. with bounds of 20 and 120 px, a height of 90 gives 60, 300 gives 200 capped
                // to 120, and 15 gives 10 raised to 20.
                if (height > maxChickHeight) {
                    height = maxChickHeight;
                } else if (height < minChickHeight) {
                    height = minChickHeight;
                }
                chickImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, height));
                break;
        }
    }

    public int getVisibleHeight() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject.ralvodor$inject("b.()I", this)).intValue();
        }
        // Returns the height setVisibleHeight last stored, or 0 before any call.
        return headerLayout.getLayoutParams().height;
    }

    private int dpToPx(int dp) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject.ralvodor$inject("e.(I)I", this, new Integer(dp))).intValue();
        }
        // Converts with the display density; the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

}
