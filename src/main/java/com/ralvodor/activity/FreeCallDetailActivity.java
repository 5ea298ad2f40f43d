/*
 * Shows one contact's free-call history, page by page. processBiz reads the contact passed as the
 * FREE_CALL_DETAIL extra, fills in the name and number, sets up the list and fetches the first
 * page of 10. Each load-more asks for the next page, starting at the number of records already
 * held. DetailCallback appends each page to details and tells the list when all records are in.
 * The call button checks both the user's stored mobile and the contact's before opening
 * FreeCallActivity with the contact.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.freecall.adapter.FreeCallDetailAdapter;
import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallDetail;
import com.ralvodor.bean.FreeCallDetailBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.RoundButton;

import java.util.ArrayList;
import java.util.List;

import app.data.prefs.SharedPrefs;

public class FreeCallDetailActivity extends FrameBaseActivity {
	private View backButton;
	private RoundButton callButton;
	private TextView titleView;
	/**
	 * Records asked for per request, both for the first page and for every load-more.
	 */
	private final int pageSize = 10;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_freecall_detail);
	}

	@Override
	protected void findViewById() {
		backButton = findViewById(R.id.navi_bar_leftbtn);
		backButton.setVisibility(View.VISIBLE);
		callButton = (RoundButton) findViewById(R.id.btn_call);
		titleView = (TextView) findViewById(R.id.title_bar_center_text);
		nameView = (TextView) findViewById(R.id.tv_name);
		phoneView = (TextView) findViewById(R.id.tv_phone_num);
		titleView.setText(R.string.freecall_history_detail);
		listView = (RefreshListView) findViewById(R.id.lv_freecall_detail);

	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		// The FREE_CALL_DETAIL extra must hold a FreeCallContactBean; its memberid and mobile are
		// sent with every page request.
		contact = (FreeCallContactBean) getIntent().getSerializableExtra(
				"FREE_CALL_DETAIL");
		nameView.setText(contact.name);
		phoneView.setText(contact.mobile);
		// The adapter has to exist before the first reply, because showDetails only refreshes and
		// reveals the list when it is set.
		setupListView();
		requestDetails(0, pageSize, false);
	}

	private void setupListView() {
		adapter = new FreeCallDetailAdapter(this, details);
		listView.setRefreshEnabled(false);
		listView.setLoadMoreEnabled(true);
		// The list starts hidden and appears only once a reply with a nonzero total and records
		// arrives.
		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setRefreshListener(new IUpAndDownRefreshListener() {
			@Override
			public void onLoadMore() {
				// The next page starts at the count already loaded: after two pages of 10, from is
				// 20 and size is 10.
				requestDetails(details.size(), pageSize, true);
			}

			@Override
			public void onRefresh() {
			}
		});
	}

	private TextView nameView;
	private TextView phoneView;
	private FreeCallContactBean contact;
	private RefreshListView listView;

	private FreeCallDetailAdapter adapter;

	/**
	 * to is sent as the page size, not an end index, and from is the offset. Loading and error
	 * display are off, so failures surface only through DetailCallback.
	 */
	final void requestDetails(int from, int to, boolean asycn) {
		RequestParams params = new RequestParams();
		params.setAsync(asycn);
		params.setShowLoading(this, false);
		params.setShowError(this, false);
		params.put("called_id", contact.memberid);
		params.put("mobile", contact.mobile);
		params.put("size", to);
		params.put("from", from);
		RequestManager.getInstance().postRequest(R.string.teacher_freecall_detail, params,
				requestListener);
	}

	private HttpCallback requestListener = new DetailCallback();
	/**
	 * Record count the server reports, kept from the latest reply with a nonzero total.
	 */
	private int total = 0;

	private final class DetailCallback extends HttpCallback {
		@Override
		public void onResponse(int requestCode, String response) {
			switch (requestCode) {
			case R.string.teacher_freecall_detail:
				FreeCallDetailBean bean = JsonUtils.fromJson(response,
						FreeCallDetailBean.class);
				int errcode = bean == null ? -1 : bean.errcode;
				String errmsg = bean == null ? null : bean.errmsg;
				if (errcode == 0) {
					showDetails(bean);
				} else {
					// Errors go to HttpErrorHandler with the application context rather than this
					// activity.
					HttpErrorHandler
							.handleError(FreeCallDetailActivity.this.getApplication(), errcode, errmsg);
				}
				break;
			}
		}

	}

	List<FreeCallDetail> details = new ArrayList<FreeCallDetail>();

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_call:

			// Both the user's stored mobile and the contact's mobile must pass isMobileNumber, and
			// each failure has its own toast.
			if(ViewUtils.isMobileNumber(SharedPrefs
					.getString("mobile", ""))){
				
				if(ViewUtils.isMobileNumber(contact.mobile)){
					
					Intent data = new Intent();
					data.putExtra("FREE_CALL_ACTION", contact);
					data.setClass(this, FreeCallActivity.class);
					IntentUtils.startActivity(FreeCallDetailActivity.this,data);
				}else{
					ToastUtils.showToast(FreeCallDetailActivity.this, R.string.freecall_illegal_mobile);
				}
				
			}else{
				ToastUtils.showToast(FreeCallDetailActivity.this, R.string.freecall_illegal_user_mobile);
			}

			break;
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		}
	}

	/**
	 * A total of 0 leaves everything unchanged. Otherwise the records are appended, and the list
	 * is marked fully loaded when the count reaches the total. With a total of 23, pages of 10, 10
	 * and 3 give counts of 10, 20 and 23, and only the last one sets it.
	 */
	private void showDetails(FreeCallDetailBean bean) {
		if (bean.total != 0) {
			total = bean.total;
			if (bean.records != null) {
				details.addAll(bean.records);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
				}
				if (adapter != null) {
					listView.setAllLoaded(total == details.size());
				}
			}
		}

	}
}
