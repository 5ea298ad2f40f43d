package com.ralvodor.wallet.rechargerecord;

import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;

import java.util.List;

/**
 * 充值记录: the signed-in account's paid top-ups, newest first, one row each with its time and amount; opened
 * from "recharge record" on the wallet screen.
 */
public class RechargeRecordActivity extends ModuleBaseActivity {
	private CusRelativeLayout parentLayout;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.bm_activity_recharge_record);
	}

	@Override
	protected void initViews() {
		parentLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
		parentLayout.backButton.setOnClickListener(this);
		parentLayout.listView.setPullRefreshEnable(false);
		parentLayout.listView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void initData() {
		parentLayout.titleText.setText(R.string.bm_recharge_record);
		RequestParams params = new RequestParams();
		params.setCacheEnabled(false);
		HttpManager.getInstance().requestPayPost(R.string.bm_api_wallet_recharge_record, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				RecordListResult result = GsonUtil.fromJson(response, RecordListResult.class);
				if (result == null || result.errcode != 0) {
					ToastUtils.showToast(RechargeRecordActivity.this, result == null ? getString(R.string.network_unavailable) : result.errmsg);
					return;
				}
				if (result.records == null || result.records.isEmpty()) {
					parentLayout.showEmpty(getString(R.string.bm_recharge_record_empty));
					return;
				}
				parentLayout.listView.setAdapter(new RechargeRecordAdapter(RechargeRecordActivity.this, result.records));
			}
		});
	}

	static class RecordListResult {
		int errcode;
		String errmsg;
		List<RecordBean> records;
	}

	static class RecordBean {
		String time;
		int amount;
	}
}
