package com.ralvodor.module.newfriend;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.NewFriendListBean;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests sent to the signed-in user (bm_api_contacts_friendship_applylist). Accepting
 * one makes the applicant a friend (friendship update, isFriend 1) and keeps them as a local
 * contact through saveUserLocal; ignoring one declines it (isFriend 2). Either way the row goes.
 */
public abstract class NewFriendListBaseActivity extends FrameBaseActivity {

	protected final List<NewFriendListBean.NewFriendBean> requests = new ArrayList<NewFriendListBean.NewFriendBean>();
	protected ListView listView;
	protected TextView emptyView;
	private RequestAdapter adapter;

	/** Keeps an accepted applicant as a chat contact of this account. */
	public abstract void saveUserLocal(NewFriendListBean.NewFriendBean bean);

	@Override
	protected void loadLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(R.string.new_friend_apply);
		root.addView(title);
		emptyView = new TextView(this);
		emptyView.setText(R.string.new_friend_empty);
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView);
		listView = new ListView(this);
		root.addView(listView);
		setContentView(root);
	}

	@Override
	protected void findViewById() {
		adapter = new RequestAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processBiz() {
		// The list loads in refresh, which FrameBaseActivity.onResume calls.
	}

	@Override
	protected void refresh(Object... params) {
		RequestParams requestParams = new RequestParams();
		requestParams.setShowLoading(false);
		HttpManager.getInstance().requestServer3Get(R.string.bm_api_contacts_friendship_applylist, requestParams, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				NewFriendListBean bean = GsonUtil.fromJson(response, NewFriendListBean.class);
				requests.clear();
				if (bean != null && bean.list != null) {
					requests.addAll(bean.list);
				}
				showRequests();
			}
		});
	}

	private void showRequests() {
		emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** Answers one request: accept true makes the applicant a friend, false declines. */
	protected void answer(final NewFriendListBean.NewFriendBean bean, final boolean accept) {
		RequestParams requestParams = new RequestParams();
		requestParams.setShowLoading(false);
		requestParams.put("friendId", bean.applicantId);
		requestParams.put("isFriend", accept ? 1 : 2);
		HttpManager.getInstance().requestServer3Get(R.string.bm_api_contacts_friendship_update, requestParams, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				BaseBean result = GsonUtil.fromJson(response, BaseBean.class);
				if (result == null || !result.isSuccess()) {
					ToastUtils.showTip(R.string.bm_request_fail_tip);
					return;
				}
				if (accept) {
					saveUserLocal(bean);
					EventBus.post(new ChatContactEvent());
				}
				// By applicant: the list may have been loaded again (each onResume does) while the answer was on its way.
				for (int i = requests.size() - 1; i >= 0; i--) {
					if (TextUtils.equals(requests.get(i).applicantId, bean.applicantId)) {
						requests.remove(i);
					}
				}
				showRequests();
			}

			@Override
			public void onFailure(int action, Throwable error) {
				ToastUtils.showTip(R.string.bm_request_fail_tip);
			}
		});
	}

	@Override
	public void onClick(View view) {
	}

	private class RequestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NewFriendListBean.NewFriendBean bean = requests.get(position);
			LinearLayout row = new LinearLayout(NewFriendListBaseActivity.this);
			TextView name = new TextView(NewFriendListBaseActivity.this);
			name.setText(bean.applicantNick);
			row.addView(name);
			Button accept = new Button(NewFriendListBaseActivity.this);
			accept.setText(R.string.new_friend_accept);
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(bean, true);
				}
			});
			row.addView(accept);
			Button ignore = new Button(NewFriendListBaseActivity.this);
			ignore.setText(R.string.new_friend_ignore);
			ignore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(bean, false);
				}
			});
			row.addView(ignore);
			return row;
		}
	}
}
