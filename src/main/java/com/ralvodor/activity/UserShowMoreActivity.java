/*
 * Shows extra actions for one member whose info, id and class id arrive in the launching intent:
 * edit the remark, add or remove the contact, blacklist and report. Clicks go through onClick to a
 * reused confirm or list dialog, a direct request, or the remark editor. The add, delete and
 * report requests share one ResponseHandler, which dispatches on the request code and updates
 * memberInfo.data.type, contactType, the add/delete label and the local chat user store.
 * processBiz reads the intent and writes to views, so the views must already be bound. Leaving the
 * screen returns the possibly changed memberInfo to the caller.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.TeacherUserAddParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.dialog.ConfirmDialog;

import java.util.ArrayList;

public class UserShowMoreActivity extends FrameBaseActivity {
	
	// header
	private View editRemarkView;// 编辑备注
	private TextView remarkHintView;// 备注提示
	private View blackView;//加入黑名单
	private View jubaoView;    //举报
	private View delContactView;//加入通讯录；
	private TextView delPersonText;// 删除联系人文字提示

	// other
	private int contactType;
	/**
	 * Parcel read in processBiz; when it or its data is null, processBiz returns early and the
	 * remark button and saveContactInfo do nothing.
	 */
	private MemberInfoParseBean memberInfo;
	/**
	 * Single callback for add, delete and report requests; it tells them apart by the request code
	 * passed to post.
	 */
	private ResponseHandler requestCallback = new ResponseHandler();
	private String classId;
	private String targetId;
	private AlertDialog alertDialog;
	private ConfirmDialog blackDialog;
	private ConfirmDialog delDialog;
	private ListDialog reportDialog;
	private final int requestCodeFirst = 2001;
	private final int requestCodeSecond = 2002;
	
	private Handler handler = new MoreHandler(this);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 999 is the result UserShowRemarkAty sets only after the server accepts the note;
		// requestCode is not checked.
		if (resultCode == 999) {
			// memberInfo.data is non-null here because the remark editor is only opened after the
			// null check in onClick.
			memberInfo.data.note = data.getStringExtra("remark");
			remarkHintView.setText(memberInfo.data.note);
			// contactType keeps its value, so the contact row still matches its label.
			saveContactInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finishWithResult();
			break;
		// 备注名点击修改
		case R.id.usershow_more_editremark:
			if (memberInfo == null || memberInfo.data == null) {
				break;
			}
			Intent intent = new Intent();
			intent.setClass(this, UserShowRemarkAty.class);
			intent.putExtra("remark", memberInfo.data.note);
			intent.putExtra("targetid", targetId);
			startActivityForResult(intent, 1002);
			break;
		//删除联系人
		case R.id.usershow_more_delcontact:
			// contactType 1 means the member is already a contact and the label reads delete; any
			// other value sends an add request instead.
			switch (contactType) {
			case 1:
				 if (delDialog == null) {
		                delDialog = new ConfirmDialog();
		                delDialog.message = getString(R.string.homeshow_del_msg);
		                delDialog.confirmListener = new DelConfirmListener(this);
		            }
				// The dialog is built on first use and reused on later clicks.
				showDialogConfirm(delDialog);
				break;

			default:
				if (contactType != 1) {
					contactType = 1;
				}
				// The add request always sends type 1 from this branch.
				addContact(contactType);
				break;
			}
			break;
		//加入黑名单
		case R.id.usershow_more_black:
			if (blackDialog == null) {
                blackDialog = new ConfirmDialog();
                blackDialog.message = getString(R.string.homeshow_lahei_msg);
                blackDialog.confirmListener = new BlackConfirmListener(this);
            }
			showDialogConfirm(blackDialog);
			break;
		//举报
		case R.id.usershow_more_jubao:
			showReportDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 举报弹框
	 */
	public void showReportDialog(){
		// The list is built once; item order sets the position the listener receives.
		if(reportDialog == null){
			reportDialog =new ListDialog(this);
			ArrayList<String> array = new ArrayList<String>(5);
			array.add(getString(R.string.usershow_jubao_1_tip));
			array.add(getString(R.string.usershow_jubao_2_tip));
			array.add(getString(R.string.usershow_jubao_3_tip));
			array.add(getString(R.string.usershow_jubao_4_tip));
			array.add(getString(R.string.usershow_jubao_5_tip));
			reportDialog.setItems(array);
			reportDialog.setOnItemClickListener(new ReportItemListener(this));
			addDialog(reportDialog);
		}
		reportDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Returns memberInfo under "infoBean" with result 1002 so the caller can pick up changed note
	 * and type; memberInfo may be null.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("infoBean", memberInfo);
		setResult(1002, intent);
		finish();
	}
	/**
	 * 保存信息到通讯录
	 */
	private void saveContactInfo() {
		ChatUserStore userCache = AppConfig.getChatUserCache(this);
		if(userCache == null || memberInfo == null || memberInfo.data == null){
			return;
		}
		
		MemberInfoParseBean.Data data = memberInfo.data;
		// The stored nick prefers the remark: note "Coach" and name "Sam" give "Coach", while an
		// empty note gives "Sam".
		String nick = TextUtils.isEmpty(data.note) ? data.name : data.note;
		ChatUser user = userCache.findUser(targetId);
		if (user == null) {
			user = new ChatUser();
			user.setUserId(targetId);
		}
		user.setHuanxinId(data.imid);
		user.setNick(nick);
		user.setHeadIcon(data.photo);
		user.setPhoneNum(data.mobile);
		// Stores the numeric data.type, so after a delete it stores 0; a non-numeric type throws
		// NumberFormatException.
		user.setIsConttacts(Integer.parseInt(data.type));
		userCache.saveUser(user);
		
		EventBus.post(new ChatContactEvent(memberInfo));
	}
	
	/**
	 * Like saveContactInfo but always stores contact state 2 and posts an event without member
	 * info; used when an add returns a type other than 1.
	 */
	private void saveContactAsFriend() {
		ChatUserStore userCache = AppConfig.getChatUserCache(this);
		if(userCache == null || memberInfo == null ){
			return;
		}
		
		MemberInfoParseBean.Data data = memberInfo.data;
		String nick = TextUtils.isEmpty(data.note) ? data.name : data.note;
		ChatUser user = userCache.findUser(targetId);
		if (user == null) {
			user = new ChatUser();
			user.setUserId(targetId);
		}
		user.setHuanxinId(data.imid);
		user.setNick(nick);
		user.setHeadIcon(data.photo);
		user.setPhoneNum(data.mobile);
		user.setIsConttacts(2);
		userCache.saveUser(user);
		
		EventBus.post(new ChatContactEvent());
	}

	private void loadData() {
		new Thread(new DelContactThread(this)).start();
	}

	private class ResponseHandler extends HttpCallback {
		
		@Override
		public void onResponse(int requestCode, String result) {
			// The common error fields are parsed once for every branch; an unparsable body gives
			// errCode -1 and a null message.
			BaseBean base = JsonUtils.fromJson(result, BaseBean.class);
			int errCode = base == null ? -1 : base.errcode;
			String errMsg = base == null ? null : base.errmsg;
			
			switch (requestCode) {
			// 添加联系人
			case R.string.teacher_useradd:
				TeacherUserAddParseBean p = JsonUtils.fromJson(result, TeacherUserAddParseBean.class);
				// The server's type replaces the value set in addContact; if the body doesn't
				// parse, contactType becomes 0 and, on errCode 0, the else branch runs.
				contactType = p == null ? 0 : p.type;
				if (errCode == 0) {
					if (1 == contactType) {
						String message = getString(R.string.homeshow_addtype1);
						memberInfo.data.type = "1";
						ToastUtils.showText(UserShowMoreActivity.this, message);
					} else {
						String message = getString(R.string.homeshow_addtype2);
						memberInfo.data.type = "2";
						ToastUtils.showText(UserShowMoreActivity.this, message);
						saveContactAsFriend();
						// After an add that isn't type 1, the screen closes and returns the
						// updated memberInfo.
						finishWithResult();
					}
					// The label shows delete only for type 1.
					boolean isOwner = contactType == 1 ? true : false;
					updateDelButton(isOwner);
				} else {
					HttpErrorHandler.handle(getApplicationContext(), errCode, errMsg);
				}
				

				break;
			// 删除联系人
			case R.string.teacher_userdelete:
				if (errCode == 0) {
					// Setting type "0" before saveContactInfo makes the store record the member as
					// no longer a contact.
					memberInfo.data.type = "0";
					
					contactType = 0;
					saveContactInfo();
					String message = getString(R.string.usershow_remove_success);
					ToastUtils.showText(UserShowMoreActivity.this, message);
					updateDelButton(false);
				} else {
					HttpErrorHandler.handle(getApplicationContext(), errCode, errMsg);
				}
				break;
			// 举报用户
			case R.string.teacher_userreport:
				if (errCode == 0) {
					String message = getString(R.string.usershow_jubao_success);
					ToastUtils.showText(UserShowMoreActivity.this, message);
				} else {
					HttpErrorHandler.handle(getApplicationContext(), errCode, errMsg);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void loadLayout() {
		setContentView(R.layout.usershow_more_activity);

	}

	@Override
	public void findViewById() {
		editRemarkView = findViewById(R.id.usershow_more_editremark);// 备注
		remarkHintView = (TextView) findViewById(R.id.usershow_more_editremark_hint);
		blackView = findViewById(R.id.usershow_more_black);//黑名单
		jubaoView = findViewById(R.id.usershow_more_jubao);//举报	
		delContactView = findViewById(R.id.usershow_more_delcontact);//加入通讯录
		delPersonText = (TextView) findViewById(R.id.tv_del_person);// 删除联系人文字提示
	}

	@Override
	public void setListener() {
		View backView = findViewById(R.id.imgBack);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		editRemarkView.setOnClickListener(this);
		blackView.setOnClickListener(this);
		jubaoView.setOnClickListener(this);
		delContactView.setOnClickListener(this);
		mSwipeBackLayout.addSwipeListener(new UserShowMoreSwipeListener(this));
	}

	@Override
	public void processBiz() {
		Intent intent = getIntent();
		targetId = intent.getStringExtra("targetid");
		classId = intent.getStringExtra("classid");
		memberInfo = intent.getParcelableExtra("infoBean");

		// Without member data the remark hint, contactType and label keep their defaults.
		if (memberInfo == null || memberInfo.data == null) {
			return;
		}

		remarkHintView.setText(memberInfo.data.note);
		
		if ("1".equals(memberInfo.data.type)) {
			contactType = 1;
			updateDelButton(true);
		} else {
			// Types other than "1" are parsed as numbers and give the add label.
			contactType = Integer.parseInt(memberInfo.data.type);
			updateDelButton(false);
		}
		
	}

	private void addContact(int ctype) {
		// An empty target id stops here with a toast, so no request is sent.
		if(TextUtils.isEmpty(targetId)){
			ToastUtils.showToast(this, R.string.user_not_exit);
			return;
		}
		
		
		RequestParams p = new RequestParams();
		p.put("targetid", targetId);
		p.put("type", ctype);
		// contactType is set before the reply; ResponseHandler overwrites it with the server's
		// type.
		contactType = ctype;
		RequestManager.getInstance().post(R.string.teacher_useradd, p, requestCallback);
	}

	private void deleteContact() {
		RequestParams p = new RequestParams();
		// Only the delete request turns the loading flag off.
		p.setShowLoading(false);
		p.put("targetid", targetId);
		RequestManager.getInstance().post(R.string.teacher_userdelete, p, requestCallback);
	}

	private void reportUser(int reason) {
		RequestParams p = new RequestParams();
		p.put("targetid", targetId);
		p.put("reason", reason);
		RequestManager.getInstance().post(R.string.teacher_userreport, p, requestCallback);
	}

	@Override
	public void refresh(Object... param) {
		
	}
	
	private void updateDelButton(boolean owner) {
		// The label toggles between delete and add; it is the only visible sign of contactType.
		delPersonText.setText(owner ? R.string.usershow_delcontact : R.string.btn_add);
	}
}
