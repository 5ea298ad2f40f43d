/*
 * Custom view that draws a progress indicator, either as a ring with the percentage written in its
 * centre and an optional caption below, or as a filled pie slice. Appearance comes from XML
 * attributes read once in the constructor. setProgress clamps the value to the range 0 to max and
 * schedules a redraw, and onDraw turns progress and max into a percent label and an arc sweep.
 * animateProgress drives setProgress from a ValueAnimator, so animated values are clamped the same
 * way.
 */
package com.ralvodor.view.Custom;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralvodor.teacher.R;

public class CircleProgressBar extends View {

    /**
     * Reused for the ring background, the percent number and the progress arc; onDraw reconfigures
     * it before each use, so moving a step would draw with the wrong style, width or color.
     */
    private Paint mainPaint = new Paint();
    private Paint subPaint = new Paint();
    private Paint percentPaint = new Paint();

    private int progress;
    private int max; // 最大进度
    private boolean showMainText; // 是否显示中间的进度
    private boolean showSubText; // 是否显示底部文字
    private int ringBackgroundColor;// 圆环的颜色
    private int progressColor; // 圆环进度的颜色
    private int subTextColor;
    private int textColor; // 中间进度百分比的字符串的颜色
    private float mainTextSize; // 中间进度百分比的字符串的字体
    private float percentTextSize; // 中间百分比符号的大小
    private float subTextSize;
    private float textGap; // 中间文字的间隙
    private float ringWidth; // 圆环的宽度
    private String subText;
    private boolean boldMainText; // 中间进度百分比的字符串的字体是否要加粗
    private boolean boldPercent; // 中间百分比符号的字体是否要加粗
    private String hintText;
    private int style;

    public static final int STYLE_RING = 0; // 圆环
    public static final int STYLE_PIE = 1; // 饼子

    private static final String PERCENT_SUFFIX = "%";

