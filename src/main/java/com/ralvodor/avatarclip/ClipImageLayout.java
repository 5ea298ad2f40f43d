/*
 * Holds the zoomable image view and the crop border view, which are handed in from outside and
 * given the same horizontal padding so the border frames the area that gets cropped. Cropping is
 * delegated to the zoom view. setViews must run before getClipBitmap, because the zoom view field
 * is null until then.
 */
package com.ralvodor.avatarclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ralvodor.util.DensityUtils;

public class ClipImageLayout extends RelativeLayout
{

    private ClipZoomImageView zoomImageView;
    private ClipImageBorderView borderView;
    private int borderInset = 10;
    private Context context;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setViews(Context context,ClipZoomImageView zoomImageView,ClipImageBorderView borderView) {
        this.borderView = borderView;
        this.zoomImageView = zoomImageView;
        // 10 dp becomes pixels for the current density, so the inset is the same physical size on
        // every screen.
        borderInset = DensityUtils.dp2px(context, 10.0F);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the inset stays the
        // pixel amount from the line above.
        borderInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                borderInset, getResources().getDisplayMetrics());
        zoomImageView.setHorizontalPadding(borderInset);
        borderView.setHorizontalPadding(borderInset);
    }

    public void setBorderInset(int borderInset) {
        this.borderInset = borderInset;
    }

    /**
     * 裁切图片
     */
    public Bitmap getClipBitmap()
    {
        return zoomImageView.clip();
    }

}
