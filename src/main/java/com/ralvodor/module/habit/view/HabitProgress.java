/*
 * Draws a horizontal rounded progress bar with a track, a filled part, a thin outline and an
 * optional thumb image. The setters update the progress fraction, colours or thumb and then
 * request a redraw. onDraw recomputes all three rectangles from the current width on every pass,
 * so only the fraction and paints are stored between frames.
 */
package com.ralvodor.module.habit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralvodor.wallet.R;

public class HabitProgress extends View {

    Paint backgroundPaint;
    Paint strokePaint;
    Paint progressPaint;
    /**
     * Fraction of the bar width to fill. It is used as given, so 0 draws no fill and 1 fills the
     * whole track.
     */
    private float progress;
    private RectF backgroundRect;
    private RectF strokeRect;
    private RectF progressRect;
    /**
     * Inset from each side for the bar. The thumb is twice this value wide, so a thumb at either
     * end stays within the view.
     */
    private int horizontalPadding;
    private int thumbHeight;
    /**
     * The bar spans vertically from barTop to barBottom in pixels. barTop is also used as the
     * corner radius.
     */
    private int barTop;
    private int barBottom;

    private BitmapDrawable thumbDrawable;

    public HabitProgress(Context context) {
        this(context, null);
    }

    public HabitProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HabitProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        strokePaint = new Paint();
        progressPaint = new Paint();

        // Sizes are fixed in dp and converted once at construction. For example, at density 2 this
        // gives padding 20px, thumb height 40px and a bar from 10px to 30px.
        horizontalPadding = dpToPx(10);
        thumbHeight = dpToPx(20);
        barTop = dpToPx(5);
        barBottom = dpToPx(15);

        backgroundRect = new RectF();
        strokeRect = new RectF();
        progressRect = new RectF();

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color._f8f8f8));

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(com.ralvodor.teacher.R.color._87da77));

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(com.ralvodor.teacher.R.color._efeeec));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = horizontalPadding;
        int right = getWidth() - horizontalPadding;
        // For example, with width 320px and padding 20px, left is 20 and right is 300. A progress
        // of 0.5 then gives a fill width of 140px, ending at x=160.
        float progressWidth = (right - left) * progress;
        backgroundRect.set(left, barTop, right, barBottom);
        // The outline rectangle is one pixel larger on every side, so the stroke surrounds the
        // track instead of covering its edge.
        strokeRect.set(left - 1, barTop - 1, right + 1, barBottom + 1);
        progressRect.set(left, barTop, left + progressWidth, barBottom);

        // Draw order matters: the track first, the fill over it, and the outline last so it stays
        // visible around both.
        canvas.drawRoundRect(backgroundRect, barTop, barTop, backgroundPaint);
        canvas.drawRoundRect(progressRect, barTop, barTop, progressPaint);
        canvas.drawRoundRect(strokeRect, barTop, barTop, strokePaint);

        // thumb is centred on the progress end, spanning twice the horizontal padding
        if (thumbDrawable != null) {
            // In the example above, a progressWidth of 140 and padding 20 give thumb bounds
            // 140..180, whose centre of 160 matches the fill end.
            thumbDrawable.setBounds((int) progressWidth, 0, (int) (progressWidth + (horizontalPadding << 1)), thumbHeight);
            thumbDrawable.draw(canvas);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate schedules the redraw, so the setters can be called from a thread other
        // than the UI thread.
        postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        progressPaint.setColor(progressColor);
        postInvalidate();
    }

    public void setTrackColor(int trackColor) {
        backgroundPaint.setColor(trackColor);
        postInvalidate();
    }

    public void setThumb(Bitmap drawable) {
        if (drawable == null)
            thumbDrawable = null;
        else
            thumbDrawable = new BitmapDrawable(getResources(), drawable);
        postInvalidate();
    }

    /**
     * The fields are set directly without individual redraws. The final setThumb call issues the
     * single postInvalidate that covers all changes.
     */
    public void setProgressWithColors(float progress, int progressColor, int trackColor, Bitmap thumb) {
        this.progress = progress;
        progressPaint.setColor(progressColor);
        backgroundPaint.setColor(trackColor);
        setThumb(thumb);
    }

    private int dpToPx(float dp) {
        // Casting to int truncates the converted pixel value toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}
