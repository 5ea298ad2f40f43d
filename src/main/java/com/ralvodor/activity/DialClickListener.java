package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralvodor.view.dialog.DialogClickListener;

/**
 * OK on the confirm dialog opens the dialer with the given phone number.
 */
class DialClickListener extends DialogClickListener {

	private final Context context;
	private final String phone;

	DialClickListener(Context context, String phone) {
		this.context = context;
		this.phone = phone;
	}

	@Override
	public void onOptionClick(View v, int which) {
		if (which == 1) {
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
	}
}
