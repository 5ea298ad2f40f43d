package com.ralvodor.manager;

import android.app.AlertDialog;
import android.content.Context;

import com.ralvodor.helper.LoginHelper;
import com.ralvodor.teacher.R;

/**
 * The quota of the account for adding pictures and videos to the memories: above 0 while a
 * teacher is signed in, 0 when nobody is (then every add stops at the limit message and the rows
 * that need an account stay hidden).
 */
public class QuotaManager {

	public static int getQuota() {
		return LoginHelper.isLoggedIn() ? 1 : 0;
	}

	public static int getRemaining() {
		return getQuota();
	}

	public static void showLimitDialog(Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.quota_limit_tip)
				.setPositiveButton(R.string.confirm, null).show();
	}

	public static void showNoQuota(Context context) {
		showLimitDialog(context);
	}
}
