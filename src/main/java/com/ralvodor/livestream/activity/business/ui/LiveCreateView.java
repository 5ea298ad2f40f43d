/*
 * Builds the form for starting a live stream: it inflates its layout into itself, wires the
 * buttons, and forwards the cancel, channel-pick and start actions to a single Listener. The start
 * handler reads the typed name, the channel text set through setChannelName and the selected share
 * icon, then passes them to Listener.onStart. The three share icons work as an optional single
 * choice. toggleShareSelection clears all of them before selecting one and shows a tip popup above
 * it, so icon state and popup stay in step. setButtonColors and adjustForNavBar restyle or
 * reposition the start button after construction.
 */
package com.ralvodor.livestream.activity.business.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.cache.ActionRateLimiter;
import com.ralvodor.sharelibrary.livestream.LiveStreamShareType;
import com.ralvodor.util.AnimUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ToastUtils;

/**
 * 直播创建界面。
 */
public class LiveCreateView extends RelativeLayout {

    TextView channelText;
    EditText nameInput;
    ImageView wechatShare;
    ImageView friendShare;
    ImageView qqShare;
    Button startButton;
    /**
     * Receives the form's actions. Every click handler checks it for null, so clicks before
     * setListener do nothing.
     */
    Listener listener;

    /**
     * Cached navigation bar height in pixels. 0 means adjustForNavBar has not resolved it yet.
     */
    private int navBarHeight = 0;
    /**
     * Bottom margin in pixels for the start button when no navigation bar space is reserved. It is
     * set to 9dp at the end of initView.
     */
    private int bottomOffset = 0;
    /**
     * Tip bubble shown above the selected share icon. showPopup creates it the first time it is
     * needed and reuses it afterwards, and popupText is its text child.
     */
    private View popupView;
    private TextView popupText;

    /**
     * Limits how often the start button can fire onStart.
     */
    ActionRateLimiter clickThrottle = new ActionRateLimiter();

    public LiveCreateView(Context context) {
        super(context);
        initView();
    }

