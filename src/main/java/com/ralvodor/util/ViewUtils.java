package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The loading indicator (an animated image shown while a request runs), the "load failed,
 * tap to retry" view shown when a list came back empty, scrolling a list to its top from its
 * title bar, and a few view helpers.
 */
public class ViewUtils {

	/** Told when the user taps the load-failed view. */
	public interface LoadingRetryCallback {
		default void onRetry() {
		}
	}

	public interface RetryCallback extends LoadingRetryCallback {
	}

	public interface RetryListener extends LoadingRetryCallback {
	}

	public interface OnReloadListener extends LoadingRetryCallback {
	}

	public interface DndTimeSetListener extends LoadingRetryCallback {
	}

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final String WEB_ACTIVITY = "com.ralvodor.teacher.activity.webview.WebviewAct";

	// ---- loading indicator ----

	public static void showLoading(View loading, boolean show) {
		if (loading == null) {
			return;
		}
		loading.setVisibility(show ? View.VISIBLE : View.GONE);
		setLoadingAnimation(loading, show);
	}

	public static void setLoading(View loading, boolean show) {
		showLoading(loading, show);
	}

	public static void setLoadingVisible(View loading, boolean show) {
		showLoading(loading, show);
	}

	public static void toggleLoading(View loading, boolean show) {
		showLoading(loading, show);
	}

	public static void animateLoading(View loading, boolean show) {
		showLoading(loading, show);
	}

	public static void setVisible(View view, boolean visible) {
		showLoading(view, visible);
	}

	/** Runs the indicator's frame animation, or spins it when it has none. */
	public static void setLoadingAnimation(View loading, boolean run) {
		if (loading == null) {
			return;
		}
		Drawable d = loading instanceof ImageView ? ((ImageView) loading).getDrawable() : null;
		if (d == null) {
			d = loading.getBackground();
		}
		if (d instanceof AnimationDrawable) {
			if (run) {
				((AnimationDrawable) d).start();
			} else {
				((AnimationDrawable) d).stop();
			}
			return;
		}
		if (run) {
			RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			spin.setDuration(1000);
			spin.setRepeatCount(Animation.INFINITE);
			spin.setInterpolator(new LinearInterpolator());
			loading.startAnimation(spin);
		} else {
			loading.clearAnimation();
		}
	}

	// ---- load failed view ----

	private static int countOf(Object adapter) {
		if (adapter instanceof Adapter) {
			return ((Adapter) adapter).getCount();
		}
		if (adapter instanceof RecyclerView.Adapter) {
			return ((RecyclerView.Adapter<?>) adapter).getItemCount();
		}
		return 0;
	}

