package com.ralvodor.util;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Empty / size / index / equality checks that take null, and the guard against a second tap
 * that comes too fast.
 */
public class ClickGuard {

	private static final long FAST_CLICK_MS = 800;
	private static long lastClickTime;

	/** True when called again within the given time since the last accepted tap (the tap is then ignored). */
	public static synchronized boolean isFastClick(long intervalMs) {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static boolean isFastClick() {
		return isFastClick(FAST_CLICK_MS);
	}

	public static boolean isFastDoubleClick() {
		return isFastClick(FAST_CLICK_MS);
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isEmpty(CharSequence s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isBlank(CharSequence s) {
		return s == null || s.toString().trim().length() == 0;
	}

	public static boolean isValid(Collection<?> c) {
		return !isEmpty(c);
	}

	public static int size(Collection<?> c) {
		return c == null ? 0 : c.size();
	}

	public static int getCount(Collection<?> c) {
		return size(c);
	}

	public static int countOf(Collection<?> c) {
		return size(c);
	}

	public static boolean isValidIndex(Collection<?> c, int index) {
		return c != null && index >= 0 && index < c.size();
	}

	public static boolean hasIndex(Collection<?> c, int index) {
		return isValidIndex(c, index);
	}

	/** The list itself, or an empty one for null. */
	public static <T> List<T> guard(List<T> list) {
		return list == null ? new ArrayList<T>() : list;
	}

	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isSame(Object a, Object b) {
		return isEqual(a, b);
	}

	/**
	 * Whether the receiver is left out: exclude is a class (or a collection / array of
	 * classes or objects) naming what must not act on the event.
	 */
	public static boolean isExcluded(Object receiver, Object exclude) {
		if (receiver == null || exclude == null) {
			return false;
		}
		if (exclude instanceof Class) {
			return ((Class<?>) exclude).isInstance(receiver);
		}
		if (exclude instanceof Collection) {
			for (Object item : (Collection<?>) exclude) {
				if (isExcluded(receiver, item)) {
					return true;
				}
			}
			return false;
		}
		if (exclude instanceof Object[]) {
			for (Object item : (Object[]) exclude) {
				if (isExcluded(receiver, item)) {
					return true;
				}
			}
			return false;
		}
		return exclude == receiver || exclude.equals(receiver.getClass().getName());
	}

	/** True when the index is a position of the array (false for null). */
	public static boolean isValidIndex(Object[] array, int index) {
		return array != null && index >= 0 && index < array.length;
	}
}
