package com.ralvodor.view.feature;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantemex.ImageLoader;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptionsProvider;

/**
 * The text of a timeline post: plain or formatted text, or a shared link shown as a cover
 * picture beside its text that opens the link when tapped.
 */
public class TimelineLinkContent extends LinearLayout {

	private ImageView coverImage;
	private TextView contentText;
	private String link;

	public TimelineLinkContent(Context context) {
		this(context, null);
	}

	public TimelineLinkContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		addView(coverImage, new LayoutParams(size, size));
		contentText = new TextView(context);
		addView(contentText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		coverImage.setVisibility(GONE);
	}

	/** Shows a shared link: its cover picture and its text (the address when there is no text). */
	public void setLinkContent(String cover, String link, String content) {
		this.link = link;
		coverImage.setVisibility(VISIBLE);
		ImageLoader.getInstance().displayImageWithOptions(cover, coverImage, ImageOptionsProvider.getImageOptions());
		contentText.setText(TextUtils.isEmpty(content) ? link : content);
		setClickable(true);
	}

	public String getLink() {
		return link;
	}

	public void setOnLinkClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	public void setLinkClickListener(View.OnClickListener listener) {
		setOnLinkClickListener(listener);
	}

	/** Plain text, no link. */
	public void setText(CharSequence text) {
		clearLink();
		ExpressionUtil.getInstance(getContext()).setExpressionText(contentText, text);
	}

	public void setContent(String content) {
		setText(content);
	}

	/** Text whose web addresses (from the link bean) can be tapped. */
	public void setFormattedText(String content, ExpressionUtil.LinkBean linkBean) {
		clearLink();
		ExpressionUtil.getInstance(getContext()).setLinkText(contentText, content, linkBean);
	}

	public void setRichContent(String content, ExpressionUtil.LinkBean linkBean) {
		setFormattedText(content, linkBean);
	}

	public TextView getContentView() {
		return contentText;
	}

	private void clearLink() {
		link = null;
		coverImage.setVisibility(GONE);
		setOnClickListener(null);
		setClickable(false);
	}
}
