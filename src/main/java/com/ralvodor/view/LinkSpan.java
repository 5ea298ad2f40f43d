package com.ralvodor.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable link in a text; the text needs LinkMovementMethod for the clicks to arrive. */
public class LinkSpan extends ClickableSpan {

	/** Told of a click, with the text view. */
	public interface LinkSpanListener {
		void onLinkClick(View view);
	}

	/** Told of a click. */
	public interface LinkOnClickListener {
		void onClick();
	}

	private LinkSpanListener spanListener;
	private LinkOnClickListener clickListener;
	/** The kind of link the caller made (kept for it; the look is the same for all kinds). */
	private int type;

	public LinkSpan(LinkSpanListener listener) {
		this.spanListener = listener;
	}

	public LinkSpan(LinkOnClickListener listener, int type) {
		this.clickListener = listener;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public void onClick(View widget) {
		if (spanListener != null) {
			spanListener.onLinkClick(widget);
		}
		if (clickListener != null) {
			clickListener.onClick();
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
