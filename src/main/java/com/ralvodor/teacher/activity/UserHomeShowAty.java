/*
 * Shows another user's home page: it reads the target user's data from the launching Intent and
 * sets the title bar and bottom actions for the viewer. It then hands the identifiers to
 * UserHomePresenter, which calls back into refreshInfo and setFriendshipState. Clicks on
 * registered views all arrive at one onClick switch, and most branches delegate to the presenter.
 * The friendship state (0, 1 or 2) and the two blocking flags decide which bottom buttons appear
 * and what the add-or-send button does. EventBus events for chat sends, friend deletion, friend
 * applications and blacklist changes trigger a re-fetch; the activity registers in processBiz and
 * unregisters in onDestroy.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.data.prefs.SharedPrefs;
import app.common.util.NetworkUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.FriendshipBean;
import com.ralvodor.event.DeleteFriendMessageEvent;
import com.ralvodor.event.FriendShipApplySuccessMessageEvent;
import com.ralvodor.event.ChatSendEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.event.BlacklistChangedEvent;
import com.ralvodor.sharelibrary.ui.tint.StatusBarTintManager;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.CheckinListAdapter;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomePresenter;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeShowContract.UserHomeInfoView;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeShowContract.UserHomeView;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.view.BLDialog;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.NotifyingScrollView;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.assist.FailReason;
import com.lantemex.ImageOptions;
import com.lantemex.ImageLoader;
import com.lantemex.ImageLoaderHelper;
import com.lantemex.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Implements UserHomeInfoView so the presenter, which is created with this activity as its view,
 * can push member info and friendship data back.
 */
public class UserHomeShowAty extends FrameBaseActivity implements UserHomeInfoView {

	private RelativeLayout		homeBgLayout;
	private View				leftNaviButton;
	private TextView			titleCenterText;
	private Button				rightButton;
	private RoundedCornerImageView	avatarImage;
	private TextView			nameText;
	
	private TextView			phoneText;
	private TextView			verifyText;

	private TextView			numText;
	private TextView			historyText;
	private View				homeShowLayout;
	private View				homePhoneLayout;
	private View				bottomBar;

	private View				placeholderView;
	private CustomListView		timeListView;

	/**
	 * Used as the verification label when the server's verified value is "2" or unrecognised and
	 * this string is non-empty.
	 */
	private String				identity;
	private String				managerContent;
	private String				showName;
	/**
	 * Normalised in processBiz to either "" or the class name followed by two spaces, then passed
	 * to setDetailInfo.
	 */
	private String				className;
	
	private ImageLoader			imageLoader;
	private ImageOptions	displayOptions;
	
	/**
	 * Assigned in processBiz after setListener has run; most click branches and refreshUserInfo
	 * call it.
	 */
	private UserHomeView	presenter;
	private StatusBarTintManager mBarsSetter;
	private String 		imId;
	private String messageType;
	private String phone;
	private String photoUrl;

	/**
	 * Built lazily on the first phone-row click and reused afterwards.
	 */
	private ListDialog actionDialog;
	private int unusedCount;

	private Dialog				loadingDialog;
	private AvatarLoadListener	imageLoadListener;
	private Bitmap				avatarBitmap;
	private View				homeBgView;
	/**
	 * Loaded as the avatar when present, and passed to setFriendState and setDetailInfo.
	 */
	private String				showIconUrl;
	private NotifyingScrollView scrollView;
	private View	spareView;
	/**
	 * 好友状态：0-未加为好友，1-已加为好友,2-不限制
	 */
	private int				friendshipState;
	// 是否否定好友 true（拉黑 ）
	private boolean 		isBlockingFriend;
	// 是否被否定  true（被拉黑）
	private boolean 		isBlockedByFriend;
	private LinearLayout deleteButtonLayout;
	private LinearLayout addOrSendLayout;
	/**
	 * Defaults to 0 and is replaced by the Intent's "sourceType" extra, also defaulting to 0,
	 * before being forwarded to the presenter.
	 */
	private int sourceType = 0;

