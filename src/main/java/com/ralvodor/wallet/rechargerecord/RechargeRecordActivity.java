package com.ralvodor.wallet.rechargerecord;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 充值记录: the wallet's top-up history, opened from "recharge record" on the wallet screen.
 */
public class RechargeRecordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(com.ralvodor.wallet.R.string.bm_recharge_record);
		setContentView(title);
	}
}
