package com.ralvodor.sharelibrary.helper;

import android.content.Context;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Counts seconds down on a TextView (one count at a time): the view shows the formatted string
 * with the seconds left, the listener hears every second and the end.
 */
public class CountDownHelper {

	/** Told of each second left and of the end of the count. */
	public interface CountDownListener {
		void onCountDown(int seconds);

		void onCountDownCompleted();
	}

	private static Subscription subscription;

	/**
	 * Starts counting down from seconds after delaySeconds, showing formatRes (a format string
	 * taking the seconds left) on the view. Any count still running is stopped first.
	 */
	public static void start(final Context context, final TextView view, final int formatRes, long delaySeconds,
			final int seconds, final CountDownListener listener) {
		cancelSubscribe();
		subscription = Observable.interval(delaySeconds, 1, TimeUnit.SECONDS)
				.take(seconds)
				.map(new rx.functions.Func1<Long, Integer>() {
					@Override
					public Integer call(Long tick) {
						return seconds - tick.intValue();
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Integer>() {
					@Override
					public void onNext(Integer left) {
						if (view != null) {
							view.setText(context.getString(formatRes, left));
						}
						if (listener != null) {
							listener.onCountDown(left);
						}
					}

					@Override
					public void onCompleted() {
						subscription = null;
						if (listener != null) {
							listener.onCountDownCompleted();
						}
					}

					@Override
					public void onError(Throwable e) {
						subscription = null;
					}
				});
	}

	/** Stops the running count; the listener hears nothing more. */
	public static void cancel() {
		cancelSubscribe();
	}

	/** Stops the running count; the listener hears nothing more. */
	public static void cancelSubscribe() {
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
	}
}
