package com.ralvodor.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView with clickable links that takes a touch only when it hits a link, so that a tap on
 * its plain text still reaches the list item or parent view below it.
 */
public class TextViewConsume extends TextView {

	boolean linkHit;

	public TextViewConsume(Context context) {
		super(context);
	}

	public TextViewConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewConsume(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		boolean handled = super.onTouchEvent(event);
		if (getMovementMethod() instanceof LocalLinkMovementMethod) {
			return linkHit;
		}
		return handled;
	}

	@Override
	public boolean hasFocusable() {
		// links must not make a list row unclickable
		return false;
	}

	/** Handles link taps and tells a TextViewConsume whether the touch hit a link. */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			ClickableSpan[] links = findLinks(widget, buffer, event);
			if (links.length == 0) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			if (widget instanceof TextViewConsume) {
				((TextViewConsume) widget).linkHit = true;
			}
			return true;
		}

		static ClickableSpan[] findLinks(TextView widget, Spanned buffer, MotionEvent event) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return new ClickableSpan[0];
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			return buffer.getSpans(off, off, ClickableSpan.class);
		}
	}

	/** The shared LocalLinkMovementMethod. */
	public static class LinkMovementHolder {

		public static LocalLinkMovementMethod getInstance() {
			return LocalLinkMovementMethod.getInstance();
		}
	}
}
