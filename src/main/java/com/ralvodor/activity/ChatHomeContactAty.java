/*
 * Contact-list screen of the chat home. The list starts with category entries (teacher, then
 * parent unless in H5 forward mode, then management if showGLT) and is handed to ContactAdapter2.
 * Tapping a category opens ChatHomeSelectKindergartenActivity with a selectMode, and tapping a
 * ChatUser opens ChattingActivity carrying the forward content. processBiz reads the intent flags
 * and builds the items, then fetches the teacher user list from the server if the per-openid
 * timestamp is over an hour old, and runs LoadContactsTask. A long press on a contact shows a
 * reused ConfirmDialog whose listener sends a delete request; on errcode 0 the user is dropped
 * from items and from the ChatUserStore.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.adapter.ContactAdapter2;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.confirm.ConfirmDialogListener;
import com.manager_app.ForwardContentEvent;

import app.data.prefs.SharedPrefs;

import easemob.ext.activity.ChattingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天首页里的通讯录。
 */
public class ChatHomeContactAty extends FrameBaseActivity implements View.OnLongClickListener,ContactAdapter2.ItemClickListener {

	private ImUserListParseBean userListBean;
	private ChatUserStore dataHelper;
	private List<Object> items = new ArrayList<Object>();
	private TextView titleText;
	private ContactAdapter2 contactAdapter;
	private RefreshListView contactList;
    private View backButton;
	/**
	 * Both callbacks are instances of the same class, and onSuccess dispatches on the request
	 * code, so each one handles both the list and the delete responses.
	 */
	private HttpCallback deleteCallback = new UserListCallback();
	private HttpCallback userListCallback = new UserListCallback();
	private ChatUser selectedUser;
	/**
	 * Set when a delete is confirmed and read when the delete response arrives; the response
	 * removes whichever user this holds at that moment.
	 */
	private ChatUser deletedUser;
	private DeleteDialogListener deleteListener;
	private ConfirmDialog confirmDialog;
	/**
	 * processBiz appends the openid, so each account keeps its own timestamp; for openid "abc" the
	 * key becomes "im_user_list_stringabc".
	 */
	private String cacheKey ="im_user_list_string";
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour; the long suffix keeps the arithmetic in
	 * long.
	 */
	private long cacheDuration = 60 * 60 * 1000l;
	private View headerView;
	private View selectContainer;
	private boolean showGlt;//是否显示管理层人员入口。
	/**
	 * openChat clears this after the first chat is opened, so only that first chat receives the H5
	 * flag.
	 */
	private boolean h5ForwardMode;
	/**
	 * In H5 mode this is built from the single text extra; otherwise it is the serializable map
	 * from the intent, which is null if that extra is absent.
	 */
	private HashMap<String, String> forwardContent;

	@Override
	public void loadLayout() {
		setContentView(R.layout.activity_chathome_contact);
	}

	@Override
	public void findViewById() {
		backButton = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		contactList = (RefreshListView) findViewById(R.id.listChatHomeContact);
		contactList.setRefreshEnabled(false);//添加是否显示页首刷新
		contactList.setLoadMoreEnabled(false);//添加是否显示列表底部刷新
		headerView = getLayoutInflater().inflate(R.layout.activity_chathome_contact_head,null);
		// The header holds the select container that setListener looks up and wires.
		contactList.addHeaderView(headerView);
	}

