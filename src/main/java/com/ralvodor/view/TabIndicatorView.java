/*
 * Tab strip container that draws a colored indicator under the selected tab, a thin border along
 * the bottom edge and short vertical separators between tabs. setScrollPosition records the
 * selected index and the scroll offset toward the next tab, then redraws. onDraw slides the
 * indicator and blends its color between the two tabs by that offset. Colors come from a custom
 * TabColorizer when one is set, and otherwise from the internal IndicatorColors arrays.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

class TabIndicatorView extends LinearLayout {

    private static final int INDICATOR_MARGIN_DP = 18;
    private static final int INDICATOR_HEIGHT_DP = 3;// 指示器高度(dp)
    private static final int SELECTED_COLOR = 0xffff7800;
    private static final int UNSELECTED_TEXT_COLOR = 0xffb4b5b6;

    /**
     * 3 dp converted to whole pixels: density 2 gives 6 px.
     */
    private final int indicatorThickness;

    private int indicatorMargin;

    /**
     * Height of the bottom border, 0.5 dp: 1 px at density 2.
     */
    private final float bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final IndicatorColors indicatorColors;
    private final Paint indicatorPaint;

    /**
     * Fraction of the view height used by each vertical separator, clamped to the range 0 to 1
     * when drawing.
     */
    private final float dividerHeightRatio;
    private final Paint dividerPaint;

    private static final int DEFAULT_INDICATOR_COLOR = 0xffff7800;
    private static final int DEFAULT_DIVIDER_COLOR = 0xffe2e3e5;
    private static final int DEFAULT_LINE_WEIGHT = 1;
    private static final float DEFAULT_SCROLL_FRACTION = 0.5F;

    private int selectedPosition;
    /**
     * 0 means the selection is settled on selectedPosition; values above 0 move the indicator
     * toward the next tab.
     */
    private float positionOffset;

    private SlidingTabLayout.TabColorizer colorizer;

    private boolean showDivider = true;

    private int selectedTextColor = SELECTED_COLOR;

    private Typeface selectedTypeface = Typeface.DEFAULT;

    private int indicatorWidth;// 指示器宽度(px)

    TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw unless this flag is cleared, and the indicator, border and
        // separators are all drawn there.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();

        indicatorColors = new IndicatorColors();

        // One color each; IndicatorColors repeats its arrays by position, so a single color covers
        // every tab.
        indicatorColors.setColors(new int[]{
                DEFAULT_INDICATOR_COLOR
        });
        indicatorColors.setDividerColors(new int[]{
                DEFAULT_DIVIDER_COLOR
        });

        bottomBorderThickness = DEFAULT_SCROLL_FRACTION * density;
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(DEFAULT_DIVIDER_COLOR);

        indicatorThickness = (int) (INDICATOR_HEIGHT_DP * density);
        indicatorMargin = (int) (INDICATOR_MARGIN_DP * density);

        indicatorPaint = new Paint();

        dividerHeightRatio = DEFAULT_SCROLL_FRACTION;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (DEFAULT_LINE_WEIGHT * density));
    }

    void setShowDivider(boolean show) {
        this.showDivider = show;
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.colorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Explicit colors replace any custom colorizer, and a custom colorizer replaces these
        // arrays until colors are set again.
        this.colorizer = null;
        indicatorColors.setColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        this.colorizer = null;
        indicatorColors.setDividerColors(colors);
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Separator height: with ratio 0.5 and a 48 px view this is 24 px, centred vertically.
        final int dividerHeightPx =
                (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);

        // Thick colored underline below the current selection
        final SlidingTabLayout.TabColorizer tabColorizer = this.colorizer == null
                ? indicatorColors
                : this.colorizer;

        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                final int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the offset, so the color moves
                    // from the current tab's color at offset 0 toward the next tab's at offset 1;
                    // alpha is dropped.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Edges are interpolated linearly: a current left of 0, a next left of 200 and an
                // offset of 0.25 give 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            //修改文字显示
            if (positionOffset == 0) {
                // Titles are restyled only when the scroll has settled, not during a swipe; each
                // tab child must contain a TextView with id tv_title.
                for (int i = 0; i < getChildCount(); i++) {
                    View currentTab = getChildAt(i);
                    TextView title = currentTab.findViewById(R.id.tv_title);
                    boolean isSelected = (currentTab == selectedTitle);
                    title.setTextColor(isSelected ? selectedTextColor : UNSELECTED_TEXT_COLOR);
                    title.setTypeface(isSelected ? selectedTypeface : Typeface.DEFAULT);
                }
            }

            indicatorPaint.setColor(color);
            if (indicatorWidth <= 0) {
                // With no fixed width, the indicator spans the tab minus the margin on each side:
                // a tab from 0 to 200 with a 36 px margin gives 36 to 164.
                canvas.drawRect(left + indicatorMargin, height - indicatorThickness, right -
                                indicatorMargin, height,
                        indicatorPaint);
            } else {
                // With a fixed width, the indicator is centred on the tab: a tab from 0 to 200 and
                // width 40 give 80 to 120.
                int il = (left + right) / 2 - indicatorWidth / 2;
                int ir = il + indicatorWidth;
                canvas.drawRect(il, height - indicatorThickness, ir, height,
                        indicatorPaint);
            }
        }

        // Thin underline along the entire bottom edge
        if (showDivider) {
            // Drawn after the indicator, so the border covers the indicator's bottom pixels.
            canvas.drawRect(0, height - bottomBorderThickness,
                    getWidth(), height, bottomBorderPaint);
        }

        // Vertical separators between the tabs
        final int separatorTop = (height - dividerHeightPx) / 2;
        // One separator at the right edge of every tab except the last.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The selected text color and typeface take effect on the next draw made while the scroll is
     * settled.
     */
    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setSelectedTypeface(Typeface selectedTypeface) {
        this.selectedTypeface = selectedTypeface;
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        // Channels mix linearly: red 255 and 0 at ratio 0.25 give 63.75, truncated to 63. The
        // result is fully opaque.
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * 设置指示器居中时的margin值
     *
     * @param margin
     */
    public void setIndicatorMargin(int margin) {
        this.indicatorMargin = margin;
        // postInvalidate lets this be called off the UI thread; setIndicatorWidth uses invalidate
        // and must run on it.
        postInvalidate();
    }

    /**
     * 设置指示器宽度(px)
     *
     * @param width
     */
    public void setIndicatorWidth(int width) {
        this.indicatorWidth = width;
        invalidate();
    }

    private static class IndicatorColors implements SlidingTabLayout.TabColorizer {

        private int[] colors;

        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position: with two colors, tab 3 takes colors[1]. The array must
            // not be empty, or the modulo throws.
            return colors[position % colors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

        void setDividerColors(int... colors) {
            this.dividerColors = colors;
        }
    }
}
