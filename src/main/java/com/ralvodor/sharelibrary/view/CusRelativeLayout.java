package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A list page: a title bar (back button with its text, title) above a pull-to-refresh list, or the
 * empty tip when the list has nothing to show.
 */
public class CusRelativeLayout extends RelativeLayout {

	public View backButton;
	public TextView backText;
	public TextView titleText;
	public RefreshListView listView;
	public TextView emptyView;
	public String emptyTip;

	public CusRelativeLayout(Context context) {
		this(context, null);
	}

	public CusRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout title = new LinearLayout(context);
		backText = new TextView(context);
		backText.setId(com.ralvodor.teacher.R.id.btn_back);
		backText.setText(com.ralvodor.teacher.R.string.back);
		backButton = backText;
		titleText = new TextView(context);
		title.addView(backText);
		title.addView(titleText);
		content.addView(title);
		listView = new RefreshListView(context);
		content.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView = new TextView(context);
		emptyView.setVisibility(View.GONE);
		content.addView(emptyView);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showContent() {
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	public void showEmpty() {
		emptyView.setText(emptyTip);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/** Hears a tap on the failure tip. */
	public interface OnRetryListener {
		void onRetry();

		/** True when the listener handles the tap itself and no retry should run. */
		default boolean interceptRetry() {
			return false;
		}

		/** Told after a tap on the failure tip has been handled. */
		default void onRetryFinished() {
		}
	}

	/** Back to the plain list: no tip shown, no retry waiting. */
	public void resetState() {
		emptyView.setOnClickListener(null);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/** The loading tip stands in for the list until the content or a failure is shown. */
	public void showLoading() {
		emptyView.setOnClickListener(null);
		emptyView.setText(com.ralvodor.teacher.R.string.list_page_loading);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (emptyView.getVisibility() == View.VISIBLE && !emptyView.hasOnClickListeners()) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the failure tip; a tap on it hands the retry to the listener. */
	public void setOnRetryListener(final OnRetryListener listener) {
		emptyView.setText(com.ralvodor.teacher.R.string.list_page_load_failed);
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRetry();
				}
			}
		});
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/** What the error state asks the page: whether rows are on screen, and what a tap on the error does. */
	public interface StateCallback {
		boolean hasData();

		void onRetry();

		void onNetworkUnavailable();
	}

	/** Shows the list (it is built with the page). */
	public void initListView() {
		resetState();
	}

	/**
	 * A failed load: with rows on screen they stay; otherwise the failure tip shows, and a tap on it
	 * reloads when the network is up.
	 */
	public void showError(final StateCallback callback) {
		if (callback.hasData()) {
			resetState();
			return;
		}
		setOnRetryListener(new OnRetryListener() {
			@Override
			public void onRetry() {
				android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					callback.onRetry();
				} else {
					callback.onNetworkUnavailable();
				}
			}
		});
	}
	/** Shows the failure tip; a tap retries unless the listener intercepts it, then reports it finished. */
	public void showRetry(final OnRetryListener listener) {
		setOnRetryListener(new OnRetryListener() {
			@Override
			public void onRetry() {
				if (!listener.interceptRetry()) {
					listener.onRetry();
				}
				listener.onRetryFinished();
			}
		});
	}

	/** Shows a plain tip (an empty list, an error) in place of the list. */
	public void showMessage(String message) {
		emptyView.setOnClickListener(null);
		emptyView.setText(message);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/** Shows the given empty tip in place of the list. */
	public void showEmpty(String tip) {
		emptyTip = tip;
		showEmpty();
	}

	/** The title bar's back view and its right-hand button (hidden until a screen shows it), once inflated. */
	public View navLeftView;
	public android.widget.Button rightButton;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		navLeftView = backButton;
		rightButton = new android.widget.Button(getContext());
		rightButton.setVisibility(View.GONE);
		((android.view.ViewGroup) titleText.getParent()).addView(rightButton);
		titleView = backText;
		titleRightView = rightTextView = rightButton;
		confirmButton = titleText;
	}

	/** The list pages' title bar: left text (beside back), right-hand text and the middle title. */
	public TextView titleView;
	public TextView titleRightView;
	public TextView rightTextView;
	public TextView confirmButton;

	/** Told when the page switches to its error state. */
	public interface StateListener {
		void onShowError();
	}

	private StateListener stateListener;
	private String errorText;

	public void setStateListener(StateListener listener) {
		stateListener = listener;
	}

	/** The tip that showError() shows in place of the list. */
	public void setErrorText(String text) {
		errorText = text;
	}

	/** Shows the error tip set by setErrorText in place of the list, or the plain list when there is none. */
	public void showError() {
		if (errorText == null) {
			resetState();
		} else {
			showMessage(errorText);
		}
		if (stateListener != null) {
			stateListener.onShowError();
		}
	}

	/** Shows the failure tip; a tap on it hands the retry to the listener. */
	public void showFailed(OnRetryListener listener) {
		setOnRetryListener(listener);
	}
}
