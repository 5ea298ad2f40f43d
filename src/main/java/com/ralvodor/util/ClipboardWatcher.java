package com.ralvodor.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Tells its listeners when the text on the clipboard changes. */
public class ClipboardWatcher {

	private static ClipboardWatcher sInstance;

	private final ClipboardManager clipboard;
	private final List<ClipListener> listeners = new ArrayList<ClipListener>();

	public static synchronized ClipboardWatcher getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClipboardWatcher(context.getApplicationContext());
		}
		return sInstance;
	}

	private ClipboardWatcher(Context context) {
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public synchronized void register(ClipListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		ClipboardManager manager = listener.clipboard != null ? listener.clipboard : clipboard;
		if (manager != null) {
			listener.clipboard = manager;
			manager.addPrimaryClipChangedListener(listener);
		}
	}

	public synchronized void unregister(ClipListener listener) {
		if (listener != null && listeners.remove(listener) && listener.clipboard != null) {
			listener.clipboard.removePrimaryClipChangedListener(listener);
		}
	}

	/** Keeps the text most recently copied to the clipboard. */
	public static class ClipListener implements ClipboardManager.OnPrimaryClipChangedListener {

		private final Context context;
		ClipboardManager clipboard;
		private String lastText;

		public ClipListener(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setClipboardManager(ClipboardManager clipboard) {
			this.clipboard = clipboard;
		}

		public String getLastText() {
			return lastText;
		}

		@Override
		public void onPrimaryClipChanged() {
			if (clipboard == null || !clipboard.hasPrimaryClip()) {
				return;
			}
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(context);
				lastText = text == null ? null : text.toString();
			}
		}
	}
}
