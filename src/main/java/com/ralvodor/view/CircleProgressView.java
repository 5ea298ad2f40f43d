/*
 * Draws a square ring progress indicator with four parts: a light gray full circle as the track,
 * an orange arc from the top, clockwise, covering progress/max of the turn, the whole-number
 * percentage in the center, and optional title and subtitle lines above and below it. onDraw reads
 * progress, max, title and subtitle on every pass. setProgress and postProgress store the value
 * and request a redraw, while the other setters only store theirs until the next redraw.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private static final String TAG = "CircleProgressBar";
    private final Context context;
    private final RectF arcRect;
    private final Paint paint;
    private int max = 100;
    private int progress = 30;
    private final int strokeWidth = 8;
    private final int textPadding = 2;
    private String title;
    private String subtitle;

    public CircleProgressView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;
        this.arcRect = new RectF();
        this.paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The ring uses the smaller side so it stays round; it is drawn from the top-left corner,
        // so in a 200x300 view it fills the top 200x200 square.
        if (width != height)
        {
            width = Math.min(width, height);
            height = width;
        }
        this.paint.setAntiAlias(true);//设置画笔为抗锯齿
        this.paint.setColor(Color.rgb(0xe9, 0xe9, 0xe9));//设置画笔颜色
        canvas.drawColor(Color.TRANSPARENT);//透明背景
        this.paint.setStrokeWidth(strokeWidth);//线宽
        this.paint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the oval's edge, so an inset of half the 8 px width (4) keeps
        // it inside the view: on a 200 px side the oval spans 4 to 196.
        this.arcRect.left = strokeWidth / 2;//左上角x
        this.arcRect.top = strokeWidth / 2;//左上角y
        this.arcRect.right = width - strokeWidth / 2;//右下角x
        this.arcRect.bottom = height - strokeWidth / 2;//右下角y

        canvas.drawArc(this.arcRect,-90, 360, false, this.paint);//绘制灰色圆圈，即进度条背景

        this.paint.setColor(Color.rgb(0xf8, 0x60, 0x30));
        // Starts at -90 degrees (12 o'clock): progress 30 of 100 sweeps 108 degrees. The paint
        // stays orange, so the percentage text below is drawn orange too.
        canvas.drawArc(this.arcRect, -90, 360.0F * ((float) progress / max), false, this.paint);//绘制进度圆弧，这里是橙色
        this.paint.setStrokeWidth(textPadding);
        // Integer division truncates, so 2 of 3 shows 66%.
        String text = (max == 0 ? 0 : progress * 100 / max) + "%";
        int textSize = height/4;
        this.paint.setTextSize(textSize);
        int textWidth = (int) this.paint.measureText(text, 0, text.length());
        this.paint.setStyle(Paint.Style.FILL);
        // Text size is a quarter of the side: on a 200 px side it is 50, and the baseline at 100 +
        // 25 = 125 roughly centers the digits vertically.
        canvas.drawText(text, width / 2 - textWidth / 2, height/2 + textSize / 2, this.paint);//画出进度百分比

        if (!TextUtils.isEmpty(title))
        {
            this.paint.setStrokeWidth(textPadding);
            String text1 = title;
            int textSize1 = height/8;
            this.paint.setTextSize(textSize1);
            // Title and subtitle use an eighth of the side (25 on 200), with baselines near one
            // quarter and three quarters of the height (62 and 162).
            this.paint.setColor(Color.rgb(0x99, 0x99, 0x99));
            int textWidth1 = (int) this.paint.measureText(text1, 0, text1.length());
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text1, width / 2 - textWidth1 / 2, height/4 + textSize1 / 2, this.paint);//画出标题
        }

        if (!TextUtils.isEmpty(subtitle))
        {
            this.paint.setStrokeWidth(textPadding);
            String text1 = subtitle;
            int textSize1 = height/8;
            this.paint.setTextSize(textSize1);
            // No color is set here, so the subtitle keeps the last one: gray when a title was
            // drawn, otherwise orange.
            int textWidth1 = (int) this.paint.measureText(text1, 0, text1.length());
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawText(text1, width / 2 - textWidth1 / 2, height*3/4 + textSize1 / 2, this.paint);//画出副标题
        }
    }

    public int getMax()
    {
        return this.max;
    }

    public void setMax(int max)
    {
        // No redraw is requested, so a new max shows on the next draw.
        this.max = max;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        // invalidate must be called on the UI thread; postProgress uses postInvalidate so that
        // other threads can update progress.
        invalidate();
    }

    public void postProgress(int progress)
    {
        this.progress = progress;
        this.postInvalidate();
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        // Like setMax, this only stores the text for the next draw.
        this.title = title;
    }

    public String getSubtitle() { return this.subtitle; }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
}
