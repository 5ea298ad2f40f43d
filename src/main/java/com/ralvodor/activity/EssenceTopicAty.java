/*
 * Shows the recommended ("essence") topics of one plate as a paged list, using the plate info
 * passed in the launching intent. loadRecommends sends the current page and plateId, and
 * RecommendListCallback parses the reply. On success, showTopics fills dataList, which the adapter
 * shares, and decides whether load-more is allowed. Pull-to-refresh, the retry button, event "5"
 * and some activity results all call reload, which goes back to page 1, while load-more advances
 * page. Every response ends in onLoadFinished, which stops the spinner and the list's refresh
 * indicators.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.adapter.TopicAdapter;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;

public class EssenceTopicAty extends FrameBaseActivity {

	@Override
	public void loadLayout() {
		setContentView(R.layout.essence_topic_list_activity);
	}

	@Override
	public void findViewById() {
		// Pull-to-refresh stays off until the first page has been shown; showTopics turns it on
		// when page is 1.
		listView = (RefreshListView) findViewById(R.id.listClassList);
		listView.setPullRefreshEnable(false);
		listView.setAutoLoadEnable(true);
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		loadFailView = (View) findViewById(R.id.ly_loading_fail);
		loadFailView.setBackgroundResource(R.color.translucent);

		backButton = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		backText = (TextView) findViewById(R.id.text_back);
		TitleBarUtils.bindScrollToTop(findViewById(R.id.view_title), listView);
	}

	@Override
	public void setListener() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		listView.setRefreshListener(new EssenceRefreshListener());
	}

	@Override
	public void processBiz() {
		// The animation runs until onLoadFinished or onDestroy stops it.
		ViewUtils.setLoadingAnimation(loadingView, true);

		// The "COMMUNITY_INFO" extra must be present, because bindPlateInfo reads info.name and
		// info.plate_id directly.
		info = (TopicListParseBean.Info) getIntent().getParcelableExtra("COMMUNITY_INFO");

		// This must run before loadRecommends, since it sets plateId, which the request sends as
		// "plate_id".
		bindPlateInfo(null, info);

		// The adapter holds this same list, so showTopics changes it in place and then calls
		// notifyDataSetChanged.
		dataList = new ArrayList<Object>();
		adapter = new TopicAdapter(this, dataList);
		listView.setAdapter(adapter);

		adapter.setTitle(getString(R.string.essence_content));
		// The first request uses page 1 and shows the loading indicator.
		loadRecommends(true);
	}

	// 首次显示时展开空视图的 ViewStub
	private void showEmptyView(boolean show) {
		// The stub is inflated only once; later calls just toggle visibility. A first call with
		// show false still inflates it before hiding it.
		if (emptyView == null) {
			findViewById(R.id.vstub_empty).setVisibility(View.VISIBLE);
			emptyView = findViewById(R.id.view_empty);
			emptyView.setBackgroundResource(R.color.translucent);
			((TextView) emptyView.findViewById(R.id.tv_empty)).setText(R.string.huatichat_nocontent_jinghua);
		}
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void bindPlateInfo(CommunityParseBean.Plate plate, TopicListParseBean.Info info) {
		backText.setText(info.name);
		titleText.setText(R.string.essence_content);
		// plateId is read on every later request, including reloads and load-more.
		plateId = info.plate_id;
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onDestroy() {
		ViewUtils.setLoadingAnimation(loadingView, false);
		EventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
		case R.id.imgToHome:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Inside this method, requestCode is the parameter and this.requestCode is the field
		// (1011). Either that request or result 1012 reloads from page 1 without the loading
		// indicator. Result 999 instead re-requests the current page with the indicator shown.
		if (resultCode == 1012 || requestCode == this.requestCode) {
			reload();

		} else if (resultCode == 999) {
			loadRecommends(true);
		}
	}

	/**
	 * This runs after each response, success or failure, so the list's refresh and load-more
	 * indicators never stay stuck.
	 */
	private void onLoadFinished() {
		ViewUtils.setLoadingAnimation(loadingView, false);

		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * page is changed only by reload (set to 1) and onLoadMore (incremented).
	 */
	private void loadRecommends(boolean showLoading) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("plate_id", plateId);
		params.setShowLoading(showLoading);
		RequestManager.getInstance().get(R.string.api_teacher_plate_recommends, params, recommendCallback);
	}

	private void showTopics(TopicListParseBean parseBean) {
		// Only recommends is used below; a null group simply adds nothing.
		final ArrayList<TopicListParseBean.Top> tops = parseBean.top != null ? parseBean.top : null;
		final ArrayList<TopicListParseBean.Main> mains = parseBean.main != null ? parseBean.main : null;
		final ArrayList recommends = parseBean.recommend != null ? parseBean.recommend : null;

		// Page 1 replaces the list and later pages append. For example, after a reload, 15 old
		// items are cleared before the new page is added.
		if (page <= 1) {
			dataList.clear();
			listView.setPullRefreshEnable(true);
		}

		if (recommends != null) {
			dataList.addAll(recommends);
		}
		adapter.notifyDataSetChanged();

		LogUtil.error("topics.size() === " + dataList.size());
		// 超过一页时允许加载更多
		if (dataList.size() > 14) {
			listView.setPullLoadEnable(true);
			listView.setNoMoreData(false);
		}
	}

	/**
	 * Resetting page before the request makes showTopics clear the old rows.
	 */
	private void reload() {
		page = 1;
		loadRecommends(false);
	}

	/**
	 * Other event strings are ignored.
	 */
	public void onEvent(String event) {
		if ("5".equals(event)) {
			reload();
		}
	}

	class RecommendListCallback extends HttpCallback {

		@Override
		public void onSuccess(int what, String result) {
			// The reply is parsed before the request id is checked, so a null parseBean covers any
			// unparsable result.
			final TopicListParseBean parseBean = JsonUtils.fromJson(result, TopicListParseBean.class);

			switch (what) {
			case R.string.api_teacher_plate_recommends:
				LogUtil.debug("parseBean==" + parseBean);
				if (parseBean != null) {
					if (parseBean.errcode == 0) {
						ViewUtils.updateLoadFailView(adapter, loadFailView, null);

						showTopics(parseBean);

					} else if (parseBean.errcode == 10001) {
						ViewUtils.updateLoadFailView(adapter, loadFailView, null);

						if (adapter.getCount() == 0) {
							showEmptyView(true);
							listView.setVisibility(View.GONE);
						} else {
							ToastUtils.show(EssenceTopicAty.this, getString(R.string.listnomore));
							listView.setVisibility(View.VISIBLE);
							listView.setPullLoadEnable(false);
							listView.setNoMoreData(true);
						}
					}
				} else {
					// Finishing here and returning avoids running the shared onLoadFinished call a
					// second time.
					onLoadFinished();
					return;
				}
				break;
			default:
				break;
			}

			// Reached for every request id; a result that did not parse finishes above.
			onLoadFinished();
		}

		@Override
		public void onFailure(int what, Throwable error) {
			// Rows that are already shown are kept on failure; the fail view with retry appears
			// only when nothing has been loaded yet.
			if (adapter == null || adapter.getCount() < 1) {
				listView.setVisibility(View.GONE);
				showEmptyView(false);

				ViewUtils.updateLoadFailView(adapter, loadFailView, new RetryClickListener());
			}

			onLoadFinished();
		}
	}

	class EssenceRefreshListener implements RefreshListView.OnRefreshListener {

		public EssenceRefreshListener() {
		}

		@Override
		public void onRefresh() {
			reload();
		}

		@Override
		public void onLoadMore() {
			// page is advanced before the request, so the reply's rows are appended rather than
			// replacing the list.
			page++;
			loadRecommends(false);
		}
	}

	class RetryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Retry shows the spinner again, since reload itself requests without a loading
			// indicator.
			ViewUtils.setLoadingAnimation(loadingView, true);

			reload();
		}
	}

	private View backButton;
	private TextView titleText;
	private TextView backText;

	private RefreshListView listView;
	private TopicAdapter adapter;
	private ArrayList<Object> dataList;

	private ImageView loadingView;
	private View loadFailView;
	private View emptyView;

	private int page = 1;
	private final int requestCode = 1011;
	private final int resultCode = 1012;
	private Intent intent;

	private String plateId;
	private TopicListParseBean.Info info;
	private HttpCallback recommendCallback = new RecommendListCallback();
}
