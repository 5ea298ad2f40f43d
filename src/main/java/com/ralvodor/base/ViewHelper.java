package com.ralvodor.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Finds views under a root view by id and sets them up in a chain
 * (ViewHelper.of(root).setText(id, text).setVisible(id2, true)...). A missing view is skipped.
 */
public class ViewHelper {

	private final View root;

	private ViewHelper(View root) {
		this.root = root;
	}

	public static ViewHelper of(View root) {
		return new ViewHelper(root);
	}

	public static ViewHelper from(View root) {
		return new ViewHelper(root);
	}

	public static ViewHelper with(View root) {
		return new ViewHelper(root);
	}

	public static ViewHelper create(View root) {
		return new ViewHelper(root);
	}

	public View getRoot() {
		return root;
	}

	public View getView() {
		return root;
	}

	public View getRootView() {
		return root;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		return root == null ? null : (T) root.findViewById(id);
	}

	public <T extends View> T findView(int id) {
		return getView(id);
	}

	public ImageView getImageView(int id) {
		return getView(id);
	}

	public ViewHelper setText(int id, CharSequence text) {
		View v = getView(id);
		if (v instanceof TextView) {
			((TextView) v).setText(text);
		}
		return this;
	}

	public ViewHelper setTextRes(int id, int resId) {
		View v = getView(id);
		if (v instanceof TextView) {
			((TextView) v).setText(resId);
		}
		return this;
	}

	public ViewHelper setTextColor(int id, int color) {
		View v = getView(id);
		if (v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
		return this;
	}

	public ViewHelper setVisible(int id, boolean visible) {
		return setVisibility(id, visible ? View.VISIBLE : View.GONE);
	}

	public ViewHelper setVisibility(int id, int visibility) {
		View v = getView(id);
		if (v != null) {
			v.setVisibility(visibility);
		}
		return this;
	}

	public ViewHelper setOnClickListener(int id, View.OnClickListener listener) {
		View v = getView(id);
		if (v != null) {
			v.setOnClickListener(listener);
		}
		return this;
	}

	public ViewHelper setClickListener(int id, View.OnClickListener listener) {
		return setOnClickListener(id, listener);
	}

	public ViewHelper setTag(int id, int key, Object tag) {
		View v = getView(id);
		if (v != null) {
			v.setTag(key, tag);
		}
		return this;
	}

	public ViewHelper setTag(int id, Object tag) {
		View v = getView(id);
		if (v != null) {
			v.setTag(tag);
		}
		return this;
	}

	public ViewHelper setBgColor(int id, int color) {
		return setBackgroundColor(id, color);
	}

	public ViewHelper setImageResource(int id, int resId) {
		View v = getView(id);
		if (v instanceof ImageView) {
			((ImageView) v).setImageResource(resId);
		}
		return this;
	}

	public ViewHelper setImageUrl(int id, String url) {
		View v = getView(id);
		if (v instanceof ImageView) {
			Glide.with(v.getContext()).load(url).into((ImageView) v);
		}
		return this;
	}

	public ViewHelper setImage(int id, String url) {
		return setImageUrl(id, url);
	}

	public ViewHelper setBackgroundColor(int id, int color) {
		View v = getView(id);
		if (v != null) {
			v.setBackgroundColor(color);
		}
		return this;
	}

	public ViewHelper setBackgroundColorRes(int id, int colorRes) {
		View v = getView(id);
		if (v != null) {
			v.setBackgroundColor(v.getResources().getColor(colorRes));
		}
		return this;
	}

	public ViewHelper setBackgroundRes(int id, int resId) {
		View v = getView(id);
		if (v != null) {
			v.setBackgroundResource(resId);
		}
		return this;
	}

	public ViewHelper setMargins(int id, int left, int top, int right, int bottom) {
		View v = getView(id);
		if (v != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			lp.setMargins(left, top, right, bottom);
			v.setLayoutParams(lp);
		}
		return this;
	}

	public ViewHelper setBackground(int id, android.graphics.drawable.Drawable drawable) {
		View v = getView(id);
		if (v != null) {
			v.setBackground(drawable);
		}
		return this;
	}

	public ViewHelper setSize(int id, int width, int height) {
		View v = getView(id);
		if (v != null && v.getLayoutParams() != null) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = width;
			lp.height = height;
			v.setLayoutParams(lp);
		}
		return this;
	}
}
