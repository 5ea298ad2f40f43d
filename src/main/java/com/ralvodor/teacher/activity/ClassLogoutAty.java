/*
 * Lets a teacher leave the current class: the exit button opens a confirmation, and confirming
 * sends a GET request with the stored checkinid. When the is_manager extra equals "1", the user
 * only gets an informational dialog and no request is made. The outbox count read when the dialog
 * is shown is kept in unreadCount and reused by the success handler. That handler prunes this
 * checkin's outbox entries, posts class and logout events, and closes the screen.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ClassEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.data.prefs.SharedPrefs;

/**
 * 注销当前班级
 */
public class ClassLogoutAty extends FrameBaseActivity {
	private Button btnClassLogout;
	private View navi_bar_leftbtn;
	private String s;
	private Dialog dlg;
	private String strIsManager;//该字段不为1时，表示是园丁；
	/**
	 * Outbox entry count captured in confirmLogout. cancelCheckinPublishes scans keys
	 * 1..unreadCount with it, so it must be set before the request succeeds.
	 */
	private int unreadCount;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.class_logout_aty);
		((TextView)findViewById(R.id.title_bar_center_text)).setText(R.string.more_exit);
	}

	@Override
	protected void findViewById() {
		navi_bar_leftbtn=findViewById(R.id.navi_bar_leftbtn);
		btnClassLogout=(Button) findViewById(R.id.btnClassLogout);
	}

	@Override
	protected void setListener() {
		navi_bar_leftbtn.setOnClickListener(this);
		btnClassLogout.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		navi_bar_leftbtn.setVisibility(View.VISIBLE);
		// Read once here. confirmLogout treats only "1" as a manager, and any other value or a
		// missing extra as a teacher.
		strIsManager = getIntent().getStringExtra("is_manager");
	}

	/**
	 * Created on the first teacher confirmation and reused afterwards. Only its content text is
	 * replaced on each call.
	 */
	private DialogConfirmBean confirmBean;
	private void confirmLogout() {
		if (!TextUtils.isEmpty(strIsManager)&& strIsManager.equals("1")) {
			DialogUtils.showConfirmDialog(this, getString(R.string.class_logout_ismanager_show), "", 0, null,
					null, getString(R.string.btn_sure), null, 6);
		}
		else
		{
			// A positive outbox count switches the prompt to the warning that unsent items exist.
			unreadCount = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
			String strContent;
			if (unreadCount > 0) {
				strContent = getString(R.string.outbox_hasdata_classlogout);
			} else {
				strContent = getString(R.string.class_logout_teacher_show);
			}
			//老师显示；
			if (confirmBean == null){
				confirmBean = new DialogConfirmBean();
				confirmBean.mOnClickBtn = new DialogClickListener() {
					@Override
					public void onDialogClick(View view, int which) {
						// Only which == 1 sends the logout request. Any other button does nothing
						// here.
						if (which == 1) {
							RequestParams params = new RequestParams();
							params.put("checkinid", SharedPrefs.getString("checkinid", ""));
							 HttpManager.getInstance().requestServer3Get(R.string.teacher_checkin_class_logout,params,responseHandler);
						}
					}
				};
			}
			confirmBean.mContent = strContent;
			showDialogConfirm(confirmBean);
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * Rewrites the outbox stored under OUTBOX_DETAIL_KEY+1..n. Parsed entries are kept in order
	 * unless their checkinid matches, in which case a local cancel broadcast carrying that entry
	 * is sent instead. Example: three entries where entry 2 matches leaves entries 1 and 3 written
	 * to keys 1 and 2, with a count of 2. Keys above the new count are not cleared but fall
	 * outside the counted range.
	 */
	private void cancelCheckinPublishes(String checkinid, int unreadCount) {
		Gson gson = new Gson();
		//对数据操作；先删除，然后全部重写
		List<ChatdetailPublish> list = new ArrayList<ChatdetailPublish>();
		for(int i=1;i<=unreadCount;i++) {
			String strJson= SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY+i,"");
			ChatdetailPublish chatdetailPublish= PublishParser.parse(strJson);
			// Entries that parse to null are dropped from the rewritten list.
			if (chatdetailPublish!=null) {
				list.add(chatdetailPublish);
			}
			if (chatdetailPublish!=null&&checkinid.equals(chatdetailPublish.checkinid)) {
				list.remove(chatdetailPublish);
				Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
				intent.putExtra("popToast", false);
				intent.putExtra("chatdetailPublish", chatdetailPublish);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
		// The stored count is 1-based, like the read loop, so keys 1..list.size() are exactly the
		// kept entries.
		SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, list.size());
		for(int i=1;i<=list.size();i++) {
			ChatdetailPublish chatdetailPublish=list.get(i - 1);
			String strJson= gson.toJson(chatdetailPublish);
			SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + i,strJson);
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClassLogout:
			confirmLogout();
			break;
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		}
	}

	private HttpCallback responseHandler= new LogoutResponseHandler();

	private class LogoutResponseHandler extends HttpCallback{

		@Override
		public void onSuccess(int reqCode,String response) {
			// Only the class-logout request code is handled. A null parse result is ignored. A
			// non-zero errcode goes to the shared error handler, and the screen stays open.
			if (reqCode == R.string.teacher_checkin_class_logout){
				BaseBean baseBean= GsonUtil.fromJson(response, BaseBean.class);
				if (baseBean != null) {
					if (baseBean.errcode == 0) {
						//正常处理
						//删除存在本地的未发送的消息
						cancelCheckinPublishes(SharedPrefs.getString("checkinid", ""), unreadCount);
						EventBus.post(new ClassEvent(999));
						EventBus.post(new LogoutEvent());
						ClassLogoutAty.this.finish();
					} else {
						HttpErrorHandler.handle(getApplication(),baseBean.errcode, baseBean.errmsg);
					}
				}
			}
		}
	}

}
