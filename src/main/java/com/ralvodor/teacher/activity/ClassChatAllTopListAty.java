/*
 * Shows the pinned timelines of one class check-in in a pull-to-refresh list with paging, and lets
 * the user unpin an item or open its detail. Refresh reloads page 0 and load-more asks for the
 * next page; both go through loadTopList. Both the list responses and the unpin responses share
 * TopListCallback, which dispatches by request tag. A successful unpin reloads from page 0, and
 * closing the screen posts RefreshClassChatEvent.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.TopTimelinesParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ClassChatTopListAdapter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部置顶表。
 */
public class ClassChatAllTopListAty extends FrameBaseActivity {
	/**
	 * Needs a checkinid extra. The list shows the pinned timelines of the pages loaded so far.
	 */
	private View backBtn;
	private TextView titleText;
	private RefreshListView listView;

	private ClassChatTopListAdapter adapter;

	private String checkinId;
	private List<ClassChatItemDataBean> topList = new ArrayList<>();
	/**
	 * Zero-based index of the page last requested; onFailure steps it back after a failed
	 * load-more so that the next attempt repeats the same page.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private TopListCallback callback = new TopListCallback();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.class_chat_list_alltop);
	}

	@Override
	protected void findViewById() {
		backBtn = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView)findViewById(R.id.title_bar_center_text);
		listView = (RefreshListView)findViewById(R.id.list_alltop);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);

		listView.setRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 0;
				loadTopList(checkinId, pageIndex, false);
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				loadTopList(checkinId, pageIndex, true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassChatItemDataBean item = (ClassChatItemDataBean)parent.getItemAtPosition(position);
				openDetail(item);
			}
		});
	}

	@Override
	protected void processBiz() {
		backBtn.setVisibility(View.VISIBLE);
		titleText.setText(R.string.classchat_alltop_title);

		checkinId = getIntent().getStringExtra("checkinid");
		// The adapter gets this activity as click listener, so its btn_settop buttons arrive in
		// onClick with the item bean as tag. It shares topList, which showTopList changes in
		// place.
		adapter = new ClassChatTopListAdapter(this, topList, this);
		listView.setAdapter(adapter);
		loadTopList(checkinId, 0, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				finish();
				break;
			case R.id.btn_settop:
				// The bean is attached to the button under the btn_settop key; a button without
				// one is ignored.
				ClassChatItemDataBean bean = (ClassChatItemDataBean)v.getTag(R.id.btn_settop);
				if (bean != null) {
					// This screen only unpins, so isTop is always false here.
					setTop(false, bean.timelineid);
				}
				break;
		}
	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * 获取置顶消息列表
	 */
	private void loadTopList(String checkinid, int index, boolean force) {
		RequestParams params = new RequestParams(true);
		params.put("checkinid", checkinid);
		// start is an item offset, not a page number: page 2 with pageSize 20 gives start 40.
		params.put("start", String.valueOf(index * pageSize));
		params.put("pagesize", String.valueOf(pageSize));
		HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_getMoreTopTimelines, params, callback);
	}

	/**
	 * 设置置顶 top 1:顶置，0：取消顶置
	 */
	private void setTop(boolean isTop, String timelineId) {
		RequestParams params = new RequestParams();
		params.setShowLoading(this, true);
		params.put("checkinid", checkinId);
		params.put("timelineid", timelineId);
		if (isTop) {
			params.put("top", "1");
		} else {
			params.put("top", "0");
		}

		HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinetop, params, callback);
	}

	/**
	 * 显示置顶列表。
	 */
	private void showTopList(TopTimelinesParseBean parseBean) {
		if (parseBean != null && parseBean.top != null) {
			// The first page replaces the adapter list and a later page is appended to it.
			if (pageIndex == 0) {
				topList.clear();
			}
			topList.addAll(parseBean.top);
			adapter.notifyDataSetChanged();
			// 停止刷新。
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}
	}

	/**
	 * 停止刷新。
	 */
	private void stopRefresh() {
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
	}

	/**
	 * 打开详情
	 */
	private void openDetail(ClassChatItemDataBean data) {
		Intent intent = new Intent(this, ClassChatDetailActivity.class);
		// The detail screen receives a CheckinClassBean that holds only the check-in id and the
		// chosen timeline id.
		CheckinClassBean classInfo = new CheckinClassBean();
		classInfo.checkinid = checkinId;
		classInfo.timelineid = data.timelineid;
		intent.putExtra("classInfo", classInfo);
		startActivityForResult(intent, 888);
	}

	/**
	 * 处理获取置顶消息列表的返回json
	 *
	 * @param response 返回json字符串
	 */
	private void handleTopListResponse(String response) {
		TopTimelinesParseBean result = GsonUtil.fromJson(response, TopTimelinesParseBean.class);
		// A response that fails to parse is treated as error -1 with no message and is passed to
		// HttpErrorHandler.
		int errcode = -1;
		errcode = result != null ? result.errcode : errcode;
		String message = result != null ? result.errmsg : null;
		if (errcode == 0) {
			showTopList(result);
		} else {
			HttpErrorHandler.handleError(this, errcode, message);
		}
	}

	/**
	 * 处理 设置置顶的返回 json
	 */
	private void handleSetTopResponse(String response) {
		BaseBean result = GsonUtil.fromJson(String.valueOf(response), BaseBean.class);
		int errcode = -1;
		errcode = result != null ? result.errcode : errcode;
		String message = result != null ? result.errmsg : null;
		if (errcode == 0) {
			// After an unpin the list reloads from the first page, so the removed item disappears
			// and paging restarts.
			pageIndex = 0;
			loadTopList(checkinId, pageIndex, false);
			ToastUtils.showText(getString(R.string.chatdetail_tip2));
		} else {
			HttpErrorHandler.handleError(this, errcode, message);
		}
	}

	private class TopListCallback extends HttpCallback {
		@Override
		public void onSuccess(int action, String data) {
			// Loading indicators stop before dispatch, for both request kinds and even when the
			// response reports an error.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
			switch (action) {
				case R.string.teacher_timeline_getMoreTopTimelines:
					handleTopListResponse(data);
					break;
				case R.string.teacher_timelinetop:
					handleSetTopResponse(data);
					break;
			}
		}

		@Override
		public void onFailure(int action, Throwable e) {
			stopRefresh();
			// Only a failed list load rolls the page back: a failed load-more of page 3 resets
			// pageIndex to 2, while a failed refresh at page 0 or a failed unpin leaves it as it
			// is.
			if (action == R.string.teacher_timeline_getMoreTopTimelines && pageIndex > 0) {
				pageIndex--;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Posted on every close, whether or not anything was unpinned, so listeners of
		// RefreshClassChatEvent can reload.
		EventBus.post(new RefreshClassChatEvent());
		super.onDestroy();
	}
}
