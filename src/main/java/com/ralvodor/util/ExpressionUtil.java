package com.ralvodor.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ralvodor.bean.ExpressionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The expressions (emoji) offered in the input panels, in pages, and text shown with them: the
 * expressions are characters, so text shows as it is; topic tags (#name#) are coloured.
 */
public class ExpressionUtil {

	/** Expressions on one page: 3 rows of 7, the last cell being the delete key. */
	private static final int PAGE_SIZE = 20;
	private static final int FIRST_EXPRESSION = 0x1F600;
	private static final int LAST_EXPRESSION = 0x1F64F;
	private static final int TOPIC_COLOR = Color.parseColor("#2F9BF0");

	private static ExpressionUtil instance;

	private final ArrayList<ExpressionBean> pages = new ArrayList<ExpressionBean>();

	private ExpressionUtil() {
		List<String> page = null;
		for (int code = FIRST_EXPRESSION; code <= LAST_EXPRESSION; code++) {
			if (page == null || page.size() == PAGE_SIZE) {
				ExpressionBean bean = new ExpressionBean();
				bean.items = page = new ArrayList<String>();
				pages.add(bean);
			}
			page.add(new String(Character.toChars(code)));
		}
	}

	public static synchronized ExpressionUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ExpressionUtil();
		}
		return instance;
	}

	/** The expressions in pages. */
	public ArrayList<ExpressionBean> getExpressions() {
		return new ArrayList<ExpressionBean>(pages);
	}

	public ArrayList<ExpressionBean> getExpressionList() {
		return getExpressions();
	}

	public void setExpressionText(TextView view, CharSequence text) {
		view.setText(text == null ? "" : text);
	}

	/**
	 * Shows content with the topic tags named in topics (tags such as "#name#", joined by "|")
	 * coloured.
	 */
	public void setTextWithTopics(TextView view, String content, String topics) {
		SpannableStringBuilder text = new SpannableStringBuilder(content == null ? "" : content);
		if (!TextUtils.isEmpty(topics)) {
			StringBuilder regex = new StringBuilder();
			for (String tag : topics.split("\\|")) {
				if (tag.length() > 0) {
					regex.append(regex.length() > 0 ? "|" : "").append(Pattern.quote(tag));
				}
			}
			Matcher matcher = Pattern.compile(regex.toString()).matcher(text);
			while (matcher.find()) {
				text.setSpan(new ForegroundColorSpan(TOPIC_COLOR), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		view.setText(text);
	}

	/** Shows content with each of the given links (web addresses in it) made clickable. */
	public void showText(TextView view, String content, java.util.List<String> links) {
		android.text.SpannableString text = new android.text.SpannableString(content == null ? "" : content);
		if (links != null) {
			for (String link : links) {
				if (TextUtils.isEmpty(link)) {
					continue;
				}
				int at = text.toString().indexOf(link);
				while (at >= 0) {
					text.setSpan(new android.text.style.URLSpan(link), at, at + link.length(),
							android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					at = text.toString().indexOf(link, at + link.length());
				}
			}
			view.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
		}
		view.setText(text);
	}

	public void setText(TextView view, CharSequence text) {
		setExpressionText(view, text);
	}

	public void render(TextView view, CharSequence text) {
		setExpressionText(view, text);
	}

	/** Shows content with the web addresses of the link bean made clickable. */
	public void setLinkText(TextView view, String content, LinkBean linkBean) {
		showText(view, content, linkBean != null ? linkBean.links : null);
	}

	/** The links of a post and what the server tells about them (titles, icon). */
	public static class LinkBean {
		public List<String> links;
		public String ilinks;
		public String ititle;
		public String ficon;
		public String ftitle;

		public LinkBean(List<String> links) {
			this.links = links;
		}
	}

	/** The text with its expressions, ready to take more spans. */
	public android.text.SpannableStringBuilder parseExpression(TextView view, String content) {
		return new android.text.SpannableStringBuilder(content == null ? "" : content);
	}
}
