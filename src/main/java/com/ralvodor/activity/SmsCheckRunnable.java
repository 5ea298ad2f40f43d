package com.ralvodor.activity;

import android.view.View;

/**
 * Checks with the server whether the verification SMS the user sent has arrived; after three
 * checks the send button comes back and the failure dialog (with the service number) shows.
 */
class SmsCheckRunnable implements Runnable {

	private final RegSMSVerifyActivity activity;

	SmsCheckRunnable(RegSMSVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		if (RegSMSVerifyActivity.getAndIncrementResendCount(activity) < 3) {
			RegSMSVerifyActivity.callRequestVerifyCode(activity, RegSMSVerifyActivity.getVerifyCode(activity));
		} else {
			RegSMSVerifyActivity.getTipText(activity).setVisibility(View.GONE);
			RegSMSVerifyActivity.getSendButton(activity).setEnabled(true);
			RegSMSVerifyActivity.callShowFailDialog(activity);
		}
	}
}
