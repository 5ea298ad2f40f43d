package com.ralvodor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A TextView that draws its text with the app's icon font (assets/fonts/iconfont.ttf):
 * each character of its text is one icon.
 */
public class TextFont extends TextView {

	public TextFont(Context context) {
		super(context);
		init(context);
	}

	public TextFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextFont(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		Typeface typeface = IconFontHolder.getTypeface(context);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	/** Loads the icon font once; null when the font asset can't be read. */
	public static class IconFontHolder {

		private static final String FONT_PATH = "fonts/iconfont.ttf";
		private static Typeface sTypeface;
		private static boolean sLoaded;

		public static synchronized Typeface getTypeface(Context context) {
			if (!sLoaded) {
				sLoaded = true;
				try {
					sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
				} catch (Exception e) {
					Log.w("TextFont", "icon font not loaded: " + FONT_PATH, e);
					sTypeface = null;
				}
			}
			return sTypeface;
		}

		/** The icon as text that carries the icon font, for any TextView. */
		public static CharSequence getIcon(Context context, char icon) {
			SpannableString text = new SpannableString(String.valueOf(icon));
			Typeface typeface = getTypeface(context);
			if (typeface != null) {
				text.setSpan(new TypefaceInSpan(typeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return text;
		}

		/** A span that draws its range with the icon font. */
		public static Object createSpan(Context context) {
			return new TypefaceInSpan(getTypeface(context));
		}
	}

	public static class IconTypefaceLoader {

		public static Typeface getTypeface(Context context) {
			return IconFontHolder.getTypeface(context);
		}

		public static CharSequence getIcon(Context context, char icon) {
			return IconFontHolder.getIcon(context, icon);
		}

		public static Object createSpan(Context context) {
			return IconFontHolder.createSpan(context);
		}
	}

	public static class TextFontFactory {

		public static CharSequence getIconText(Context context, char icon) {
			return IconFontHolder.getIcon(context, icon);
		}
	}

	public static class FontSpanFactory {

		public static Object create(Context context) {
			return IconFontHolder.createSpan(context);
		}
	}
}
