package com.ralvodor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Drafts of the publish screen, one per kind ("image", "video"), kept as JSON in the preferences. */
public class DraftUtils {

	private static final String PREFS = "publish_drafts";

	public static String getDraft(String kind) {
		Context context = AppInitHelper.getContext();
		return context == null ? "" : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(kind, "");
	}

	/** Keeps the draft of this kind ("" removes it). */
	public static void saveDraft(String kind, String json) {
		Context context = AppInitHelper.getContext();
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(kind, json).apply();
		}
	}

	/** Asks whether to go on with the saved draft: "New" calls discard, "Continue" calls resume. */
	public static void showDraftDialog(Context context, final View.OnClickListener discard,
			final View.OnClickListener resume) {
		new AlertDialog.Builder(context)
				.setMessage("Continue with your saved draft?")
				.setNegativeButton("New", click(discard))
				.setPositiveButton("Continue", click(resume))
				.show();
	}

	/** Asks what to do with the post being written: "Discard" or "Save draft". */
	public static void showExitConfirm(Activity activity, final View.OnClickListener discard,
			final View.OnClickListener keep) {
		new AlertDialog.Builder(activity)
				.setMessage("Save this post as a draft?")
				.setNegativeButton("Discard", click(discard))
				.setPositiveButton("Save draft", click(keep))
				.show();
	}

	private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(null);
				}
			}
		};
	}
}
