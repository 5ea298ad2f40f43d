/*
 * Lists the user's saved addresses, lets them pick one to return to the caller or open one for
 * editing, and opens the add form. processBiz requests the first page, and the callback replaces
 * the adapter data. onRestart repeats the request, so changes made in the edit screen show on
 * return.
 */
package com.ralvodor.module.integral.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.adapter.AddressListAdapter;
import com.ralvodor.module.integral.bean.AddressListBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;

import pull.pullableview.RefreshLayout;

public class AddressListActivity extends FrameBaseActivity {
	private RefreshLayout refreshLayout;
	private TextView addButton;

	private AddressListAdapter adapter;
	private AddressListCallback callback = new AddressListCallback();

	/**
	 * Result code set with the picked address under the extra key bean; callers started through
	 * startActivity use request code 1001.
	 */
	public static final int RESULTCODE = 12121;

	public static void startActivity(Activity activity) {
		IntentUtils.startActivityForResult(activity, new Intent(activity, AddressListActivity.class), 1001);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_address_list);
	}

	@Override
	protected void findViewById() {
		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshLayout = (RefreshLayout) findViewById(com.ralvodor.wallet.R.id.listView);
		((TextView) findViewById(com.ralvodor.wallet.R.id.tv_title)).setText(getString(R.string.my_address));
		initList();
	}

	private void initList() {
		refreshLayout.setPullMode(false, true);
		// With refresh turned off, only processBiz fills the list.
		refreshLayout.setRefreshEnabled(false);

		adapter = new AddressListAdapter(this, new AddressListAdapter.AddressActionListener() {
			@Override
			public void onItemClick(AddressListBean.AddressItemBean item) {
				// Returns the picked address to the caller and closes the list.
				setResult(RESULTCODE, new Intent().putExtra("bean", item));
				finish();
			}

			@Override
			public void onMoreClick(AddressListBean.AddressItemBean item) {
				AddressEditActivity.startActivity(AddressListActivity.this, item);
			}
		});
		refreshLayout.setAdapter(adapter);
		addButton = (TextView) findViewById(R.id.btn_add_address);
	}

	@Override
	protected void setListener() {
		addButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		RequestParams params = new RequestParams();
		params.setEnabled(false);
		// Only the first page of up to 20 addresses is requested; no later page is fetched here.
		params.put("pageNum", 1);
		params.put("pageSize", 20);
		HttpManager.getInstance().requestServer3Get(R.string.kidsbook_address_list, params, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_add_address:
				AddressEditActivity.startActivity(this);
				break;
		}
	}

	private class AddressListCallback extends HttpCallback {
		@Override
		public void onSuccess(int id, String response) {
			AddressListBean parseBean = GsonUtil.fromJson(response, AddressListBean.class);
			LogUtil.debug("parseBean==" + parseBean);
			// A non-zero errcode leaves the current list as it is.
			if (parseBean.errcode == 0) {
				adapter.setData(parseBean.list);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int id, Throwable error) {
			super.onFailure(id, error);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on return from another activity, such as the edit screen, so an added or changed
		// address appears.
		processBiz();
	}

    @Override
    public void refresh(Object... params) {
    }
}
