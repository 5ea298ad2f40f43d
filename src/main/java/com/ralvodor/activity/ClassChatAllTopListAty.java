/*
 * Lists the pinned class-chat entries for one class checkin, fetched 20 at a time, and lets the
 * user unpin an entry or open its detail screen. processBiz reads the checkin id from the intent,
 * binds the adapter and asks for page 0. Pull-to-refresh resets start to 0 and load-more
 * increments it, and applyTopList reads start to decide whether to replace or append. One
 * TopListCallback serves both the list request and the unpin request, telling them apart by
 * request code. After a successful unpin, the first page is fetched again so the list is rebuilt.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvodor.teacher.adapter.ClassChatTopListAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TopTimelinesParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示全部的置顶聊天信息
 */
public class ClassChatAllTopListAty extends FrameBaseActivity {
	/**
	 * Read from the "checkinid" extra in processBiz, and null if that extra is missing. It is sent
	 * with every list and unpin request and copied into the detail intent.
	 */
	private String checkinId;

	/** 顶部返回按键 */
	private View backButton;
	/** 顶部标题 */
	private TextView titleText;
	/** 展示列表 */
	private RefreshListView listView;
	/** 当前列表的集合 */
	private List<ClassChatItemDataBean> topList = new ArrayList<>();
	/** 列表 */
	private ClassChatTopListAdapter adapter;

	/** 回调任务 */
	private TopListCallback callback = new TopListCallback();
	/** 每次申请到的数据量 */
	private int pageSize = 20;
	/** 当前页码 */
	private int start = 0;

	@Override
	public void loadLayout() {
		setContentView(R.layout.class_chat_list_alltop);
	}

	@Override
	public void findViewById() {
		backButton = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		listView = (RefreshListView) findViewById(R.id.list_alltop);
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);

		listView.setRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public void onLoadMore() {
				// The page index moves forward before the request goes out, because applyTopList
				// reads start to choose between appending and replacing.
				start++;
				requestTopList(checkinId, start, false);
			}

			@Override
			public void onRefresh() {
				// The assignment inside the argument sets the page back to 0, so the reply
				// replaces the list instead of being appended to it.
				requestTopList(checkinId, start = 0, false);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object targetObject = parent.getItemAtPosition(position);
				// Only rows whose item is a ClassChatItemDataBean open the detail screen; any
				// other row is ignored.
				if (targetObject instanceof ClassChatItemDataBean) {
					openDetail((ClassChatItemDataBean) targetObject);
				}
			}
		});
	}

	@Override
	public void processBiz() {
		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.classchat_alltop_title);

		checkinId = getIntent().getStringExtra("checkinid");

		adapter = new ClassChatTopListAdapter(this, topList, this);
		listView.setAdapter(adapter);

		// start is still 0 at this point, so the first reply replaces the empty list.
		requestTopList(checkinId, 0, true);
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.btn_settop:
			// The entry is read from the button's tag under the btn_settop key, and a missing tag
			// sends nothing. Every row here is pinned, so the request always unpins (status
			// false).
			ClassChatItemDataBean tagBean = (ClassChatItemDataBean) view.getTag(R.id.btn_settop);
			if (tagBean != null) {
				requestSetTop(false, tagBean.timelineid);
			}
			break;
		}
	}

	/** 请求置顶列表信息 */
	private void requestTopList(String mCheckinId, int count, boolean showProgress) {
		RequestParams params = new RequestParams(true);

		params.put("checkinid", mCheckinId);
		// start counts rows, not pages. For example, page 2 with pageSize 20 sends start=40.
		params.put("start", String.valueOf(pageSize * count));
		params.put("pagesize", String.valueOf(pageSize));

		RequestManager.getInstance().post(R.string.teacher_timeline_getMoreTopTimelines, params, callback);
	}

	/** 请求设置置顶状态，status为true置顶，为false取消置顶 */
	private void requestSetTop(boolean status, String timelineId) {
		RequestParams params = new RequestParams();

		params.setLoadingDialog(this, true);

		params.put("checkinid", checkinId);
		params.put("timelineid", timelineId);
		if (status) {
			// The pin state goes to the server as the text "1" or "0".
			params.put("top", "1");
		} else {
			params.put("top", "0");
		}

		// This shares the list callback, and the teacher_timelinetop request code sends the reply
		// to parseSetTopResult.
		RequestManager.getInstance().post(R.string.teacher_timelinetop, params, callback);
	}

	/** 设置新表单 */
	private void applyTopList(TopTimelinesParseBean parseBean) {
		// The first page replaces the list and a later page is appended. A null reply or a null
		// top field leaves the current rows unchanged.
		if (parseBean != null && parseBean.top != null) {// 设置新的列表
			// Example: after one load-more, start is 1, so 20 new rows are added after the
			// existing 20, giving 40.
			if (start == 0) {
				topList.clear();
			}
			topList.addAll(parseBean.top);
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	/**
	 * 结束刷新
	 */
	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 日志详情
	 * 
	 * @param dataBean
	 */
	private void openDetail(ClassChatItemDataBean dataBean) {
		Intent intent = new Intent(this, ClassChatDetailActivity.class);

		// The detail screen gets only the checkin id and this entry's timeline id, packed into a
		// CheckinClassBean under "classInfo".
		CheckinClassBean checkinBean = new CheckinClassBean();
		checkinBean.checkinid = checkinId;
		checkinBean.timelineid = dataBean.timelineid;

		intent.putExtra("classInfo", checkinBean);
		startActivityForResult(intent, 888);
	}

	/** 解析置顶列表 */
	private void parseTopList(String json) {
		TopTimelinesParseBean parseBean = JsonUtils.fromJson(json, TopTimelinesParseBean.class);
		// A reply that cannot be parsed becomes errcode -1 with a null message, so it is handled
		// like a server error.
		int errcode = parseBean != null ? parseBean.errcode : -1;
		String errmsg = parseBean != null ? parseBean.errmsg : null;
		if (errcode == 0) {
			applyTopList(parseBean);
		} else {
			HttpErrorHandler.handle(this, errcode, errmsg);
		}
	}

	/** 解析设置状态的回调 */
	private void parseSetTopResult(String json) {
		// String.valueOf turns a null reply into the text "null" before parsing.
		BaseBean parseBean = JsonUtils.fromJson(String.valueOf(json), BaseBean.class);
		int errcode = parseBean != null ? parseBean.errcode : -1;
		String errmsg = parseBean != null ? parseBean.errmsg : null;
		if (errcode == 0) {
			// Resetting start reloads only the first page, so the unpinned entry drops out. Rows
			// loaded from later pages are gone until load-more fetches them again.
			requestTopList(checkinId, start = 0, false);

			ToastUtils.showToast(getApplication(), getString(R.string.chatdetail_tip2));

		} else {
			HttpErrorHandler.handle(this, errcode, errmsg);
		}
	}

	/** 请求置顶消息的回调 */
	private class TopListCallback extends HttpCallback {
		@Override
		public void onSuccess(int requestcode, String json) {
			// The indicators stop before routing, so they stop even for an unknown request code or
			// a reply that fails to parse.
			finishLoading();
			switch (requestcode) {
			case R.string.teacher_timeline_getMoreTopTimelines:
				parseTopList(json);
				break;
			case R.string.teacher_timelinetop:
				parseSetTopResult(json);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(int requestcode, Throwable error) {
			// A failed request only stops the indicators, and the rows already shown stay as they
			// were.
			finishLoading();
		}
	}
}
