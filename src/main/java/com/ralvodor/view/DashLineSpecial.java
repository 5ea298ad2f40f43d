/*
 * Animates a row of four filled dashes that sweep left to right, each inside its own segment of a
 * layout that widens toward the right. onDraw builds the segment boundaries in xPositions from the
 * width when they are missing. drawDashes then moves each dash's left edge in animPositions by a
 * fraction of its segment and rebuilds one path of rectangles. Every draw schedules the next, so
 * the view redraws itself continuously, and onSizeChanged clears xPositions so the layout is
 * rebuilt for a new width.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 虚线
 *
 */
public class DashLineSpecial extends View {
    /**
     * 每段虚线的起点位置
     */
    private float[] xPositions;

    /**
     * 相邻虚线之间的间隔
     */
    private int dashLength = 15;
    /**
     * 虚线的高度
     */
    private int dashHeight = 5;
    /**
     * 虚线个数
     */
    final private int dashCount = 4;
    /**
     * view宽
     */
    private float viewWidth;

    private Paint paint;
    private Path path;
    private RectF[] rects;
    private int color = Color.parseColor("#ff0000");
    /**
     * Current left edge of each dash; the extra last slot is a fixed right boundary for the final
     * dash.
     */
    private float[] animPositions;
    /**
     * Number of frames a dash takes to cross its segment; setFastMode switches it between 8 and 4.
     */
    private int speedDivisor = 8;

    public DashLineSpecial(Context context) {
        super(context);
        init(context);
    }

    public DashLineSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DashLineSpecial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setFastMode(boolean fastMode) {
        // Takes effect on the next frame, because the draw loop is already running.
        speedDivisor = fastMode ? 4 : 8;
    }

    public void setColor(int color) {
        this.color = color;
        // init runs in every constructor, so paint exists here.
        paint.setColor(color);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        path = new Path();

        rects = new RectF[dashCount];
        for (int i = 0; i < dashCount; i++) {
            rects[i] = new RectF();
        }
    }

    /**
     * Delay in ms between self-scheduled redraws, about 10 frames per second.
     */
    private long refreshDelay = 100;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        xPositions = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        // Positions are computed from the current width and recomputed after a size change.
        if (xPositions == null) {
            // initialize the position now that we have the view width
            xPositions = new float[dashCount + 1];
            for (int i = 1; i <= dashCount; i++) {
                // Boundaries follow W*i*(i-1)/12: for W = 600 they are 0, 100, 300 and 600. Slot 0
                // mirrors slot 2 to -100, giving segments of 100, 100, 200 and 300.
                xPositions[i] = viewWidth * i * (i - 1) / 12F;
            }
            xPositions[0] = -xPositions[2];
            // initialize the rects as well
            rects[0].set(xPositions[0], 0, xPositions[1] - dashLength, dashHeight);
            for (int i = 1; i < dashCount; i++) {
                rects[i].set(xPositions[i], 0, xPositions[i + 1] - dashLength, dashHeight);
            }

            // Slot 0 stays 0.0 here; for W = 600 that lies outside [-100, 0), so the first frame
            // resets it to -100.
            animPositions = new float[dashCount + 1];
            for (int i = 1; i <= dashCount; i++) {
                animPositions[i] = xPositions[i];
            }
        }

        drawDashes(canvas);
        // Scheduling from onDraw keeps the animation running as long as the view is drawn.
        postInvalidateDelayed(refreshDelay);
    }

    private void drawDashes(Canvas canvas) {
        if (getVisibility() != View.GONE) {
            // Cleared each frame so that earlier rectangles do not pile up in the path.
            path.reset();
            //减慢虚线刷新速率
            float speed;
            for (int i = 0; i < dashCount; i++) {
                // Each dash advances 1/speedDivisor of its segment per frame. A divisor of 8
                // crosses a segment in 8 frames, and 4 (fast mode) in 4 frames.
                speed = (xPositions[i + 1] - xPositions[i]) / speedDivisor;
                // With W = 600 and divisor 8, dash 0 steps 12.5 from -100 and reaches 0 after 8
                // frames; 0 is outside the half-open range, so the ninth frame resets it to -100.
                if (animPositions[i] >= xPositions[i] && animPositions[i] < xPositions[i + 1]) {
                    animPositions[i] += speed;
                } else {
                    animPositions[i] = xPositions[i];
                }
            }
            // Pinned so that the last rectangle always ends at the view width after the gap is
            // subtracted.
            animPositions[dashCount] = xPositions[dashCount] + dashLength;

            RectF rect;
            for (int i = 0; i < dashCount; i++) {
                rect = rects[i];
                // Each rectangle runs from its own edge to the next dash's edge less dashLength,
                // so neighbors keep a 15 px gap. Their lengths change because the edges move at
                // different speeds.
                rect.set(animPositions[i], 0, animPositions[i + 1] - dashLength, dashHeight);
                path.addRect(rect, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
