/*
 * Shows the teacher's free-call history as a paged list, where a tap starts a call and a long
 * press offers to delete an entry. processBiz builds the adapter over the shared contacts list and
 * requests the first page. The list's load-more listener then requests further pages, offset by
 * how many rows are already held. Both the records request and the delete request report to one
 * callback. It switches on the task id and either appends rows or removes the contact remembered
 * in selectedContact, then refreshes the adapter and the empty view.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import com.ralvodor.adapter.FreeCallHistoryAdapter;
import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨号历史
 * 
 */
public class FreeCallHistoryActivity extends FrameBaseActivity implements OnLongClickListener {
	private View naviLeftBtn;
	private TextView titleText;
	private RefreshListView listView;
	private TextView emptyText;
	private FreeCallHistoryAdapter adapter;

	private AlertDialog dialog;
	private TextView nameText;
	private TextView phoneText;
	private RoundButton callButton;

	/**
	 * Backing list shared with the adapter. Pages are appended here and deleted rows removed, so
	 * its size is also the offset for the next page request.
	 */
	List<FreeCallContactBean> contacts = new ArrayList<FreeCallContactBean>();
	private final int pageSize = 10;
	/**
	 * Record count reported by the server. Once it equals contacts.size(), the list stops offering
	 * load-more.
	 */
	private int total = 0;
	private FreeCallContactBean selectedContact;// 点击item对应的数据

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_free_call_history);
	}

	@Override
	protected void findViewById() {
		naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
		naviLeftBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.freecall_history_title);

		listView = (RefreshListView) findViewById(R.id.lv_freecall_history);
		emptyText = (TextView) findViewById(R.id.tv_no_history);
		nameText = (TextView) findViewById(R.id.tv_name);
		phoneText = (TextView) findViewById(R.id.tv_phone_num);
		callButton = (RoundButton) findViewById(R.id.btn_call);

		ViewUtils.bindScrollToTop(findViewById(R.id.rel_top), listView);
	}

	/**
	 * Posts a page request where from is the zero-based offset and size the page length. The
	 * loading dialog and error toast are turned off, and the reply reaches callback under the
	 * teacher_freecall_records task id.
	 */
	final void loadRecords(int from, int size, boolean showProgress) {
		RequestParams params = new RequestParams();
		params.setShowProgress(showProgress);
		params.setLoadingDialog(this, false);
		params.setErrorToast(this, false);

		params.put("from", from);
		params.put("size", size);

		// call the API
		RequestManager.getInstance().post(R.string.teacher_freecall_records, params, callback);
	}

	/**
	 * Shows the empty-text hint in place of the list whenever the adapter holds no rows.
	 */
	private void updateEmptyView() {
		if (adapter.getCount() == 0) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		naviLeftBtn.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		setupList();

		// requesting the first page of records
		loadRecords(0, pageSize, false);
	}

	/**
	 * Pull-to-refresh is off and only load-more is on. The list starts hidden and is shown once
	 * onRecordsLoaded appends rows.
	 */
	private void setupList() {
		adapter = new FreeCallHistoryAdapter(this, contacts, this, this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new RefreshListView.OnLoadListener() {

			@Override
			public void onLoading() {
				// Offsets by the rows already held: after two pages of 10, this asks for from=20,
				// size=10.
				loadRecords(contacts.size(), pageSize, false);
			}
		});
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.rel_item:
			FreeCallContactBean tag = (FreeCallContactBean) v.getTag(R.id.rel_item);
			LogUtil.debug("ciick item:" + tag);
			// The user's own saved number must pass ViewUtils.isMobile before the contact's number
			// is checked. Either failure shows its own toast, and no call screen opens.
			String usermobile = SharedPrefs.getString("mobile", "");
			if (ViewUtils.isMobile(usermobile)) {
				if (ViewUtils.isMobile(tag.mobile)) {
					Intent intent = new Intent();
					intent.putExtra("FREE_CALL_ACTION", tag);
					intent.setClass(this, FreeCallActivity.class);
					IntentUtils.startActivity(this, intent);
				} else {
					ToastUtils.showToast(this, R.string.freecall_illegal_mobile);
				}
			} else {
				ToastUtils.showToast(this, R.string.freecall_illegal_user_mobile);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.rel_item:
			// Returning true consumes the long press, so the same touch is not also delivered as a
			// click.
			FreeCallContactBean tag = (FreeCallContactBean) v.getTag(R.id.rel_item);
			LogUtil.debug("ciick long item:" + tag);
			showDeleteDialog(tag);
			return true;
		default:
			break;
		}
		return false;
	}

	private ConfirmDialog confirmDialogData;
	private DeleteDialogListener deleteDialogListener;

	private void showDeleteDialog(FreeCallContactBean tag) {
		// The dialog data and its listener are built once and reused; each long press only swaps
		// in the contact to delete.
		if (confirmDialogData == null) {
			confirmDialogData = new ConfirmDialog();
			confirmDialogData.content = getString(R.string.freecall_history_delete);
			deleteDialogListener = new DeleteDialogListener();
			confirmDialogData.listener = deleteDialogListener;
		}
		deleteDialogListener.contact = tag;
		showDialogConfirm(confirmDialogData);
	}

	private void deleteContact(FreeCallContactBean tag) {
		// Remembered here because the shared callback receives only the task id and body, not
		// which contact the request was for.
		selectedContact = tag;
		RequestParams params = new RequestParams();
		params.setShowProgress(false);
		params.setLoadingDialog(this, false);
		params.setErrorToast(this, false);

		params.put("mobile", tag.mobile);

		// call the API
		RequestManager.getInstance().post(R.string.teacher_freecall_delete, params, callback);
	}

	private HttpCallback callback = new RecordResponseHandler();

	private class RecordResponseHandler extends HttpCallback {

		public RecordResponseHandler() {

		}

		@Override
		public void onResponse(int taskId, String body) {
			switch (taskId) {
			case R.string.teacher_freecall_records:
				// A body that parses to null is treated as error code -1 and passed to
				// HttpErrorHandler.
				FreeCallHistoryBean result = JsonUtils.fromJson(body, FreeCallHistoryBean.class);
				int errcode = (result == null ? -1 : result.errcode);
				String errmsg = (result == null ? null : result.errmsg);

				if (errcode == 0) {
					onRecordsLoaded(result);
				} else {
					HttpErrorHandler.handleError(getApplication(), errcode, errmsg);
				}
				break;
			case R.string.teacher_freecall_delete:
				BaseBean baseBean = JsonUtils.fromJson(body, BaseBean.class);
				int code = (baseBean != null ? baseBean.errcode : -1);
				String msg = (baseBean != null ? baseBean.errmsg : null);
				if (code == 0) {
					// On success the row is removed locally without refetching. The adapter is
					// then refreshed, and the empty hint appears if that was the last row.
					if (selectedContact != null) {
						contacts.remove(selectedContact);
						ToastUtils.showToast(getApplication(), R.string.chatdetail_tip3);
						adapter.notifyDataSetChanged();
						updateEmptyView();
					}
				} else {
					ToastUtils.showMessage(getApplication(), "删除失败");
				}
				break;
			}
		}
	}

	private void onRecordsLoaded(FreeCallHistoryBean result) {
		// A total of 0 leaves the list hidden and shows the empty hint. Otherwise the new records
		// are appended after the existing rows.
		if (result.total == 0) {
			updateEmptyView();
		} else {
			total = result.total;
			if (result.records != null) {
				contacts.addAll(result.records);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
				}
				// Example: with total 23 and 20 rows held, a page of 3 brings contacts to 23, and
				// load-more is marked finished.
				if (adapter != null)
					listView.setLoadFinished(total == contacts.size());
			}
		}
	}

	/**
	 * Receives the confirm dialog's result. Only event type 1 deletes the stored contact; every
	 * other type does nothing here.
	 */
	private class DeleteDialogListener extends DialogClickListener {
		public FreeCallContactBean contact;

		@Override
		public void onDialogClick(View v, int eventType) {
			switch (eventType) {
			default:

				break;
			case 0:
				break;

			case 1:
				deleteContact(contact);
				break;

			case 2:
				break;
			}
		}
	}
}
