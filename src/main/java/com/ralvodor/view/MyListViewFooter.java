/*
 * Load-more footer for a list. init inflates the footer layout, caches its child views and reads
 * the base line height, so it runs from both constructors before any other method. setState picks
 * which of the hint text and the points layout is visible, then updateAnimation starts or stops
 * the point animation from that visibility. setBottomPadding stretches the vertical line and pads
 * the content together. While the static $blinject is set, each method hands its call and
 * arguments to it with a descriptor string and skips its own body.
 */
package com.ralvodor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;

public class MyListViewFooter extends LinearLayout {

    public static volatile BLRalvoDorInject $blinject;
    /**
     * Values for setState; any other value takes the normal-hint branch.
     */
    public final static int stateNormal = 0;
    public final static int stateReady = 1;
    public final static int stateLoading = 2;
    /**
     * Pixel height of the vertical line with no padding, read in init; setBottomPadding adds the
     * padding to it.
     */
    private int lineHeight;
    private Context context;
    private View contentView;
    private View progressBar;
    private TextView hintTextView;
    private View pointsLayout;
    private ImageView pointImage;
    /**
     * Created on first use while the points layout is visible and reused after that; set back to
     * null only when the context is null or its activity is finishing.
     */
    private AnimationDrawable pointAnimation;
    /**
     * Read on every setState call, so a change made through setHintResources shows at the next
     * setState.
     */
    private int normalHintRes = R.string.my_listview_footer_hint_normal;
    private int readyHintRes = R.string.my_listview_footer_hint_ready;
    private View verticalLine;
    private View relContent;

    public MyListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public MyListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setState(int state) {
        // With the hook set, the state goes to it and none of the visibility changes below run.
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, new Integer(state));
            return;
        }
        // Everything is hidden first so that exactly one of the hint text and the points layout
        // ends up visible.
        hintTextView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        pointsLayout.setVisibility(View.INVISIBLE);
        hintTextView.setVisibility(View.INVISIBLE);
        if(state == stateReady) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(readyHintRes);
        } else if(state == stateLoading) {
            pointsLayout.setVisibility(View.VISIBLE);
        } else {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(normalHintRes);
        }
        // Runs after the visibility changes because updateAnimation decides from the points
        // layout's current visibility.
        updateAnimation(pointsLayout);
    }

    private void updateAnimation(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/view/View;)V", this, v);
            return;
        }
        // Visible means loading: the drawable is fetched from the image once after setting the
        // resource, then started on every call.
        if (v.getVisibility() == View.VISIBLE) {
            if (pointAnimation == null) {
                pointImage.setImageResource(R.drawable.listview_point_list);
                pointAnimation = (AnimationDrawable) pointImage.getDrawable();
            }
            pointAnimation.start();
        } else {
            // The context is cast to Activity; while that activity is alive the animation is only
            // stopped, so the same drawable can start again.
            if (context != null && !((Activity) context).isFinishing()) {
                if (pointAnimation != null) {
                    pointAnimation.stop();
                }
            } else if (pointImage != null) {
                // The activity is gone: release the animation
                pointImage.clearAnimation();
                pointAnimation = null;
            }
        }
    }

    public void setBottomPadding(int bottomPadding) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(I)V", this, new Integer(bottomPadding));
            return;
        }
        if (bottomPadding >= 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) verticalLine.getLayoutParams();
            // The float factor is 1, so the line grows by exactly the padding in pixels.
            params.height = lineHeight + (int)(bottomPadding * 1.0f);
            verticalLine.setLayoutParams(params);
            contentView.setPadding(0, 0, 0, bottomPadding);
        }
    }

    public int getBottomPadding() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject.ralvodor$inject("a.()I", this)).intValue();
        }
        // Reads the padding back from the content view: the last value setBottomPadding applied,
        // or the layout's own padding before any call.
        return contentView.getPaddingBottom();
    }

    public void hideContent() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
            return;
        }
        // GONE removes the content from layout so the footer collapses, unlike INVISIBLE, which
        // keeps its space.
        relContent.setVisibility(View.GONE);
    }

    public void showContent() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.()V", this);
            return;
        }
        relContent.setVisibility(View.VISIBLE);
    }

    public void setVerticalLineVisible(boolean visible) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", this, new Boolean(visible));
            return;
        }
        if (visible) {
            verticalLine.setVisibility(View.VISIBLE);
        } else {
            verticalLine.setVisibility(View.GONE);
        }
    }

    private void init(Context context) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/content/Context;)V", this, context);
            return;
        }
        this.context = context;
        // Inflated with no parent, so the root's layout attributes from the XML are not applied;
        // addView then gives it default params.
        View moreView = LayoutInflater.from(this.context).inflate(R.layout.my_listview_footer, null);
        addView(moreView);
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        relContent = moreView.findViewById(R.id.rel_content);
        progressBar = moreView.findViewById(R.id.progressBar);
        hintTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        pointImage = (ImageView) moreView.findViewById(R.id.iv_point);
        pointsLayout = moreView.findViewById(R.id.ly_points);
        verticalLine = moreView.findViewById(R.id.ly_v_line);
        // Read once in pixels here; setBottomPadding builds the line height on this base.
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen.footview_line_height);
    }

    public void setHintResources(int normalHint, int readyHint) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(II)V", this, new Integer(normalHint), new Integer(readyHint));
            return;
        }
        // Only stored; nothing on screen changes until the next setState.
        normalHintRes = normalHint;
        readyHintRes = readyHint;
    }
}