    public LiveCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the layout is inflated into this view and all listeners are
     * attached before any public setter can run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_live_create, this);

        channelText = (TextView) findViewById(R.id.tv_channel);
        nameInput = (EditText) findViewById(R.id.et_live_name);
        wechatShare = (ImageView) findViewById(R.id.iv_share_wechat);
        friendShare = (ImageView) findViewById(R.id.iv_share_quan);
        qqShare = (ImageView) findViewById(R.id.iv_share_qq);
        startButton = (Button) findViewById(R.id.btn_start);

        // This must come after the three share icons are looked up, because it dereferences them.
        // It starts every icon dimmed and unselected.
        resetShareSelection();

        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
            }
        });

        findViewById(R.id.layout_channel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onChannelClick();
            }
        });

        findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                // A second tap within the 1200 ms window passed here is dropped, so onStart is not
                // triggered twice by a double tap.
                if (clickThrottle.isThrottled(1200)) {
                    return;
                }

                String name = nameInput.getText().toString();
                // length() counts characters without trimming, so "abc" is rejected with a toast
                // while four spaces pass.
                if (name.length() < 4) { // 最少4个字符。
                    ToastUtils.show(R.string.bm_live_stream_create_begin_programme_name_not_enough);
                    return;
                }
                String channelName = channelText.getText().toString();

                // The default is none when no icon is selected. The if/else chain reports the
                // first selected icon in WeChat, friends, QQ order, although toggleShareSelection
                // already allows at most one.
                LiveStreamShareType shareType = LiveStreamShareType.none;
                if (wechatShare.isSelected()) {
                    shareType = LiveStreamShareType.wechat;
                } else if (friendShare.isSelected()) {
                    shareType = LiveStreamShareType.quan;
                } else if (qqShare.isSelected()) {
                    shareType = LiveStreamShareType.qq;
                }

                listener.onStart(name, channelName, shareType);
            }
        });

        setupNameHint(nameInput);

        // Tapping empty space in the form hides the soft keyboard of whichever view has focus.
        // This only works when the context is an Activity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = LiveCreateView.this.getContext();
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        View view = activity.getCurrentFocus();
                        if (view != null) {
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            }
        });

        wechatShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShareSelection(wechatShare, getContext().getString(R.string.bm_live_stream_create_share_tips_wechat));
            }
        });

        friendShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShareSelection(friendShare, getContext().getString(R.string.bm_live_stream_create_share_tips_friend));
            }
        });

        qqShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShareSelection(qqShare, getContext().getString(R.string.bm_live_stream_create_share_tips_qq));
            }
        });

        bottomOffset = DensityUtils.dpToPx(getContext(), 9);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Clears the hint while the field has focus and restores the "click to name" string when focus
     * leaves, so the hint never overlaps typed text.
     */
    private void setupNameHint(EditText input) {
        final Context context = getContext();
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    editText.setHint("");
                } else {
                    editText.setHint(context.getString(R.string.bm_live_stream_create_click_to_name));
                }
            }
        });
    }

    /**
     * 调整底部按钮的下边距。
     *
     * @param reserveNavBar 为 true 时额外预留导航栏的高度
     */
    @Deprecated
    public void adjustForNavBar(boolean reserveNavBar) {
        // The popup is positioned relative to the icons, so it is hidden before the layout shifts.
        hidePopup();

        if (startButton == null) {
            return;
        }

        if (reserveNavBar) {
            // The height is resolved only once. The platform dimen "navigation_bar_height" is used
            // when it exists and is non-zero, otherwise 50dp, and the result is cached in
            // navBarHeight.
            if (navBarHeight == 0) {
                Resources resources = getContext().getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navBarHeight = resources.getDimensionPixelSize(resourceId);
                }
                if (navBarHeight == 0) {
                    navBarHeight = DensityUtils.dpToPx(getContext(), 50);
                }
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
            if (lp != null) {
                // Example at density 3 with a 42dp bar: 126 + 27 = 153 px.
                int bottomMargin = navBarHeight + bottomOffset;
                // setLayoutParams is only called when the margin actually changes, which avoids a
                // relayout on repeated calls with the same flag.
                if (lp.bottomMargin != bottomMargin) {
                    lp.bottomMargin = bottomMargin;
                    startButton.setLayoutParams(lp);
                }
            }
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
            if (lp != null) {
                if (lp.bottomMargin != bottomOffset) {
                    lp.bottomMargin = bottomOffset;
                    startButton.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * An empty start color leaves the button untouched, including its text color. The normal color
     * falls back to a fixed value if parsing fails.
     */
    public void setButtonColors(String startColorString, String textColorString) {
        if (TextUtils.isEmpty(startColorString)) {
            return;
        }

        int normal = ColorUtils.parseColor(startColorString, 0xFF_FF_FF_00);
        int pressed = normal;
        // Only a seven-character "#RRGGBB" string gets a separate pressed color. Any other form
        // uses the normal color for both states.
        if (startColorString.length() == 7) {
            try {
                // Inserts two hex digits after the '#'. For example, "#3366FF" becomes
                // "#953366FF", which is then parsed with the normal color as fallback.
                String pressedStr = startColorString.substring(0, 1) + "95" + startColorString.substring(1);
                pressed = ColorUtils.parseColor(pressedStr, normal);
            } catch (Exception ignored) {
            }
        }

        applyButtonBackground(normal, pressed);

        if (!TextUtils.isEmpty(textColorString)) {
            startButton.setTextColor(ColorUtils.parseColor(textColorString, 0xFF_00_00_00));
        }
    }

    /**
     * Builds two 4dp rounded rectangles that differ only in fill color and puts them in a
     * StateListDrawable as the start button's background.
     */
    private void applyButtonBackground(int normalColor, int pressedColor) {
        Context context = getContext();
        int radius = 4;

        StateListDrawable states = new StateListDrawable();

        Drawable normal = null;
        {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(normalColor);
            background.setCornerRadius(DensityUtils.dpToPx(context, radius));
            normal = background;
        }

        Drawable pressed = null;
        {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(pressedColor);
            background.setCornerRadius(DensityUtils.dpToPx(context, radius));
            pressed = background;
        }

        // A StateListDrawable uses the first matching entry, so the pressed state is added before
        // its negation.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{-android.R.attr.state_pressed}, normal);

        startButton.setBackgroundDrawable(states);
    }

    /**
     * The new state is read before resetShareSelection, because the reset clears isSelected.
     * Tapping the selected icon deselects everything and hides the popup, while tapping another
     * icon moves both the selection and the popup to it.
     */
    private void toggleShareSelection(ImageView shareView, String text) {
        boolean selected = !shareView.isSelected();
        resetShareSelection();
        if (selected) {
            shareView.setSelected(true);
            shareView.setAlpha(1);
            showPopup(shareView, text);
        } else {
            hidePopup();
        }
    }

    private void resetShareSelection() {
        wechatShare.setAlpha(0.5f);
        friendShare.setAlpha(0.5f);
        qqShare.setAlpha(0.5f);

        wechatShare.setSelected(false);
        friendShare.setSelected(false);
        qqShare.setSelected(false);
    }

    /**
     * On the first call the popup is inflated with no parent and added as a child of this layout.
     * Later calls only change its text and position.
     */
    private void showPopup(View target, String text) {
        if (popupView == null) {
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_live_create_popup, null);
            popupText = (TextView) popupView.findViewById(R.id.text);
            addView(popupView);
        }

        popupText.setText(text);

        // The popup is measured with an unconstrained spec so its natural size is known before
        // placement.
        popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = popupView.getMeasuredWidth();
        int height = popupView.getMeasuredHeight();

        // The popup is centered horizontally on the target. For example, target x 100 and width 60
        // give a center of 130, and a popup 80 wide is placed at x 90.
        float targetX = target.getX() + (target.getWidth() >> 1);
        float targetY = target.getY();

        popupView.setX(targetX - (width >> 1));
        // The popup's bottom edge sits 6dp above the target's top.
        popupView.setY(targetY - height - DensityUtils.dpToPx(getContext(), 6));

        popupView.setVisibility(VISIBLE);
        // Fades the popup in through AnimUtils.createAlpha from 0 to 1 with a duration argument of
        // 200.
        popupView.startAnimation(AnimUtils.createAlpha(0, 1, 200, false, null, null));
    }

    /**
     * The animation is cleared before setting GONE so a running fade does not keep the bubble
     * drawn.
     */
    private void hidePopup() {
        if (popupView != null) {
            popupView.clearAnimation();
            popupView.setVisibility(GONE);
        }
    }

    public void setChannelName(String channel) {
        channelText.setText(channel);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShareVisible(boolean visible) {
        if (visible) {
            wechatShare.setVisibility(VISIBLE);
            friendShare.setVisibility(VISIBLE);
            qqShare.setVisibility(VISIBLE);
        } else {
            wechatShare.setVisibility(GONE);
            friendShare.setVisibility(GONE);
            qqShare.setVisibility(GONE);
            // Hiding the icons also drops any selection, so a later start reports no share type.
            resetShareSelection();
            hidePopup();
        }
    }

    public void setButtonText(String text) {
        if (startButton != null) {
            startButton.setText(text);
        }
    }

    /**
     * Checks only the WeChat icon, which setShareVisible keeps in step with the other two.
     */
    public boolean isShareVisible() {
        return wechatShare.getVisibility() == VISIBLE;
    }

    /**
     * Callbacks for the form's buttons. At most one listener is held, set through setListener.
     */
    public interface Listener {

        /**
         * 编辑完成后，开始直播。
         */
        void onStart(String programmeName, String channelName, LiveStreamShareType shareType);

        /**
         * 取消。
         */
        void onCancel();

        /**
         * 选择频道。
         */
        void onChannelClick();
    }
}