	/**
	 * Handles every view registered in setListener; the ActionTracker codes are 0 for back and 1
	 * for the phone row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			ActionTracker.getInstance().trackUserHome(this, 0);
			finish();
			break;
		case R.id.right_btn:
			// isBlockingFriend is false until setFriendshipState receives non-null friendship
			// data.
			presenter.setFriendState(isBlockingFriend, showIconUrl);

			break;
		case R.id.lin_homeshow:
			presenter.showAddedHint();
			break;
		case R.id.lin_homephone:
			ActionTracker.getInstance().trackUserHome(this, 1);

			showContactDialog();

			UmengUtils.onEvent(this, getString(R.string.event_class_member_click_phonenum));
			break;
		case R.id.userhome_avatar:
			presenter.showEmptyView();
			break;
		case R.id.img_avatar:
			presenter.hideProgress();
			break;
		case R.id.lin_delete:
			new BLDialog.Builder(this)
				.setTitle("提示")
				.setLeftText("暂不删除")
				.setRightText("确定删除")
				.setMessage(getString(R.string.bm_send_delete_friend_tip))
				.setListener(new BLDialog.OnButtonClickListener() {
					@Override
					public void onLeftClick() {}

					@Override
					public void onRightClick() {
						// Only the confirm button acts, sending code 2; the cancel button
						// dismisses without any call.
						presenter.setPageTitle(2);
					}

				}).build()
				.showDialog();
			break;
		// State 0 takes the add-friend path and states 1 and 2 take the chat path. For example,
		// isWhite == 1 gives state 2, so the button reads "发消息" and goes straight to
		// setDetailInfo.
		case R.id.lin_add_or_send:
			//0:加好友 1:已是好友
			if(friendshipState == 0){
				if(isBlockedByFriend){
					// Being blocked by the target stops the add request: a single-button failure
					// dialog shows and the method returns before the presenter is called.
					new BLDialog.Builder(this)
						.setTitle(getString(R.string.bm_send_msg_fail))
						.setRightText("确定")
						.setButtonType(BLDialog.ButtonType.RIGHT)
						.setMessage(getString(R.string.bm_refuse_to_receive_tip))
						.build()
						.showDialog();
					return;
				}
				presenter.setPageTitle(1);
			}else{
				presenter.setDetailInfo(messageType, imId, className, showName, this.showIconUrl, managerContent);
			}
			break;
		case R.id.rel_item_publish:
			// The checkin comes from the clicked view's tag; startTimeline returns quietly when
			// the tag is null.
			startTimeline((CheckinClassBean) v.getTag());
			break;
		default:
			break;
		}
	}
	private void startTimeline(CheckinClassBean checkin) {
		if(checkin == null) return;
		// Opens the class timeline with style key 1 and the selected checkin as an extra.
		startActivity(new Intent(this, ClassTimelineListActivity.class).putExtra("Timeline_Style_Key", 1).putExtra("checkin", checkin));
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_userhomeshow);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logWithTag(currentPageName + ",onActivityResult()", "requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		// Result 1002 carries a parcelable "infoBean", which the presenter converts and
		// refreshInfo then applies.
		if (resultCode == 1002) {
			refreshInfo(presenter.handleMemberInfo(data.getParcelableExtra("infoBean")));
		} else if (resultCode == Activity.RESULT_OK && null != data) {
			// 发消息后返回
			if (data.getBooleanExtra("hasSentChatData", false)) {
				// A chat sent from a child screen is passed on to this activity's caller as result
				// 999 with the same data, and this page closes.
				setResult(999, data);
				finish();
			}
		}
	}

	@Override
	protected void findViewById() {
		// Runs first so the title-bar views and homeBgLayout exist before the body views are
		// looked up.
		initTitleBar();
		homeBgView = findViewById(R.id.img_home_bg);
		avatarImage = (RoundedCornerImageView) findViewById(R.id.userhome_avatar);
		// Shows the default head drawable until a network avatar finishes loading.
		ImageLoaderHelper.loadDrawable(this, R.drawable.head_default, avatarImage);
		nameText = (TextView) findViewById(R.id.text_userhome_name);
		phoneText = (TextView) findViewById(R.id.text_userhome_phone);
		verifyText = (TextView) findViewById(R.id.text_userhome_verify);
		historyText = (TextView) findViewById(R.id.text_userhome_history);
		numText = (TextView) findViewById(R.id.text_userhome_num);
		homeShowLayout = findViewById(R.id.lin_homeshow);
		homePhoneLayout = findViewById(R.id.lin_homephone);
		timeListView = (CustomListView) findViewById(R.id.timeListview);
		scrollView = (NotifyingScrollView) findViewById(R.id.scrollView);

		bottomBar = findViewById(R.id.bottom);
		
		deleteButtonLayout = (LinearLayout) findViewById(R.id.lin_delete);
		addOrSendLayout = (LinearLayout) findViewById(R.id.lin_add_or_send);
	}

	/**
	 * 初始化导航栏
	 */
	private void initTitleBar() {
		View titleView = mFindViewById(R.id.view_navi_title);

		homeBgLayout = (RelativeLayout) mFindViewById(R.id.rel_home_bg);
		rightButton = (Button) mFindViewById(titleView, R.id.right_btn);
		leftNaviButton = mFindViewById(titleView, R.id.navi_bar_leftbtn);
		titleCenterText = (TextView) mFindViewById(titleView, R.id.title_bar_center_text);
		
		// Transparent status-bar mode: a spacer as tall as the status bar is shown, and the
		// background grows by that height. With a 72 px status bar and R.dimen.dp228 resolving to
		// 684 px, the background becomes 756 px.
		if (canSetStatusBar) {
			if (rootView != null) {
				rootView.setClipToPadding(false);
				rootView.setFitsSystemWindows(false);
			}
			
			View spareViewTop = mFindViewById(R.id.view_top_block);
			setStatusBarRescoure(android.R.color.transparent);
			
			int spareHeight = NetworkUtil.getStatusBarHeight(this);
			int homeBgHeight = getResources().getDimensionPixelOffset(R.dimen.dp228);

			spareViewTop.setVisibility(View.VISIBLE);
			spareViewTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, spareHeight));
			// Uses LinearLayout.LayoutParams, which assumes homeBgLayout sits inside a
			// LinearLayout.
			homeBgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spareHeight + homeBgHeight));
		}
		
		((TextView) mFindViewById(titleView, R.id.text_left)).setTextColor(getColorById(R.color.white));
		((TextView) mFindViewById(titleView, R.id.text_back)).setTextColor(getColorById(R.color.white));
		rightButton.setTextColor(getColorById(R.color.white));
		// The bar is translucent with white text so the background image shows behind it; the
		// bottom divider is hidden for the same look.
		titleView.setBackgroundResource(R.color.translucent);//背景变透明
	
		View view_bottom_line = mFindViewById(titleView, R.id.view_bottom_line);
		view_bottom_line.setVisibility(View.GONE);
		
	}
	
	@Override
	public void initStatusBar() {
		// Tinting needs rootView, so nothing is applied when it is null.
		if (rootView != null) {
			mBarsSetter = new StatusBarTintManager(this, rootView);
			mBarsSetter.init();
			mBarsSetter.apply();
		}
	}

	@Override
	protected void setListener() {
		avatarImage.setOnClickListener(this);
		leftNaviButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		homeShowLayout.setOnClickListener(this);
		homePhoneLayout.setOnClickListener(this);
		deleteButtonLayout.setOnClickListener(this);
		addOrSendLayout.setOnClickListener(this);
	}

	@SuppressLint("ShowToast")
	@Override
	protected void processBiz() {
		// Pairs with the unregister in onDestroy; the onEvent methods below receive events only
		// while registered.
		EventBus.register(this);
		
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageOptionsProvider.getDefaultOptions();
		imageLoadListener = new AvatarLoadListener();
		
		leftNaviButton.setVisibility(View.VISIBLE);
		// Stays disabled until refreshInfo finds a mobile number, so the contact dialog cannot
		// open earlier.
		homePhoneLayout.setEnabled(false);
		rightButton.setText(R.string.more);
		
		Intent intent = getIntent();
		identity = intent.getStringExtra("identity");
		String targetId = intent.getStringExtra("targetid");
		managerContent = intent.getStringExtra("manager_content");
		String checkinId = intent.getStringExtra("checkinid");
		showName = intent.getStringExtra("showName");
		showIconUrl = intent.getStringExtra("showIconUrl");
		String classId = intent.getStringExtra("classid");
		className = intent.getStringExtra("classname");
		phone = intent.getStringExtra("phone");
		photoUrl = intent.getStringExtra("photo");
		sourceType = intent.getIntExtra("sourceType", 0);

		// For example, "Class A" becomes "Class A  " and null becomes "".
		className = (className == null ? "" : className + "  ");

		imId = intent.getStringExtra("intent_imid");
		messageType = intent.getStringExtra("intent_mtype");

		// The target is this user only when the stored openid equals targetId; a null targetId
		// makes this false.
		boolean isOwn = SharedPrefs.getString("openid", "").equals(targetId);

		if (showIconUrl != null) {
			loadAvatar(showIconUrl);
		}

		// Own page: no bottom actions, and the right button becomes edit-info.
		if (isOwn) {
			mViewGone(bottomBar);
			rightButton.setText(R.string.homeshow_edit_info);
		} else {
			mViewVisible(bottomBar);
		}

		// Runs after the ownership check, so a login state of 0 or less hides the bottom bar and
		// right button even on someone else's page.
		if (LoginHelper.getLoginState() <= 0) {
			mViewGone(bottomBar);
			mViewGone(rightButton);
		} else {
			mViewVisible(rightButton);
		}
		// Shows default buttons before server data arrives.
		bindFriendActions();
		
		// The presenter receives this activity as both context and view, gets the Intent
		// identifiers, and then showMessage(targetId) is called.
		presenter = new UserHomePresenter(this, this);
		presenter.setExtraInfo(targetId, imId, classId, checkinId, isOwn, sourceType);
		presenter.showMessage(targetId);
		LogUtil.log("targetid=" + targetId + ", checkinid=" + checkinId + ", imid=" + imId + ", mttype=" + messageType + ", showIconUrl=" + showIconUrl+ ", showName="+showName);
	}
	
	/**
	 * 默认显示
	 */
	private void bindFriendActions() {
		// Forces state 2, so the defaults are the send icon, the "发消息" label and a hidden delete
		// button.
		friendshipState=2;
		addOrSendLayout.setVisibility(View.VISIBLE);
		deleteButtonLayout.setVisibility(friendshipState == 1? View.VISIBLE : View.GONE);
		int addOrSendIconId = friendshipState == 0? R.drawable.bm_module_chat_add_icon : R.drawable.bm_module_chat_send_icon;
		ViewHelper.of(addOrSendLayout).setImageResource(R.id.iv_btn_icon, addOrSendIconId);
		ViewHelper.of(addOrSendLayout).setText(R.id.tv_btn_text, friendshipState == 0 ? "加好友" : "发消息");
		deleteButtonLayout.setVisibility(friendshipState == 1? View.VISIBLE : View.GONE);
		ViewHelper.of(deleteButtonLayout).setText(R.id.tv_btn_text, "删除好友");
		ViewHelper.of(deleteButtonLayout).setImageResource(R.id.iv_btn_icon, R.drawable.bm_module_chat_delete_icon);
	}

	private void loadAvatar(String imgUrl) {
		// Every avatar load goes through imageLoadListener, which also copies the bitmap to the
		// page background.
		imageLoader.displayImage(imgUrl, avatarImage, displayOptions, imageLoadListener);
	}

	@Override
	public void refreshInfo(MemberInfoParseBean bean) {
		// A null bean or null data leaves the Intent-provided values on screen.
		if (bean == null || bean.data == null) return;
		
		loadAvatar(bean.data.photo);
		
		// The list is only made visible and given an adapter when checkins exist; an empty list
		// leaves its visibility unchanged.
		if (bean.data.checkins != null && bean.data.checkins.size() > 0) {
			timeListView.setVisibility(View.VISIBLE);
			CheckinListAdapter classAdapter = new CheckinListAdapter(this, bean.data.checkins);
			timeListView.setAdapter(classAdapter);
		}
		
		// A non-empty note (remark) takes precedence over the user's own name.
		String name = TextUtils.isEmpty(bean.data.note) ? bean.data.name : bean.data.note;
		nameText.setText(name);
		
		//有电话号码的话
		if (TextUtils.isEmpty(bean.data.mobile)) {
			phoneText.setText(R.string.userhome_secret);
			homePhoneLayout.setEnabled(false);
		} else {
			phoneText.setText(bean.data.mobile);
			homePhoneLayout.setEnabled(true);
		}

		// Maps verified codes "0" to "3" to fixed strings; "2" and unknown codes prefer the
		// identity extra when it is non-empty.
		if ("0".equals(bean.data.verified)) {
			verifyText.setText(R.string.homeshow_verify_0);
		} else if ("1".equals(bean.data.verified)) {
			verifyText.setText(R.string.homeshow_verify_1);

		} else if ("2".equals(bean.data.verified)) {
			if (TextUtils.isEmpty(identity)) {
				verifyText.setText(R.string.homeshow_verify_2);
			} else {
				verifyText.setText(identity);
			}

		} else if ("3".equals(bean.data.verified)) {
			verifyText.setText(R.string.homeshow_verify_3);
		} else {
			if (TextUtils.isEmpty(identity)) {
				verifyText.setText(R.string.homeshow_verify_0);
			} else {
				verifyText.setText(identity);
			}
		}

		// 根据认证信息获取好友状态
		boolean cooperation = "3".equals(bean.data.verified);
		setFriendshipState(cooperation, bean.data.friendship);
		
		// social_count is concatenated to a string before formatting into the history label.
		historyText.setText(String.format(getResources().getString(R.string.userhome_history), bean.data.social_count + ""));

	}

	@Override
	public void setFriendshipState(boolean coopration, FriendshipBean friendship) {
		if(friendship == null)
			return;
		if(friendship.isWhite == 1 || coopration){
			//不限制
			friendshipState = 2;
		}else{
			if(friendship.isDefaultFriend == 1){
				friendshipState=2;
			}else if(friendship.isAFriendB==1&&friendship.isBFriendA==1){//是否互加为好友
				//好友
				friendshipState=1;
			}else{//未加为好友
				friendshipState=0;
			}
		}
		// Both flags read 1 as true, and any other value as false.
		isBlockingFriend = friendship.isABlockB == 1;
		isBlockedByFriend = friendship.isBBlockA == 1;//被拉黑
		
		// Rebuilds the bottom buttons from the new state, the same way bindFriendActions sets the
		// defaults.
		addOrSendLayout.setVisibility(View.VISIBLE);
		deleteButtonLayout.setVisibility(friendshipState == 1? View.VISIBLE : View.GONE);
		int addOrSendIconId = friendshipState == 0? R.drawable.bm_module_chat_add_icon : R.drawable.bm_module_chat_send_icon;
		ViewHelper.of(addOrSendLayout).setImageResource(R.id.iv_btn_icon, addOrSendIconId);
		ViewHelper.of(addOrSendLayout).setText(R.id.tv_btn_text, friendshipState == 0 ? "加好友" : "发消息");
		deleteButtonLayout.setVisibility(friendshipState == 1? View.VISIBLE : View.GONE);
		ViewHelper.of(deleteButtonLayout).setText(R.id.tv_btn_text, "删除好友");
	}

	/**
	 * Reacts only to successful loads; a null bitmap leaves the background unchanged.
	 */
	private class AvatarLoadListener implements ImageLoadingListener {
		public AvatarLoadListener() {}

		@Override
		public void onLoadingStarted(String imageUri, View view) {}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				BitmapUtil.setViewBackground(loadedImage, homeBgView);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {}

		/**
		 * Recycles avatarBitmap only when it is set and not already recycled, then clears the
		 * reference.
		 */
		public void recycleBitmap() {
			if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
				avatarBitmap.recycle();
				avatarBitmap = null;
			}
		}
	}

	/**
	 * Items are added in the order call, send, so positions 0 and 1 map to showRemarkEdit and
	 * showAlbum. addDialog is called once, when the dialog is first built.
	 */
	private void showContactDialog() {
		if (actionDialog == null) {
			actionDialog = new ListDialog(this);
			ArrayList<String> nameList = new ArrayList<>();
			nameList.add(getString(R.string.userhome_call));
			nameList.add(getString(R.string.userhome_send));
			actionDialog.setItems(nameList);
			actionDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {
					switch (position) {
					case 0:// 点击打电话
						presenter.showRemarkEdit();
						break;

					case 1:
						presenter.showAlbum();
						break;

					default:
						break;
					}
				}
			});

			addDialog(actionDialog);
		}
		actionDialog.show();

	}

	private void syncPresenter() {
		presenter.hideRemark();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before releasing bitmaps so no event can reach a page that is being torn
		// down.
		EventBus.unregister(this);
		
		if (imageLoadListener != null) {
			imageLoadListener.recycleBitmap();
		}
		// Recycles the background bitmap that AvatarLoadListener set on homeBgView.
		BitmapUtil.recycle(homeBgView);
		super.onDestroy();
	}

	@Override
	public void refresh(Object... params) {

	}
	
	/**
	 * 发送消息事件
	 */
	public void onEvent(ChatSendEvent event) {
		if (event != null) {
			// Negative result codes are ignored. Otherwise the result is stored, with data when
			// present, but the page stays open.
			if (event.resultCode >= 0) {
				if (event.resultData != null) {
					setResult(event.resultCode, event.resultData);
				} else {
					setResult(event.resultCode);
				}
			}
		}
	}

	/**
	 * 删除好友事件
	 */
	public void onEvent(DeleteFriendMessageEvent event) {
		// Deleting, adding, and blacklisting all re-fetch the profile, so the friendship buttons
		// update from server data.
		refreshUserInfo();
	}

	/**
	 * 加好友事件
	 */
	public void onEvent(FriendShipApplySuccessMessageEvent event) {
		refreshUserInfo();
	}

	/**
	 * 加入黑名单事件
	 */
	public void onEvent(BlacklistChangedEvent event) {
		refreshUserInfo();
	}
	
	public void refreshUserInfo(){
		// Casts to UserHomePresenter to read the current user id, then repeats the initial
		// showMessage call.
		presenter.showMessage(((UserHomePresenter) presenter).getUserId());
	}
}
