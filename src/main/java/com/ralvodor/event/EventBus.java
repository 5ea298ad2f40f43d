package com.ralvodor.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's event bus. A registered object receives every posted event whose class fits the
 * parameter of one of its one-argument methods: onEvent (on the posting thread),
 * onEventMainThread (on the main thread), onEventBackgroundThread and onEventAsync (off the
 * main thread).
 */
public class EventBus {

	private static final String TAG = "EventBus";

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

	private static final class Subscription {
		final Object subscriber;
		final Method method;
		final Class<?> eventType;

		Subscription(Object subscriber, Method method, Class<?> eventType) {
			this.subscriber = subscriber;
			this.method = method;
			this.eventType = eventType;
		}
	}

	private static final List<Subscription> subscriptions = new ArrayList<Subscription>();

	public static void register(Object subscriber) {
		synchronized (subscriptions) {
			for (Subscription s : subscriptions) {
				if (s.subscriber == subscriber) {
					return;
				}
			}
			for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getName().startsWith("onEvent") && m.getParameterTypes().length == 1 && !m.isBridge()
							&& !m.isSynthetic() && !overridden(subscriber, m)) {
						m.setAccessible(true);
						subscriptions.add(new Subscription(subscriber, m, box(m.getParameterTypes()[0])));
					}
				}
			}
		}
	}

	/** A method already taken from a subclass that overrides it. */
	private static boolean overridden(Object subscriber, Method m) {
		for (Subscription s : subscriptions) {
			if (s.subscriber == subscriber && s.method.getName().equals(m.getName())
					&& s.method.getParameterTypes()[0] == m.getParameterTypes()[0]) {
				return true;
			}
		}
		return false;
	}

	private static Class<?> box(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		return type;
	}

	public static void unregister(Object subscriber) {
		synchronized (subscriptions) {
			for (int i = subscriptions.size() - 1; i >= 0; i--) {
				if (subscriptions.get(i).subscriber == subscriber) {
					subscriptions.remove(i);
				}
			}
		}
	}

	public static boolean isRegistered(Object subscriber) {
		synchronized (subscriptions) {
			for (Subscription s : subscriptions) {
				if (s.subscriber == subscriber) {
					return true;
				}
			}
		}
		return false;
	}

	public static void post(final Object event) {
		if (event == null) {
			return;
		}
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (subscriptions) {
			for (Subscription s : subscriptions) {
				if (s.eventType.isInstance(event)) {
					targets.add(s);
				}
			}
		}
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		for (final Subscription s : targets) {
			String name = s.method.getName();
			Runnable call = new Runnable() {
				@Override
				public void run() {
					invoke(s, event);
				}
			};
			if (name.equals("onEventMainThread")) {
				if (onMain) {
					call.run();
				} else {
					MAIN.post(call);
				}
			} else if (name.equals("onEventAsync") || (name.equals("onEventBackgroundThread") && onMain)) {
				BACKGROUND.execute(call);
			} else {
				call.run();
			}
		}
	}

	private static void invoke(Subscription s, Object event) {
		try {
			s.method.invoke(s.subscriber, event);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "subscriber " + s.subscriber.getClass().getName() + " failed on " + event, e.getCause());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "cannot call " + s.method, e);
		}
	}

	/** The web view's type (0 = failed to load), for the screen that shows it. */
	public static void postWebViewType(int type) {
		post(Integer.valueOf(type));
	}

	/** The web view's load state, for the screen that shows it. */
	public static void postWebLoadState(int state) {
		post(Integer.valueOf(state));
	}
}
