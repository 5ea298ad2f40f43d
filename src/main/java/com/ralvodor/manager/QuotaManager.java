package com.ralvodor.manager;

import android.app.AlertDialog;
import android.content.Context;

import com.ralvodor.teacher.R;

/**
 * The quota of the account for adding pictures and videos to the memories. Nothing in this
 * program grants a quota (that is the server's or a purchase's business, not the app's), so it
 * stays 0: every add stops at the limit message and the rows that need it stay hidden.
 */
public class QuotaManager {

	private static final int QUOTA = 0;

	public static int getQuota() {
		return QUOTA;
	}

	public static int getRemaining() {
		return QUOTA;
	}

	public static void showLimitDialog(Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.quota_limit_tip)
				.setPositiveButton(R.string.confirm, null).show();
	}

	public static void showNoQuota(Context context) {
		showLimitDialog(context);
	}
}
