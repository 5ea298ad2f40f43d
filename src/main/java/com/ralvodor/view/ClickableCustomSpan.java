/*
 * Clickable text span that passes clicks to an optional listener and styles its text by an integer
 * type fixed at construction: type 0 draws orange and underlined, and types 1 to 3 draw the same
 * blue without underline.
 */
package com.ralvodor.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableCustomSpan extends ClickableSpan {

    private final View.OnClickListener clickListener;
    // 类型
    private int type = 0;

    public ClickableCustomSpan(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public ClickableCustomSpan(View.OnClickListener listener, int type) {
        this.clickListener = listener;
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        // A span built with a null listener still takes clicks but does nothing with them.
        if (null != clickListener) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // There is no super call here, so for any other type the paint keeps whatever color and
        // underline setting the text already has.
        switch (type) {
            case 0:
                ds.setColor(Color.parseColor("#ff6b01"));
                ds.setUnderlineText(true);
                break;
            case 1:
                ds.setColor(Color.parseColor("#5b729a"));
                ds.setUnderlineText(false);
                break;
            case 2:
                ds.setColor(Color.parseColor("#5b729a"));
                ds.setUnderlineText(false);
                break;
            case 3:
                ds.setColor(Color.parseColor("#5b729a"));
                ds.setUnderlineText(false);
                break;
            default:
                break;
        }
    }

    public int getType(){
        return type;
    }

    @Override
    public String toString() {
        return "ClickableCustom [mClickListener=" + clickListener + ", type="
                + type + "]";
    }
}