	@Override
	public void setListener() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		mSwipeBackLayout.addSwipeListener(new SwipeBackListener(this));
		// This lookup needs headerView, so findViewById must already have run.
		selectContainer = headerView.findViewById(R.id.rel_select_container);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(DensityUtils.dp2px(this, 4.0f));
		drawable.setColor(getColorById(R.color._ffffff));
		selectContainer.setBackgroundDrawable(drawable);
		selectContainer.setOnClickListener(this);
	}

	@Override
	public void processBiz() {
		// Both flags must be read before initItems, which uses them to decide which category rows
		// to add.
		showGlt = getIntent().getBooleanExtra("showGLT", false);
		h5ForwardMode = getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false);
		if (h5ForwardMode) {
			forwardContent = new HashMap<>();
			forwardContent.put(IntentKeys.FORWARD_TEXT, getIntent().getStringExtra(IntentKeys.FORWARD_TEXT));
		}
		else {
			forwardContent = (HashMap<String, String>) getIntent().getSerializableExtra(IntentKeys.FORWARD_DATA);
		}
		titleText.setText(R.string.chatcontact_title);
		dataHelper = AppConfig.getChatUserCache(this);
		initItems();
		contactAdapter = new ContactAdapter2(this,items,this);
		contactList.setAdapter(contactAdapter);
		// The openid is appended before refreshUserListIfStale, which reads the timestamp under
		// the full key.
		cacheKey += SharedPrefs.getString("openid", "");
		refreshUserListIfStale();
	}
	/**
	 * onItemClick matches these category rows by comparing their text against the same string
	 * resources.
	 */
	private void initItems() {
		items.add(getString(R.string.select_teacher));//老师。
		if (!h5ForwardMode) {
			items.add(getString(R.string.select_parent));//家长。
		}
		if (showGlt) {
			items.add(getString(R.string.select_manage_contact));//管理层人员。
		}
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			ActionTracker.getInstance().trackChatContact(this,0);
			onBackPressed();
			break;
		case R.id.rel_select_container:
			Intent i = new Intent(this,ChatUserSelectActivity.class);
			startActivity(i);
			ActionTracker.getInstance().trackChatContact(this,1);
			break;
		case R.id.rel_select_item:
		case R.id.relContact:
			openChat((ChatUser)v.getTag());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.relContact:
			showDeleteDialog((ChatUser)v.getTag());
			break;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// A ForwardContentEvent is posted only in H5 mode with the management entry shown; the
		// CloseEvent route clears showGlt first, so closing that way posts nothing.
		if (h5ForwardMode && showGlt) {
			EventBus.post(new ForwardContentEvent(0));
		}
		super.onDestroy();
	}

	/**
	 * 关闭通讯录界面。
     */
	public void onEvent(CloseEvent event) {
		showGlt = false;
		finish();
	}


	/**
	 * 刷新聊天用户。
	 */
	public void onEvent(ChatContactEvent event) {
		loadContacts();
	}

	/**
	 * 加载聊天用户。
	 */
	private void loadContacts(){
		LoadContactsTask task = new LoadContactsTask(this);
		task.execute();
	}

	/**
	 * 打开聊天界面，聊天。
	 */
	private void openChat(ChatUser chatUser) {
		// A null user is stored but ignored, so no chat opens.
		this.selectedUser = chatUser;
		
		// 先进入聊天消息界面
		if (selectedUser != null) {
			Intent chat = new Intent(this, ChattingActivity.class);
			chat.putExtra("targetid", selectedUser.getUserId());
			chat.putExtra("userId", selectedUser.getImid());
			chat.putExtra("showName", selectedUser.getNick());
			chat.putExtra("toAvatar", selectedUser.getPhoto());
			// 传递转发内容
			chat.putExtra(IntentKeys.FORWARD_DATA, forwardContent);
			// forwardContent is still passed to later chats; only the H5 marker is dropped after
			// the first one.
			if (h5ForwardMode) {
				h5ForwardMode = false;
				chat.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
			}
			startActivityForResult(chat,888);
		}

	}

	private void showDeleteDialog(ChatUser chatUser) {
		this.selectedUser = chatUser;
		
		// Class items and null users get no dialog, so they cannot be deleted from here.
		if (selectedUser != null && !selectedUser.isClassItem()) {
			
			// The dialog and its listener are created once and reused. Only the message,
			// targetId and targetUser change on each call.
			if (confirmDialog == null) {
				deleteListener = new DeleteDialogListener();
				confirmDialog = new ConfirmDialog();
				confirmDialog.listener = deleteListener;
			}
			// Only the text changes between calls, formatted with the nick of the pressed user.
			confirmDialog.message = String.format(
					getString(R.string.chathome_delete_or_not), selectedUser.getNick());
			deleteListener.targetId = selectedUser.getUserId();
			deleteListener.targetUser = selectedUser;
			showDialogConfirm(confirmDialog);
		}

	}

	private class UserListCallback extends HttpCallback {

		@Override
		public void onSuccess(int requestCode, String obj) {
			switch (requestCode) {
			case R.string.teacher_userlist:
				userListBean = JsonUtils.fromJson(obj, ImUserListParseBean.class);
				
				// The timestamp is written only on success, so a failed fetch is retried the next
				// time the screen opens.
				SharedPrefs.putString(cacheKey, String.valueOf(System.currentTimeMillis()));
				loadContacts();
				
				break;
			case R.string.teacher_userdelete:
				ErrorBean errorObj = JsonUtils.fromJson(obj, ErrorBean.class);
				// If parsing yields null, errcode becomes -1 and the server error path is taken.
				int errcode =  (errorObj == null ? -1 : errorObj.errcode);
				String errmsg = (errorObj == null ? null : errorObj.errmsg);
				
				if ( errcode == 0) {
					// The item is removed by object equality on the ChatUser held in deletedUser.
					items.remove(deletedUser);
					contactAdapter.notifyDataSetChanged();

					// 修改数据
					if (dataHelper != null) {
						dataHelper.removeUser(deletedUser);
					}
				} else {
					HttpErrorHandler.showError(getApplicationContext(), errcode, errmsg);
				}
				break;
			}
		}

		@Override
		public void onFailure(int requestCode, Throwable error) {
			// A failure of either request reloads the contacts.
			loadContacts();
		}
	};

	private class DeleteDialogListener extends ConfirmDialogListener {
		public String targetId;
		public ChatUser targetUser;

		@Override
		public void onClick(View widget, int which) {
			switch (which) {
			// Only which == 1 sends a request; any other button does nothing here.
			case 1: // 确认删除
				deletedUser = targetUser;
				RequestParams params = new RequestParams();
				params.put("targetid", targetId);
				// The delete runs with no loading indicator.
				params.setShowLoading(false);
				RequestManager.getInstance().request(R.string.teacher_userdelete, params, deleteCallback);
				break;
			}
		}
	}

	@Override
	public void onItemClick(int index) {
		// The entry is either a category string or a ChatUser, and the checks below tell them
		// apart.
		Object context = items.get(index);
		if (getString(R.string.select_teacher).equals(context)) {//老师。
			final Intent selectMap = new Intent(this, ChatHomeSelectKindergartenActivity.class);
			selectMap.putExtra("selectMode", 0);
			selectMap.putExtra(IntentKeys.FORWARD_DATA, forwardContent);
			// All three category branches set this flag to true, whatever the current mode.
			selectMap.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
			startActivity(selectMap);
			ActionTracker.getInstance().trackChatContact(this,3);
		} else if (getString(R.string.select_parent).equals(context)) {//家长。
			final Intent selectMap = new Intent(this, ChatHomeSelectKindergartenActivity.class);
			selectMap.putExtra("selectMode", 1);
			selectMap.putExtra(IntentKeys.FORWARD_DATA, forwardContent);
			selectMap.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
			startActivity(selectMap);
			ActionTracker.getInstance().trackChatContact(this,4);
		} else if (getString(R.string.select_manage_contact).equals(context)) {//管理层人员。
			final Intent selectMap = new Intent(this, ChatHomeSelectKindergartenActivity.class);
			selectMap.putExtra("selectMode", 2);
			selectMap.putExtra(IntentKeys.FORWARD_DATA, forwardContent);
			selectMap.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
			startActivity(selectMap);
		} else if (context instanceof ChatUser) {//显示的聊天用户。
			openChat((ChatUser) context);
			ActionTracker.getInstance().trackChatContact(this,10);
		}
	}

	/**
	 * 加载用户列表：上次加载时间如果超过加载间隔，则更新通讯录用户列表。
	 */
	private void refreshUserListIfStale(){
        long last = 0;
        try {
            // If the stored value is not a number, the exception is caught and last stays 0, so
            // the list counts as stale and is fetched again.
            last = Long.valueOf(SharedPrefs.getString(cacheKey, "0"));
        } catch (Exception e) {
            LogUtil.e( "", e,new Object[0]);
        }
        // For example, if now - last = 4,000,000, that exceeds 3,600,000 and a request is sent; at
        // 1,000,000 no request is made.
        if(System.currentTimeMillis() - last > cacheDuration){
			RequestParams p = new RequestParams(true);
			RequestManager.getInstance().request(R.string.teacher_userlist, p, userListCallback);
		}
		// This runs whether or not a request was sent, so local contacts load at once; a
		// successful fetch then calls loadContacts again.
		loadContacts();
	}
}
