package com.ralvodor.util;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A button made of an icon (a glyph of the icon font) and a label: the first and second text
 * views under the button's view. Set up in a chain, then apply(listener) sets the tap.
 */
public class IconTextBuilder {

	private final View button;
	private final TextView icon;
	private final TextView text;

	public IconTextBuilder(View button) {
		this.button = button;
		List<TextView> views = new ArrayList<TextView>();
		collect(button, views);
		icon = views.size() > 0 ? views.get(0) : null;
		text = views.size() > 1 ? views.get(1) : null;
	}

	private static void collect(View view, List<TextView> out) {
		if (view instanceof TextView) {
			out.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public TextView getIconView() {
		return icon;
	}

	public TextView getTextView() {
		return text;
	}

	public IconTextBuilder setIconText(String glyph, int textRes) {
		if (icon != null) {
			icon.setText(glyph);
		}
		if (text != null) {
			text.setText(textRes);
		}
		return this;
	}

	public IconTextBuilder setIcon(String glyph, int textRes) {
		return setIconText(glyph, textRes);
	}

	public IconTextBuilder setIconAndText(String glyph, int textRes) {
		return setIconText(glyph, textRes);
	}

	public IconTextBuilder setTextColors(ColorStateList iconColor, ColorStateList textColor) {
		if (icon != null) {
			icon.setTextColor(iconColor);
		}
		if (text != null) {
			text.setTextColor(textColor);
		}
		return this;
	}

	public IconTextBuilder setTextColors(int iconColor, int textColor) {
		return setTextColors(ColorStateList.valueOf(iconColor), ColorStateList.valueOf(textColor));
	}

	public IconTextBuilder setColors(ColorStateList iconColor, ColorStateList textColor) {
		return setTextColors(iconColor, textColor);
	}

	public IconTextBuilder setColors(int iconColor, int textColor) {
		return setTextColors(iconColor, textColor);
	}

	/** unit: a TypedValue unit (0 = pixels). */
	public IconTextBuilder setTextSize(int unit, float iconSize, float textSize) {
		if (icon != null) {
			icon.setTextSize(unit, iconSize);
		}
		if (text != null) {
			text.setTextSize(unit, textSize);
		}
		return this;
	}

	public IconTextBuilder setSize(int unit, float iconSize, float textSize) {
		return setTextSize(unit, iconSize, textSize);
	}

	public IconTextBuilder setTextSizes(int unit, float iconSize, float textSize) {
		return setTextSize(unit, iconSize, textSize);
	}

	/** Sets the button's tap listener when one is given. */
	public IconTextBuilder apply(View.OnClickListener listener) {
		if (listener != null) {
			button.setOnClickListener(listener);
		}
		return this;
	}

	public IconTextBuilder bind(View.OnClickListener listener) {
		return apply(listener);
	}
}
