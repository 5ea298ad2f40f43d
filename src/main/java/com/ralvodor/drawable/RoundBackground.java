package com.ralvodor.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A background with fully rounded ends: one colour normally and another while pressed.
 */
public class RoundBackground extends StateListDrawable {

	private static final float ROUND = 10000f;

	public RoundBackground(int normalColor, int pressedColor) {
		addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor));
		addState(new int[]{}, shape(normalColor));
	}

	private static GradientDrawable shape(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(ROUND);
		return shape;
	}

	/** The opacity from 0 (clear) to 1 (opaque). */
	public void setAlpha(float alpha) {
		setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
	}

	private float scale;

	/** Corner radius as a part of the height (0.5 = fully round ends); 0 keeps the round ends. */
	public void setScale(float ratio) {
		scale = ratio;
		onBoundsChange(getBounds());
	}

	@Override
	protected void onBoundsChange(android.graphics.Rect bounds) {
		super.onBoundsChange(bounds);
		if (scale > 0) {
			for (android.graphics.drawable.Drawable child : ((android.graphics.drawable.DrawableContainer.DrawableContainerState) getConstantState()).getChildren()) {
				if (child instanceof GradientDrawable) {
					((GradientDrawable) child).setCornerRadius(bounds.height() * scale);
				}
			}
		}
	}

	/** A border of this width (pixels) around each state, in that state's colour. */
	public void setStrokeWidth(float width) {
		for (android.graphics.drawable.Drawable child : ((android.graphics.drawable.DrawableContainer.DrawableContainerState) getConstantState()).getChildren()) {
			if (child instanceof GradientDrawable && ((GradientDrawable) child).getColor() != null) {
				((GradientDrawable) child).setStroke(Math.max(1, Math.round(width)), ((GradientDrawable) child).getColor().getDefaultColor());
			}
		}
	}
}