    private int mainTextHeight;
    private int subTextHeight;
    private int subTextBaseline;
    private int mainTextBaseline;
    private Paint.FontMetrics mainFontMetrics;
    private Paint.FontMetrics subFontMetrics;
    private ValueAnimator animator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable
                .CircleProgressBar); // 获取自定义属性和默认值
        ringBackgroundColor = mTypedArray.getColor(R.styleable
                .CircleProgressBar_ringBackgroundColor, Color.RED);
        progressColor = mTypedArray.getColor(R.styleable.CircleProgressBar_progressColor, 0xFF00FF00);
        textColor = mTypedArray.getColor(R.styleable.CircleProgressBar_textColor, 0xFF00FF00);
        // The fallback dimensions here and below are raw pixel values, so without the attributes
        // the text is 15 or 14 px and the ring 5 px on any screen density.
        mainTextSize = mTypedArray.getDimension(R.styleable.CircleProgressBar_mainTextSize, 15);
        percentTextSize = mTypedArray.getDimension(R.styleable.CircleProgressBar_percentTextSize, 14);
        subTextSize = mTypedArray.getDimension(R.styleable.CircleProgressBar_subTextSize, 15);

        textGap = mTypedArray.getDimension(R.styleable.CircleProgressBar_textGap, 0);
        subTextColor = mTypedArray.getColor(R.styleable.CircleProgressBar_subTextColor, 0xFF00FF00);
        hintText = mTypedArray.getString(R.styleable.CircleProgressBar_hintText);
        subText = mTypedArray.getString(R.styleable.CircleProgressBar_subText);
        ringWidth = mTypedArray.getDimension(R.styleable.CircleProgressBar_ringWidth, 5);
        max = mTypedArray.getInteger(R.styleable.CircleProgressBar_max, 100);
        showMainText = mTypedArray.getBoolean(R.styleable.CircleProgressBar_show_main_Text, true);
        showSubText = mTypedArray.getBoolean(R.styleable.CircleProgressBar_show_sub_text, false);
        boldMainText = mTypedArray.getBoolean(R.styleable.CircleProgressBar_bold_main_Text, false);
        boldPercent = mTypedArray.getBoolean(R.styleable.CircleProgressBar_bold_percent, false);
        // 0 selects STYLE_RING and 1 selects STYLE_PIE; any other value draws only the background
        // circle.
        style = mTypedArray.getInt(R.styleable.CircleProgressBar_style, 0);

        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 中心点坐标
         */
        int centre = getWidth() / 2;
        /**
         * 画最外层的大圆环
         */
        int radius = (int) (centre - ringWidth / 2f);
        // The centre comes from the width alone, so the circle assumes a square view. The radius
        // is pulled in by half the ring width so the whole stroke stays inside: width 200 and
        // ringWidth 10 give centre 100 and radius 95, and the stroke covers 90 to 100 from the
        // centre.
        mainPaint.setColor(ringBackgroundColor); // 设置圆环的颜色
        mainPaint.setStyle(Paint.Style.STROKE); // 设置空心
        mainPaint.setStrokeWidth(ringWidth); // 设置圆环的宽度
        mainPaint.setAntiAlias(true);  // 消除锯齿
        canvas.drawCircle(centre, centre, radius, mainPaint); // 画出圆环
        // Switch the same paint to filled text drawing; stroke width and style are set again for
        // the arc further down.
        mainPaint.setStrokeWidth(0);
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setColor(textColor);
        mainPaint.setTextSize(mainTextSize);
        if (boldMainText) {
            mainPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        percentPaint.setStrokeWidth(0);
        percentPaint.setColor(textColor);
        percentPaint.setTextSize(percentTextSize);
        if (boldPercent) {
            percentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        percentPaint.setAntiAlias(true);
        /**
         * 画进度百分比
         */
        float progressWidth = mainPaint.measureText((max == 0 ? 0 : progress * 100 / max) + ""); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        mainFontMetrics = mainPaint.getFontMetrics();
        mainTextHeight = (int) (mainFontMetrics.descent - mainFontMetrics.ascent);

        subPaint.setStrokeWidth(0);
        subPaint.setColor(subTextColor);
        subPaint.setTextSize(subTextSize);
        subPaint.setAntiAlias(true);
        subFontMetrics = subPaint.getFontMetrics();
        subTextHeight = (int) (subFontMetrics.descent - subFontMetrics.ascent);

        // Appending an empty string measures the text "null" when subText is unset, but this width
        // is only used when the caption is drawn, which requires subText to be non-null.
        float subTextWidth = subPaint.measureText(subText + ""); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        float percentWidth = percentPaint.measureText(PERCENT_SUFFIX);

        if (showSubText) {
            // With a caption, the number and caption form one block of height mainTextHeight +
            // textGap + subTextHeight, centred vertically. Subtracting the negative ascent moves
            // from the top of the block to the number's baseline, and the caption baseline lies
            // one descent, the gap and one caption ascent lower.
            int totalTextHeight = (int) Math.ceil(mainTextHeight + textGap + subTextHeight);
            mainTextBaseline = (int) (((getHeight() / 2) - (totalTextHeight / 2) - mainFontMetrics.ascent));
            subTextBaseline = (int) (mainTextBaseline + mainFontMetrics.descent +
                    textGap - subFontMetrics.ascent);
        } else {
            // Without a caption, the number alone is centred on half the view height, measured
            // from its bottom metric.
            mainTextBaseline = (int) (((getHeight() / 2) + (mainTextHeight / 2) -
                    mainFontMetrics.bottom));
        }

        if (showMainText) {
            if (style == STYLE_RING) {// 圆环
                // The number is the share of max in percent: 30 of 60 shows "50%".
                String textProgress = (max == 0 ? 0 : progress * 100 / max) + "";
                // Number and percent sign are centred as a pair: with centre 100, a 30 px number
                // and a 10 px sign, the number starts at 80 and the sign at 110.
                float textX = centre - (percentWidth + progressWidth) / 2;
                canvas.drawText(textProgress, textX,
                        mainTextBaseline,
                        mainPaint);// 设置画进度的百分比
                canvas.drawText(PERCENT_SUFFIX, textX + progressWidth, mainTextBaseline, percentPaint);
                if (showSubText && subText != null) {
                    canvas.drawText(subText, centre - (subTextWidth / 2), subTextBaseline, subPaint);
                }
            }
        }

        /**
         * 画圆弧 ，画圆环的进度
         */
        mainPaint.setStrokeWidth(ringWidth);
        mainPaint.setColor(progressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        switch (style) {
            case STYLE_PIE: { // 饼
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // Pie slices start at 0 degrees, the three o'clock position, and sweep
                    // clockwise; the sweep uses integer math, so progress 1 of max 3 gives 120
                    // degrees.
                    canvas.drawArc(oval, 0, 360 * progress / max, true, mainPaint);
                }
                break;
            }
            case STYLE_RING: {
                mainPaint.setStyle(Paint.Style.STROKE);
                mainPaint.setDither(true);
                mainPaint.setStrokeJoin(Paint.Join.BEVEL);
                //用于定义的圆弧的形状和大小的界限
                if (max == 0 || progress > max) {
                    // A zero-degree sweep is drawn when max is 0, which avoids dividing by zero,
                    // or when progress is above max.
                    canvas.drawArc(oval, 270, 0, false, mainPaint);
                } else {
                    // Ring progress starts at 270 degrees, the twelve o'clock position: progress
                    // 25 of max 100 sweeps 90 degrees and ends at three o'clock.
                    canvas.drawArc(oval, 270, 360 * progress / max, false, mainPaint);// 根据进度画圆弧
                }
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // Zero is allowed: setProgress then holds progress at 0, and onDraw shows 0 with an empty
        // ring. No redraw is requested here; the new max shows on the next draw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Values are clamped rather than rejected: with max 100, -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
        }
        postInvalidate();
    }

    public int getRingBackgroundColor() {
        return ringBackgroundColor;
    }

    /**
     * The color and size setters only store the value and request no redraw, so a change shows on
     * the next onDraw.
     */
    public void setRingBackgroundColor(int ringBackgroundColor) {
        this.ringBackgroundColor = ringBackgroundColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getMainTextSize() {
        return mainTextSize;
    }

    public void setMainTextSize(float mainTextSize) {
        this.mainTextSize = mainTextSize;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    public void animateProgress(int totalProgress) {
        cancelAnimation();
        // Always animates up from 0, not from the current progress. Each frame goes through
        // setProgress, so a target of 150 with max 100 holds at 100 once the animated value passes
        // it.
        animator = ValueAnimator.ofObject(new IntEvaluator(), 0, totalProgress);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setProgress(value);
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    public void cancelAnimation() {
        // Called before a new animation starts, so two animators never drive progress at once.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
