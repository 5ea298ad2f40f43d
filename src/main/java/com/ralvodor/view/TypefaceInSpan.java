package com.ralvodor.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Draws its range with the given typeface (and, if set, colour). */
public class TypefaceInSpan extends MetricAffectingSpan {

	private final Typeface typeface;
	private Integer color;

	public TypefaceInSpan(Typeface typeface) {
		this.typeface = typeface;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds);
		if (color != null) {
			ds.setColor(color);
		}
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
	}
}
