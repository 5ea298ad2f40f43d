/*
 * Shows a paged list of reward exchange records fetched from the server, 20 per page, with
 * pull-to-refresh and load-more. requestHistory posts the current pageNo and size.
 * ExchangeHistoryHandler parses the reply and hands a successful result to showHistory, which
 * replaces the rows on page 1, appends them on later pages, and stores the server's totalCount.
 * Both gestures start disabled, and pageNo together with totalCount decide whether load-more sends
 * another request.
 */
package com.ralvodor.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.beiliao_point.adapter.ExchangeHistoryAdapter;
import com.ralvodor.bean.ExchangeHistoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHistoryActivity extends FrameBaseActivity {

	private TextView titleText;
	private View backButton;
	private RefreshListView listView;
	private TextView emptyView;
	/**
	 * Sent as "size" with every request. showHistory also uses it as the row count at which
	 * load-more is turned on.
	 */
	private final int pageSize = 20;
	private ExchangeHistoryAdapter adapter;
	private TextView placeholderText;
	/**
	 * Set from each successful reply. While it is 0, onLoadMore sends no request.
	 */
	private int totalCount;
	private List<ExchangeHistoryBean.ExchangeInfo> exchangeLogs = new ArrayList<>();
	/**
	 * 1-based page index. showHistory treats pageNo == 1 as the signal to clear the held rows
	 * before adding new ones.
	 */
	int pageNo = 1;

	@Override
	protected void loadLayout() {
		getWindow().setBackgroundDrawableResource(R.color.background);
		setContentView(R.layout.activity_beiliao_point);
	}

	@Override
	protected void findViewById() {
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.beiliao_point_exchange_history);
		backButton = findViewById(R.id.navi_bar_leftbtn);
		backButton.setVisibility(View.VISIBLE);
		listView = (RefreshListView) findViewById(R.id.lv_gift);
		emptyView = (TextView) findViewById(R.id.tv_no_history);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		listView.setRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 before the request makes showHistory drop the old rows when the
				// reply arrives.
				pageNo = 1;
				requestHistory(true);
			}

			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// pageNo advances on every load-more, even when the check below sends no request.
				// A page is requested only while (pageNo - 1) * pageSize is below the server's
				// totalCount; otherwise the load-more spinner is stopped.
				pageNo ++;
				if((pageNo - 1) * pageSize < totalCount){
					requestHistory(false);
				} else {
					stopRefreshing();
				}
				
			}

			@Override
			public void onGoTop() {
				
			}
		});
	}

	@Override
	protected void processBiz() {
		adapter = new ExchangeHistoryAdapter(this, exchangeLogs);
		// Both gestures stay off until showHistory has data. Refresh turns on with the first page,
		// and load-more turns on once a full page of rows is held.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
		requestHistory(true);
	}

	private void requestHistory(boolean isRefresh) {
		RequestParams params = new RequestParams();
		params.setRefresh(isRefresh);
		params.setLoading(this, false);
		params.setErrorTip(this, false);
		params.put("pageNo", pageNo);
		params.put("size", pageSize);
		RequestManager.getInstance().post(R.string.teacher_reward_exchange_history, params, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * A single callback serves every request. It picks the work by request id, which is the string
	 * resource passed to post.
	 */
	private HttpCallback callback = new ExchangeHistoryHandler();

	private class ExchangeHistoryHandler extends HttpCallback {

		@Override
		public void onSuccess(int requestId, String response) {
			switch (requestId) {
			case R.string.teacher_reward_exchange_history:
				ExchangeHistoryBean data = JsonUtils.fromJson(response, ExchangeHistoryBean.class);
				// A reply that fails to parse counts as error code -1 with no message and goes to
				// HttpErrorHandler.
				int errCode = data == null ? -1: data.errcode;
				String errMsg = data == null ? null: data.errmsg;
				if (0 == errCode) {
					showHistory(data);
				} else {
					HttpErrorHandler.handleError(ExchangeHistoryActivity.this, errCode, errMsg);
				}
				// The spinners stop on both the success path and the error-code path.
				stopRefreshing();
				break;

			default:
				break;
			}
		}

		@Override
		public void onFailure(int requestId, Throwable arg1) {
			switch (requestId) {
			case R.string.teacher_reward_exchange_history:
				stopRefreshing();
				// On a transport failure the empty view replaces the list, even when earlier pages
				// were already shown.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	}

	private void showHistory(ExchangeHistoryBean data) {
		// totalCount is updated before the empty check, so an empty page still resets it.
		totalCount = data.count;
		if (null == data.logs ||data.logs.size() <= 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if (1 == pageNo) {
				exchangeLogs.clear();
				listView.setPullRefreshEnable(true);
			}
			exchangeLogs.addAll(data.logs);
			// size > pageSize - 1 means at least pageSize rows are held. For example, 20 of 20
			// turns load-more on. Nothing here turns it off again.
			if(exchangeLogs.size() > pageSize -1){
				listView.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();
			// Marks the end once the rows held equal the server total. For example, pages of 20 +
			// 20 + 5 give 45 of 45.
			listView.setLoadMoreFinished(exchangeLogs.size() == totalCount);
		}
	}

	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void refresh(Object... params) {
	}

}
