/*
 * Builds a title-bar-only layout whose bar is inflated, styled from XML attributes and then added
 * as a child in onFinishInflate. init reads the showTitleBar attribute and lets initTitle
 * configure the bar from the same TypedArray, then recycles that array. initTitle applies colours,
 * visibility, texts, cancel mode and background in that order, so later steps override earlier
 * ones. The back button gets its click listener only when it ends up visible. Every method first
 * forwards to the static patch field when it is set and skips its own body.
 */
package com.ralvodor.view.Custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.view.TextFont;

public class CusRelativeLayoutOnlyTitle extends RelativeLayout {
    // 热修复补丁入口，非空时各方法交给补丁执行
    public static volatile BLRalvoDorInject $blinject;
    private DisplayMetrics displayMetrics;
    private Context context;

    public TextView titleText;

    public View backButton;
    public TextView backText;
    public TextFont leftText;
    public Button rightMostButton;
    public Button rightButton;
    public View bottomLine;
    public View titleBar;

    public CusRelativeLayoutOnlyTitle(Context context) {
        super(context);
        init(context, null);
    }

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Without attributes the title bar is still built, using the layout file's own colours and
     * texts.
     */
    private void init(Context context,AttributeSet attributeSet){
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/content/Context;Landroid/util/AttributeSet;)V", this, context, attributeSet);
            return;
        }
        this.context = context;
        TypedArray typedArray = null;
        boolean showTitleBar = true;
        // showTitleBar defaults to true, so only an explicit false skips the bar; titleBar then
        // stays null and onFinishInflate adds nothing.
        if (attributeSet != null) {
            typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CusRelativeLayoutOnlyTitle);
            showTitleBar = typedArray.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cot09_showTitleBar,
                    true);
        }
        if (showTitleBar){
            initTitle(typedArray);
        }
        // Recycled only after initTitle has read everything it needs, so no attribute read may
        // move past this point.
        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    /**
     * Inflates the bar, finds its widgets and applies the attribute-driven settings. The bar
     * height comes from a dimension resource rather than a fixed dp value.
     */
    private void initTitle(TypedArray typedArray){
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/content/res/TypedArray;)V", this, typedArray);
            return;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        titleBar = inflate(context, R.layout.layout_cus_titleview,null);
        rightMostButton = (Button) titleBar.findViewById(R.id.btn_right_most);
        rightButton = (Button) titleBar.findViewById(R.id.btn_right);
        titleText = (TextView) titleBar.findViewById(R.id.tv_title);
        backButton = titleBar.findViewById(R.id.btn_back);
        leftText = (TextFont) backButton.findViewById(R.id.text_left);
        backText = (TextView) backButton.findViewById(R.id.text_back);
        bottomLine = titleBar.findViewById(R.id.view_bottom_line);

        // Every attribute step sits inside this check, so a null array leaves all widgets as the
        // layout file defines them.
        if (typedArray != null){
            boolean useColorBG = typedArray.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cot10_useColorBg,false);
            int themeColor = ContextCompat.getColor(context, R.color._fddd33);
            int bodyColor = ContextCompat.getColor(context, R.color._333333);
            // Colour background plus body-coloured text, or a white bar with a theme-coloured left
            // glyph and a grey back text.
            if (useColorBG){
                titleBar.setBackgroundColor(themeColor);

                leftText.setTextColor(bodyColor);
                backText.setTextColor(bodyColor);

                titleText.setTextColor(bodyColor);
                rightMostButton.setTextColor(bodyColor);
                rightButton.setTextColor(bodyColor);
            } else {
                int backColor = ContextCompat.getColor(context, R.color._666666);

                titleBar.setBackgroundResource(R.color.white);
                leftText.setTextColor(themeColor);
                backText.setTextColor(backColor);

                titleText.setTextColor(bodyColor);
                rightMostButton.setTextColor(bodyColor);
                rightButton.setTextColor(bodyColor);
            }

            // The bottom line defaults to visible; both right buttons and the back button default
            // to hidden.
            setViewVisible(bottomLine,typedArray.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cot11_showBottomLine,
                    true));

            setViewVisible(rightMostButton,typedArray.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cot02_showRightMostButton,
                    false));

            setViewVisible(rightButton,typedArray.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cot00_showRightButton,
                    false));

            setViewVisible(backButton,typedArray.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cot01_showBack,
                    false));

            // Empty or missing strings are skipped by setViewText, so the layout's own text stays
            // in place.
            setViewText(rightButton,typedArray.getString(R.styleable.CusRelativeLayoutOnlyTitle_cot03_rightText));
            setViewText(rightMostButton,typedArray.getString(R.styleable.CusRelativeLayoutOnlyTitle_cot07_rightMostText));
            setViewText(backText,typedArray.getString(R.styleable.CusRelativeLayoutOnlyTitle_cot04_backText));
            setViewText(leftText,typedArray.getString(R.styleable.CusRelativeLayoutOnlyTitle_cot05_leftText));

            boolean isShowCancel = typedArray.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cot06_showCancel,
                    false);
            // Cancel mode runs after the visibility and colour steps, so it forces the back button
            // visible and keeps backText in the body colour even without useColorBg.
            if (isShowCancel){
                backButton.setVisibility(VISIBLE);
                leftText.setVisibility(GONE);
                backText.setTextColor(bodyColor);
                backText.setText(R.string.cancel);
            }

            // The -1 default and the greater-than-zero check mean a set background resource
            // replaces the colour chosen above, while an absent one changes nothing.
            int bgRES = typedArray.getResourceId(R.styleable.CusRelativeLayoutOnlyTitle_cot12_titleBackground,-1);
            if (bgRES>0){
                titleBar.setBackgroundResource(bgRES);
            }
        }

        // Height comes from a dimension resource already in pixels, so no dp conversion is needed
        // here.
        int pxTitleHeighth = getResources().getDimensionPixelSize(R.dimen.toptitle_height);
        titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,pxTitleHeighth));

        // Must run after visibility is final, because the listener is set only on a visible back
        // button.
        setBackClickListener();
    }

    /**
     * A back button hidden at init gets no listener, even if it is made visible later.
     */
    private void setBackClickListener(){
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("b.()V", this);
            return;
        }
        if (backButton != null && backButton.getVisibility() == VISIBLE){
            backButton.setOnClickListener(new OnlyTitleBackClickListener(this));
        }
    }

    /**
     * Adds the bar after any children inflated from XML, so it draws above them.
     */
    @Override
    public void onFinishInflate() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("onFinishInflate.()V", this);
            return;
        }
        super.onFinishInflate();
        if (titleBar != null)
            addView(titleBar);
    }

    /**
     * Null-safe, and a false value maps to GONE, so a hidden widget also takes no space in the
     * layout.
     */
    private void setViewVisible(View view,boolean isVisible){
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/view/View;Z)V", this, view, Boolean.valueOf(isVisible));
            return;
        }
        if (view != null){
            view.setVisibility(isVisible ? VISIBLE:GONE);
        }
    }

    /**
     * Sets text only for a non-null view and a non-empty string, which protects layout defaults
     * from being blanked.
     */
    private void setViewText(View view, String string){
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/view/View;Ljava/lang/String;)V", this, view, string);
            return;
        }
        // Button is tested first; since Button extends TextView, the TextView branch would also
        // cover it.
        if (view != null && !TextUtils.isEmpty(string)){
            if (view instanceof Button)
                ((Button) view).setText(string);
            else if (view instanceof TextView)
                ((TextView) view).setText(string);
            else if (view instanceof TextFont)
                ((TextFont) view).setText(string);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero: at density 1.5, 45
     * dp gives 67.5, returned as 67.
     */
    public int dpToPx(float dp) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            return ((Number) patch.ralvodor$inject("a.(F)I", this, Float.valueOf(dp))).intValue();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    /**
     * Caches the resources' metrics on first call and returns the same object afterwards.
     */
    public DisplayMetrics getDisplayMetrics() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            return (DisplayMetrics) patch.ralvodor$inject("a.()Landroid/util/DisplayMetrics;", this);
        }
        if (this.displayMetrics == null) {
            this.displayMetrics = this.getResources().getDisplayMetrics();
        }
        return this.displayMetrics;
    }
}
