package com.ralvodor.http;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber whose callers override only what they need; errors are logged.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {

	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		Log.w("SimpleSubscriber", e);
	}

	@Override
	public void onNext(T t) {
	}
}
