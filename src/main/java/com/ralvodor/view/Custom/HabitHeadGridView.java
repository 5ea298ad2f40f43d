/*
 * ViewGroup that shows a list of image URLs as centre-cropped RoundedCornerImageView tiles in a
 * grid with a fixed column count. setImageUrls sets itemCount, adds children until there are
 * enough and hides any extra ones, then starts a load for each shown tile. onMeasure derives the
 * tile size from the available width and the height from how many rows the items fill. onLayout
 * places the first itemCount children using the tile size stored by onMeasure. Columns, spacing
 * and aspect ratio come from XML attributes.
 */
package com.ralvodor.view.Custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;

import java.util.ArrayList;

public class HabitHeadGridView extends ViewGroup {

    /**
     * Read from the columns attribute; measuring divides by it, so it must be above zero.
     */
    private int columns = DEFAULT_COLUMNS;
    private int rows = DEFAULT_ROWS;

    ArrayList<String> imageUrls;


    private ImageOptions imageOptions = ImageOptionsProvider.getImageOptions();

    public static final int DEFAULT_COLUMNS = 7;
    public static final int DEFAULT_ROWS = 7;
    public static final int DEFAULT_ITEM_WEIGHT = 1;
    public static final int DEFAULT_H_SPACING = 10;
    public static final int DEFAULT_V_SPACING = 10;
    /**
     * 图片间的横向间隔
     */
    private int horizontalSpacing = DEFAULT_H_SPACING;
    /**
     * 图片间的纵向间隔
     */
    private int verticalSpacing = DEFAULT_V_SPACING;

    /**
     * Number of URLs last passed to setImageUrls; onMeasure and onLayout size and place only this
     * many children.
     */
    int itemCount;

    /**
     * 控件之间的宽高比,宽度条目 * 高度比例 = 高度条目
     */
    private float aspectRatio = 1.0f;

    int measuredWidth;
    int measuredHeight;

    boolean initialized;

    int childWidth;
    int childHeight;

    int lastWidth;
    int lastHeight;

    /**
     * Tile size computed in onMeasure and reused by onLayout and by the layout params of children
     * added later, so layout relies on a prior measure.
     */
    private int itemWidth;
    private int itemHeight;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public HabitHeadGridView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public HabitHeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public HabitHeadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Without attributes, spacing and aspectRatio keep their field defaults.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                    .ImageOptGridView);
            columns = typedArray.getInteger(R.styleable.ImageOptGridView_columns,
                    DEFAULT_COLUMNS);
            rows = typedArray.getInteger(R.styleable.ImageOptGridView_rows, DEFAULT_ROWS);
            horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.ImageOptGridView_horizontalSpacing,
                    DEFAULT_H_SPACING);
            verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.ImageOptGridView_verticalSpacing,
                    DEFAULT_V_SPACING);
            aspectRatio = typedArray.getFloat(R.styleable.ImageOptGridView_aspectRatio, 1.0f);
            if (typedArray != null) {
                typedArray.recycle();
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The row count comes from the items, not from the rows attribute: 15 items in 7 columns
        // give ceil(15 / 7) = 3 rows, and 0 items give 0 rows.
        int rows = (int) Math.ceil((itemCount + 0.0f) / (columns));
        int goalWidth = widthSize - getPaddingLeft() - getPaddingRight();
        // The width left after padding is split evenly among the columns after the gaps between
        // them are removed, and integer division drops the remainder: width 720 with no padding, 7
        // columns and spacing 10 gives (720 - 60) / 7 = 94 px tiles.
        itemWidth = (goalWidth - (columns - 1) * horizontalSpacing) / columns;
        itemHeight = (int) (itemWidth * aspectRatio);
        // Height follows the content, and the height mode and size are not applied: 3 rows of 94
        // px with aspect ratio 1 and spacing 10 give 3 * 94 + 2 * 10 = 302 px plus padding. The
        // full width size is taken whatever the width mode.
        int height = getPaddingTop() + getPaddingBottom() + rows * itemHeight+ Math.max(0, rows - 1) * verticalSpacing;
        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children past itemCount are hidden and are not positioned here.
        for (int i = 0; i < itemCount; i++) {
            int row = i / columns;
            int column = (i % columns);
            int left = getPaddingLeft() + column * (itemWidth + horizontalSpacing);
            int top = getPaddingTop() + row * (itemHeight + verticalSpacing);
            int right = left + itemWidth;
            int bottom = top + itemHeight;
            View childView = getChildAt(i);
            childView.layout(left, top, right, bottom);
        }
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        itemCount = getItemCount();
        int childCount = getChildCount();
        int delta = itemCount - childCount;//childCount: 原有childView数量 ,itemCount :新增childView
        if (delta > 0) {
            //添加child
            for (int i = 0; i < delta; i++) {//itemcount=6 count =4 添加2个childview 实际数据6 显示 6
                RoundedCornerImageView childView = new RoundedCornerImageView(getContext());
                childView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Added without requesting a layout; the params carry the last measured tile size,
                // which onLayout does not read.
                addViewInLayout(childView, -1,
                        new LayoutParams(itemWidth, itemHeight), true);
            }
        } else if (delta < 0) {
            //隐藏多余的child

            for (int i = 0; i < Math.abs(delta); i++) {
                //itemcount=6 count =8 隐藏2个childview 实际数据6 显示 6
                ((RoundedCornerImageView) getChildAt(itemCount + i)).setVisibility(GONE);
            }
        }
        // Each shown tile is made visible again, because an earlier call with a longer list may
        // have hidden it. A null list counts as empty, so every child ends up hidden.
        for (int i = 0; i < itemCount; i++) {
            RoundedCornerImageView habitHeadImageView = (RoundedCornerImageView) getChildAt(i);
            habitHeadImageView.setVisibility(View.VISIBLE);
            String imageUrl = imageUrls.get(i);
            String url = ShareUrlUtils.formatUrl(imageUrl, true);
            loadImage(url, habitHeadImageView, imageOptions);
            LogUtil.e("ImageHabitHeadGridViewActivity", "habitList size" + imageUrl);
        }
    }


    public int getItemCount() {
        return getUrlListSize();
    }

    public int getUrlListSize() {
        if (imageUrls != null) {
            return imageUrls.size();
        }
        return 0;
    }

    /**
     * 异步加载图片
     *
     * @param url       图片URL
     * @param imageView 类型为ImageView
     * @param options   图像处理选项
     */
    public void loadImage(String url, ImageView imageView, ImageOptions options) {
        // Any Throwable from the loader is swallowed, so one failing image does not stop
        // setImageUrls from loading the remaining tiles.
        try {
            imageLoader.displayImageWithOptions(url, imageView, options);
        } catch (Throwable t) {
        }
    }

}
