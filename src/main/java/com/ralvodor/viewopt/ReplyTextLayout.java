/*
 * Shows an icon next to a text in a horizontal row inflated from a layout, with setters that
 * forward to the two child views. The child references are bound once in the constructor, so the
 * setters need those inflated children to be present.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;

/**
 *
 * 带图标的文本显示条
 */
public class ReplyTextLayout extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    public ReplyTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
        // Attaching to this layout makes the inflated views its children, and bindViews then
        // expects an ImageView at child 0 and a TextView at child 1.
        LayoutInflater.from(context).inflate(R.layout.replytextgroup_item, this, true);
        bindViews(context);
    }

    public void bindViews(Context context) {
        iconView = (ImageView) getChildAt(0);
        textView = (TextView) getChildAt(1);
    }

    public void setIconAndText(int iconRes, String text) {
        iconView.setImageResource(iconRes);
        textView.setText(text);
    }

    public void setIconAndTextRes(int iconRes, int text) {
        // Looks up the string resource through the view's context before setting it.
        setIconAndText(iconRes, getContext().getString(text));
    }

    /**
     * unit is cast to int to choose the TextView unit, for example 2f for the scaled-pixel unit 2,
     * and res is the size in that unit.
     */
    public void setTextSize(float unit, float res) {
        textView.setTextSize((int) unit, res);
    }


    public void setIconAndTextColor(int iconRes, int textColor) {
        iconView.setImageResource(iconRes);
        textView.setTextColor(textColor);
    }

    public void setIconResource(int res) {
        iconView.setImageResource(res);
    }

    public void setIconResource2(int res) {
        iconView.setImageResource(res);
    }

    public void setIconTint(ColorStateList colors) {
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }

    public void setTextColorList(ColorStateList colorOn, ColorStateList colorOff) {
        textView.setTextColor(colorOff);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }


}
