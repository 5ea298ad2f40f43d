/*
 * Image span that paints its drawable as a badge background and then writes the spanned characters
 * centred on top; createBadge builds a rounded GradientDrawable square with white text.
 */
package com.ralvodor.view.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ImageSpan;

import com.ralvodor.util.DensityUtils;

public class TextBadgeSpan extends ImageSpan {

    private final int color;
    private final int textSize;

    public TextBadgeSpan(Drawable d, int color, int textSize) {
        super(d, ALIGN_BOTTOM);
        this.color = color;
        this.textSize = textSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The drawable is painted first so the text lands on top of it.
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // With centre alignment this x is the middle of the drawable's width, and the baseline is
        // raised 5 px above the line baseline y.
        int xPos = (int) (x + getDrawable().getBounds().width() / 2);
        canvas.drawText(text.subSequence(start, end).toString(), xPos, y - 5, paint);
    }

    public static TextBadgeSpan createBadge(Context ctx, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Corner radius 6 and size 18 by 18, both passed through DensityUtils.dp2px; the text size
        // goes through sp2px.
        drawable.setCornerRadius(DensityUtils.dp2px(ctx, 6.0F));
        drawable.setBounds(0, 0, DensityUtils.dp2px(ctx, 18.0F), DensityUtils.dp2px(ctx, 18.0F));
        return new TextBadgeSpan(drawable, Color.WHITE, DensityUtils.sp2px(ctx, 10.0F));
    }
}