	/** retry: a LoadingRetryCallback (or one of its kinds) or a View.OnClickListener. */
	private static void retryOnTap(View failView, final Object retry) {
		failView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				if (retry instanceof LoadingRetryCallback) {
					((LoadingRetryCallback) retry).onRetry();
				} else if (retry instanceof View.OnClickListener) {
					((View.OnClickListener) retry).onClick(v);
				}
			}
		});
	}

	/** Shows the failed view, retrying on a tap; with no retry (a load started or done) hides it. */
	public static void showFailView(View failView, Object retry) {
		if (failView == null) {
			return;
		}
		failView.setVisibility(retry == null ? View.GONE : View.VISIBLE);
		retryOnTap(failView, retry);
	}

	public static void setLoadFailView(View failView, Object retry) {
		showFailView(failView, retry);
	}

	public static void hideLoadFail(View failView, Object retry) {
		if (failView != null) {
			failView.setVisibility(View.GONE);
		}
	}

	/** Shows the failed view while the adapter has no items (a tap retries), hides it otherwise. */
	public static void showLoadFail(Object adapter, View failView, Object retry) {
		if (failView == null) {
			return;
		}
		if (countOf(adapter) == 0) {
			showFailView(failView, retry);
		} else {
			failView.setVisibility(View.GONE);
		}
	}

	public static void updateLoadFailView(Object adapter, View failView, Object retry) {
		showLoadFail(adapter, failView, retry);
	}

	public static void showLoadFailIfEmpty(Object adapter, View failView, Object retry) {
		showLoadFail(adapter, failView, retry);
	}

	public static void showLoadFailView(Object adapter, View failView, Object retry) {
		showLoadFail(adapter, failView, retry);
	}

	public static void bindLoadFail(Object adapter, View failView, Object retry) {
		showLoadFail(adapter, failView, retry);
	}

	public static void setListLoadFailView(Object adapter, View failView, Object retry) {
		showLoadFail(adapter, failView, retry);
	}

	public static void showAdapterFailView(Object adapter, View failView, Object retry) {
		showLoadFail(adapter, failView, retry);
	}

	public static void bindRetryView(Object adapter, View failView, Object retry) {
		showLoadFail(adapter, failView, retry);
	}

	// ---- scroll to top ----

	/** A tap on the bar brings the list back to its first item. */
	public static void bindScrollToTop(View bar, final View list) {
		if (bar == null || list == null) {
			return;
		}
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list instanceof AbsListView) {
					((AbsListView) list).setSelection(0);
				} else if (list instanceof RecyclerView) {
					((RecyclerView) list).scrollToPosition(0);
				} else {
					list.scrollTo(0, 0);
				}
			}
		});
	}

	public static void bindScrollTop(View bar, View list) {
		bindScrollToTop(bar, list);
	}

	public static void linkTopBar(View bar, View list) {
		bindScrollToTop(bar, list);
	}

	// ---- others ----

	public static boolean isMobileNumber(String number) {
		return number != null && PHONE.matcher(number.trim()).matches();
	}

	public static boolean isMobile(String number) {
		return isMobileNumber(number);
	}

	public static void showSoftInput(Context context, View input) {
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideSoftInput(Context context, View input) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
	}

	/** Opens the page in the app's web view. */
	public static void openWebView(Context context, String url, boolean encoded, boolean hideBar,
			HashMap<String, String> params, boolean showMore, boolean zoomEnable) {
		Intent intent = new Intent();
		intent.setClassName(context, WEB_ACTIVITY);
		intent.putExtra("weburl", url);
		intent.putExtra("encoded", encoded);
		intent.putExtra("hideBar", hideBar);
		if (params != null) {
			intent.putExtra("WebViewParm", params);
		}
		intent.putExtra("showMore", showMore);
		intent.putExtra("zoomenable", zoomEnable);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openWebPage(Context context, String url, boolean encoded, boolean hideBar,
			HashMap<String, String> params, boolean showMore, boolean zoomEnable) {
		openWebView(context, url, encoded, hideBar, params, showMore, zoomEnable);
	}

	/** Sets the view's height from its width and a ratio such as "16x10". */
	public static void resizeByRatio(Context context, View view, boolean byWidth, String ratio, float width) {
		String[] parts = ratio.split("x");
		float w = Float.parseFloat(parts[0]);
		float h = Float.parseFloat(parts[1]);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (byWidth) {
			lp.width = (int) width;
			lp.height = (int) (width * h / w);
		} else {
			lp.height = (int) width;
			lp.width = (int) (width * w / h);
		}
		view.setLayoutParams(lp);
	}

	/** A small label with the video's definition in the layout's top right corner. */
	public static void showDefinitionLabel(Context context, RelativeLayout layout, String definition) {
		TextView label = new TextView(context);
		label.setText(definition);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(0x66000000);
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad / 2, pad, pad / 2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(pad, pad, pad, pad);
		layout.addView(label, lp);
	}

	/** Shows the bitmap in a popup beside the anchor, offset by the given parts of its size. */
	public static PopupWindow showImagePopup(Context context, Bitmap bitmap, int width, int height, View anchor,
			float xPart, float yPart) {
		ImageView image = new ImageView(context);
		image.setImageBitmap(bitmap);
		PopupWindow window = new PopupWindow(image, width, height);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor, (int) (xPart * width), (int) (yPart * height), Gravity.NO_GRAVITY);
		return window;
	}

	public static PopupWindow showBitmapPopup(Context context, Bitmap bitmap, int width, int height, View anchor,
			float xPart, float yPart) {
		return showImagePopup(context, bitmap, width, height, anchor, xPart, yPart);
	}
}
