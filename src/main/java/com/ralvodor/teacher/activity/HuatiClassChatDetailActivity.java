/*
 * Shows one community post and its paged replies, and lets the user reply, copy, report or delete
 * them. loadFromIntent builds a header row that carries the post's detail URL and wraps it in the
 * adapter. When onEvent(Integer) receives code 1 during the initial load, it requests the first
 * reply page. Every API response goes through ReplyApiCallback, which picks onRepliesLoaded,
 * onReplyDeleted or onPostDeleted by request code. Those handlers share currentPage, totalPage,
 * the replies list and the post ids. New replies come back from QuickReplyActivity with request
 * code 888 and are either appended locally or trigger a reload of the last page.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvodor.bean.HomeListener;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.HuatiChatDetailAdapter;
import com.ralvodor.adapter.PageSelectAdapter;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;
import com.umeng.socialize.UMShareAPI;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the base activity's hooks (loadLayout, findViewById, setListener, processBiz, refresh)
 * and handles every click through onClick(View), including clicks on adapter rows whose tag is the
 * row's Reply.
 */
public class HuatiClassChatDetailActivity extends FrameBaseActivity {
	/**
	 * Sent as pagesize with every reply request. bindReplies uses it to decide whether load-more
	 * stays on, and addReply uses it to decide whether a new reply still fits on the current page.
	 */
	private static final int PAGE_SIZE = 20;
	
	// views: title bar, list, bottom bar
	private View titleBar;
	private TextView iconFont;
	private TextView pageText, quickReplyView;
	private ImageView loadingIcon, deleteIcon;
	private View leftButton, loadFailView, deleteLayout, pageLayout, bottomBar, confirmCancelButtom, confirmSubmitButtom;
	private Button shareButton, rightButton;
	private TextView centerTitle;
	
	/**
	 * One-based page shown in the "current/total" label. showPage sets it to 0 when the server
	 * reports no pages.
	 */
	private int currentPage = 1;
	/**
	 * Taken from the server's total_page. It stays 0 until a reply list has been parsed.
	 */
	private int totalPage = 0;
	/**
	 * Set once a reply comes back from QuickReplyActivity, so onBackPressed reports result 999 to
	 * the caller.
	 */
	private boolean replyPosted = false;
	private String myOpenId;
	/**
	 * True when the viewer's openid matches the post author's memberid, as set in onPostInfo. It
	 * is read only when the more menu is first built.
	 */
	private boolean isOwnPost;
	/**
	 * Draft images handed to QuickReplyActivity and read back from its result, so an unsent draft
	 * survives between openings.
	 */
	private ArrayList<Image> quickReplyImages;
	private HuatiChatDetailAdapter adapter;
	
	// page/page jump dialog
	private Dialog pageDialog;
	/**
	 * One-based page chosen in the page picker; the gallery position plus one.
	 */
	private int selectedPage;
	private TextView selectPageText;
	private TextView currentPageText;
	
	// menu dialogs
	private ListDialog moreMenuDialog;
	/**
	 * The three menu dialogs are built on first use and then reused, so their item lists and index
	 * mapping are fixed at that moment.
	 */
	private ListDialog ownReplyMenuDialog;
	private ListDialog otherReplyMenuDialog;
	
	// single api response handler
	private ReplyApiCallback responseCallback = new ReplyApiCallback();
	
	// delete confirm dialog
	private DialogConfirmBean confirmBean;
	/**
	 * Created together with confirmBean in ensureConfirmDialog. One listener serves both post and
	 * reply deletion, switched by its deleteMode.
	 */
	private DeleteConfirmClickListener confirmClick;
	
	// caches
	private List<TopicReplyListParseBean.Reply> replies;
	/**
	 * postHeader is a synthetic type-0 row holding the post's web detail URL. selectedReply is the
	 * last tapped row. deletingReply snapshots selectedReply when the delete request is sent, so
	 * the response removes that row even if another row was tapped meanwhile.
	 */
	private TopicReplyListParseBean.Reply postHeader, selectedReply, deletingReply;
	/**
	 * Post data from the latest parsed reply response. Sharing and the more menu stay inactive
	 * while it is null.
	 */
	private TopicReplyListParseBean.Post post;
	private TopicListParseBean.NewTopic newTopic;
	
	
	/**
	 * True when the post is addressed by post_id; false for an old-style id. It selects the reply
	 * endpoints and the share URL format.
	 */
	private boolean usesPostId;

	private String postOldId;
	private String postId;
	private RefreshListView replyListView;
	/**
	 * Scroll hint for bindReplies: 0 scrolls to the top, any other value (set to -1 after posting)
	 * jumps toward the end.
	 */
	private int scrollOffset = 0;
	private boolean scrollToBottom = false;
	/**
	 * True until the first reply response reaches onPostInfo or a reply is deleted. While true,
	 * loadPrevPage and onEvent(Integer) act as the first load.
	 */
	private boolean isInitialLoad = true;
	/**
	 * Last code received by onEvent(Integer). loadPage shows the full-screen failure view only
	 * when it is 0.
	 */
	private int lastEventCode;
	/**
	 * Comes from the intent, from the second half of a combined id, or failing both from the last
	 * eight characters of postId.
	 */
	private String plateId;
	
	// api env field
	private static final String SERVER_API_CDN_KEY = "SERVER_API_COMMUNITY_CDN";
	private static final String SERVER_API_COMMUNITY_KEY = "SERVER_API_COMMUNITY";
	/**
	 * Joins post id and plate id in one string, as in "post___plate", both when reading the intent
	 * id and when sharing.
	 */
	private static final String ID_SEPARATOR = "___";
	private Dialog quickReplyDialog;
	private String quickReplyContent;
	
	// display mode
	private String displayMode = MODE_COVER;
	private HomeListener homeWatcher;
	private boolean skipPauseRefresh;
	private boolean homePressed;
	private boolean isAtLeastM = false;
	
	/**
	 * displayMode normally holds MODE_COVER. Screen-off, home and stop handling briefly set
	 * MODE_BACKSTAGE, push it to the adapter, and updateAdapterMode resets the field to
	 * MODE_COVER.
	 */
	private static final String MODE_COVER = "cover";
	private static final String MODE_BACKSTAGE = "backstage";
	private Handler uiHandler;
	private AlertDialog alertDialog;
	private AlertDialog reportDialog;
	/**
	 * Built in processBiz. A report sends the text at the chosen index, not the index itself.
	 */
	private String[] reportReasons;
	private String backString;
	
	// paging state
	private boolean needLoad = true;
	private int replyCount = 0;
	/**
	 * Its start time is set in processBiz and its end time in onDestroy, where it is reported as
	 * one duration.
	 */
	private CommunityDurationEvent durationEvent = new CommunityDurationEvent();
	
	// screen off receiver
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		// Registered only below Android 6.0. When the screen turns off while the app is still in
		// the foreground, the adapter is switched to backstage mode; updateAdapterMode then
		// restores the field to cover.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (!NetworkUtil.isAppInBackground(HuatiClassChatDetailActivity.this)) {
					displayMode = MODE_BACKSTAGE;
					updateAdapterMode();
					LogUtil.debug("Intent.ACTION_SCREEN_OFF");
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				LogUtil.debug("Intent.ACTION_SCREEN_ON");
			}
		}
	};
	
	
	@Override
	protected void loadLayout() {
		enableHardwareAcceleration();
		
		// keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// is at least android 6.0
		if (AppUtils2.getSdkVersion() >= Build.VERSION_CODES.M) {
			// Decides how backgrounding is detected: below 6.0 through the home watcher and screen
			// receiver, from 6.0 up through onStop.
			isAtLeastM = true;
		}
		
		setContentView(R.layout.huati_class_chat_detail_activity);
	}
	
	private void enableHardwareAcceleration() {
		// skip hardware acceleration on "mi 2" models
		final String hardwareDevice = Build.MODEL;
		// The model check is null-safe and case-insensitive, so a model named "MI 2S" also skips
		// the flag.
		if (hardwareDevice == null || !hardwareDevice.toLowerCase().startsWith("mi 2")) {
			// enable hardware acceleration
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
	
	@Override
	protected void findViewById() {
		loadFailView = findViewById(R.id.ly_loading_fail);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		deleteLayout = findViewById(R.id.classchatdetail_del_rl);
		titleBar = findViewById(R.id.view_title);
		deleteIcon = (ImageView) findViewById(R.id.iv_del_icon);
		
		replyListView = (RefreshListView) findViewById(R.id.listDetail);
		// The list starts hidden with pulling off. onRepliesLoaded shows it, onPostInfo enables
		// pull-to-refresh, and bindReplies switches load-more by page size.
		replyListView.setPullLoadEnable(false);
		replyListView.setPullRefreshEnable(false);
		replyListView.setVisibility(View.INVISIBLE);
		
		
		leftButton = titleBar.findViewById(R.id.navi_bar_leftbtn);
		centerTitle = (TextView) titleBar.findViewById(R.id.title_bar_center_text);
		centerTitle.setText(R.string.chatdetail_title);
		rightButton = (Button) titleBar.findViewById(R.id.right_btn);
		rightButton.setText(getString(R.string.more));
		shareButton = (Button) titleBar.findViewById(R.id.btnShare);
		shareButton.setText(R.string.share);
		
		pageText = (TextView) findViewById(R.id.tv_page);
		iconFont = (TextFont) findViewById(R.id.tv_icon);
		pageLayout = findViewById(R.id.ly_page);
		iconFont.setText("a");
		quickReplyView = (TextView) findViewById(R.id.text_quick_reply);
		bottomBar = findViewById(R.id.rel_bottom);
		// Both views stay hidden until a response arrives; bindReplies and showPage show the
		// bottom bar again.
		mViewGone(loadFailView);
		mViewGone(bottomBar);
		mViewVisible(rightButton);
		mViewVisible(shareButton);
		mViewVisible(centerTitle);
		mViewVisible(leftButton);
	}
	
	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		pageLayout.setOnClickListener(this);
		quickReplyView.setOnClickListener(this);
		replyListView.setRefreshListener(new RefreshListView.RefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling down moves to the previous page rather than reloading the current one.
				loadPrevPage();
			}
			
			@Override
			public void onLoadMore() {
				scrollOffset = 0;
				// With pages left, it advances and loads the next one. Otherwise it asks for the
				// page after the last known one without changing currentPage, e.g. totalPage 3 and
				// currentPage 3 request page 4, and the response handling decides what is shown.
				if (totalPage - currentPage >= 1) {
					currentPage += 1;
					loadReplies(false, currentPage);
				} else {
					loadReplies(false, totalPage + 1);
				}
				
				LogUtil.debug("detail-- currpage == " + currentPage + " countpage == " + totalPage + " (countpage - currpage >= 1) == "
						+ ((totalPage - currentPage >= 1) ? true : false));
			}
		});
	}
	
	/**
	 * Also used as the retry action of the failure view. needLoad is passed as the request's cache
	 * flag; it is cleared here on the first page and after posting a reply.
	 */
	private void loadPrevPage() {
		scrollOffset = 0; // reset scroll pos
		
		// first page
		if (currentPage <= 1) {
			// At or below page 1, the adapter's load state is reset. A request for page 1 is made
			// only during the initial load.
			needLoad = false;
			adapter.setLoadState(0);
			adapter.notifyDataSetChanged();
			
			if (isInitialLoad) {
				// initial load: request page 1
				loadReplies(needLoad, 1);
			}
		}
		
		if (!isInitialLoad) {
			// After the initial load it steps back one page, never below 1, e.g. 3 becomes 2,
			// while 1 stays 1 and reloads page 1.
			currentPage = currentPage > 1 ? currentPage - 1 : 1;
			// loadPrePage
			loadReplies(needLoad, currentPage);
		}
	}
	
	// ////////////////////////////////////
	// screen broadcast receiver
	// ////////////////////////////////////
	private void registerScreenReceiver() {
		// Only ACTION_SCREEN_OFF is registered, so the receiver's screen-on branch is never
		// reached through this registration.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);
	}
	
	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is swallowed so teardown continues.
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
		}
	}
	
	
	private void registerHomeWatcher() {
		// Used only below 6.0. A home press sets homePressed so the next onPause skips its own
		// mode update.
		homeWatcher = new HomeListener(this);
		homeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				if (!NetworkUtil.isAppInBackground(HuatiClassChatDetailActivity.this)) {
					homePressed = true;
					// save the state immediate
					displayMode = MODE_COVER;
					// Cover mode is pushed at once, and backstage mode follows 200 ms later
					// through uiHandler.
					updateAdapterMode();
					// reset to backstage mode after 200ms
					if (uiHandler != null) {
						// uiHandler is null after onDestroy, so no delayed mode change is queued
						// then.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								displayMode = MODE_BACKSTAGE;
								updateAdapterMode();
							}
						}, 200);
					}
				}
			}
			
			@Override
			public void onHomeLongPressed() {
			}
		});
		homeWatcher.startWatch();
	}
	
	@Override
	protected void onPause() {
		// The skip flags are consumed by one pause. Otherwise the current mode, normally cover, is
		// pushed to the adapter.
		if (skipPauseRefresh || homePressed) {
			skipPauseRefresh = false;
			homePressed = false;
		} else {
			// reset state
			LogUtil.debug("onPause");
			updateAdapterMode();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// save display mode at M system
		if (isAtLeastM && NetworkUtil.isAppInBackground(this)) {
			// Runs only from 6.0 up and only when the whole app has gone to the background.
			if (skipPauseRefresh || homePressed) {
				skipPauseRefresh = false;
				homePressed = false;
			} else {
				LogUtil.debug("onStop");
				displayMode = MODE_BACKSTAGE;
				updateAdapterMode();
			}
		}
	}
	
	/**
	 * Does nothing when no adapter exists, before loadFromIntent or after onDestroy, and the field
	 * then keeps its value.
	 */
	private void updateAdapterMode() {
		if (adapter != null) {
			adapter.setDisplayMode(displayMode);
			// reset to cover mode
			if (!MODE_COVER.equals(displayMode)) {
				displayMode = MODE_COVER;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Runs first, while postId and postOldId are still set.
		reportDuration();
		UmengEventTracker.getInstance().communityHomepageMode = 0;
		UmengEventTracker.getInstance().communityMoreMode = 0;
		// The watcher and receiver are created only below 6.0 in processBiz, so they are torn down
		// only there.
		if (!isAtLeastM) {
			homeWatcher.stopWatch();
			unregisterScreenReceiver();
		}
		
		if (adapter != null) {
			// reset web status
			adapter.resetWebStatus();
			// The adapter is cleared after destroy, so later mode updates from pending callbacks
			// find null and do nothing.
			adapter.destroy();
			adapter = null;
		}
		
		if (uiHandler != null) {
			// Drops the pending 200 ms mode switch and the 500 ms reply request.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		
		BitmapUtil.recycle(deleteIcon);
		ViewUtils.setLoading(loadingIcon, false);
		
		super.onDestroy();
		UMShareAPI.get(this).release();
	}
	
	private void reportDuration() {
		durationEvent.key = getString(R.string.event_me_community_post_detail);
		// A new map is created only when none exists or it is empty. The post id falls back to
		// postOldId for old-style posts.
		if (durationEvent.map == null || durationEvent.map.isEmpty()) {
			durationEvent.map = new HashMap<String, String>(2);
		}
		durationEvent.map.put("post_id", TextUtils.isEmpty(postId) ? postOldId : postId);
		durationEvent.endTime = TimeTracker.now();
		UmengEventTracker.getInstance().trackDuration(this, 1, durationEvent);
	}
	
	/**
	 * 显示回复他人内容的菜单.
	 */
	private void showOtherReplyMenu() {
		// Item order fixes the switch indexes: reply, copy, report.
		if (otherReplyMenuDialog == null) {
			otherReplyMenuDialog = new ListDialog(this);
			ArrayList<String> actions = new ArrayList<String>();
			actions.add(getString(R.string.chatdetail_reply));
			actions.add(getString(R.string.chatdetail_copy));
			actions.add(getString(R.string.pop_jubao));
			
			otherReplyMenuDialog.setItems(actions);
			ListDialog.ItemClickListener click = new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(View view, int index) {
					Context context = view.getContext();
					switch (index) {
						case 0: // 回复
							replyToSelected();
							break;
						case 1: // 复制
							copyReply(context);
							break;
						case 2: // 举报
							showReportDialog(context);
							break;
						default:
							break;
					}
				}
			};
			otherReplyMenuDialog.setOnItemClickListener(click);
			addDialog(otherReplyMenuDialog);
		}
		otherReplyMenuDialog.show();
	}
	
	/**
	 * 显示回复自己内容的菜单.
	 */
	private void showOwnReplyMenu() {
		// The extra delete item at index 2 shifts report to index 3 compared with the other-reply
		// menu.
		if (ownReplyMenuDialog == null) {
			ownReplyMenuDialog = new ListDialog(this);
			ArrayList<String> actions = new ArrayList<String>();
			actions.add(getString(R.string.chatdetail_reply));
			actions.add(getString(R.string.chatdetail_copy));
			actions.add(getString(R.string.delete));
			actions.add(getString(R.string.pop_jubao));
			
			ownReplyMenuDialog.setItems(actions);
			ListDialog.ItemClickListener click = new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(View view, int index) {
					Context context = view.getContext();
					switch (index) {
						case 0: // 回复
							replyToSelected();
							break;
						case 1: // 复制
							copyReply(context);
							break;
						case 2: // 删除
							confirmDeleteReply(context);
							break;
						case 3: // 举报
							showReportDialog(context);
							break;
						default:
							break;
					}
				}
			};
			ownReplyMenuDialog.setOnItemClickListener(click);
			addDialog(ownReplyMenuDialog);
		}
		ownReplyMenuDialog.show();
	}
	
	/**
	 * 显示回复内容的举报对话框.
	 */
	private void showReportDialog(Context context) {
		// selectedReply is read again when a reason is tapped, so it reports whichever row was
		// selected last.
		if (selectedReply != null) {
			new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.usershow_jubao_tip))
							.setItems(reportReasons, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ToastUtils.showShort(getString(R.string.huati_chatdetail_jubao_pop));
									reportReply(selectedReply.replyid, which);
								}
							}).create().show();
		}
	}
	
	/**
	 * 复制选中的回复内容.
	 */
	private void copyReply(Context context) {
		// Does nothing without a selection; otherwise copies the raw content and shows a toast.
		if (selectedReply != null) {
			AppUtils.copyToClipboard(selectedReply.content, context);
			ToastUtils.showShortRes(R.string.chatdetail_copyed);
		}
	}
	
	/**
	 * 回复选中的回复内容.
	 */
	private void replyToSelected() {
		// Starts a reply addressed to the selected reply's id and author nick.
		if (selectedReply != null) {
			openQuickReply(selectedReply.replyid, selectedReply.nick);
		}
	}
	

	@Override
	protected void processBiz() {
		// Sets up tracking flags, registrations below 6.0, the loading spinner and the handler
		// before loadFromIntent. reportReasons is built afterwards but before any dialog can use
		// it.
		durationEvent.startTime = TimeTracker.now();
		UmengEventTracker.getInstance().communityHomepageMode = 1;
		UmengEventTracker.getInstance().communityMoreMode = 1;
		if (!isAtLeastM) {
			registerHomeWatcher();
			registerScreenReceiver();
		}
		
		// show loading
		ViewUtils.setLoading(loadingIcon, true);
		AppUtils.bindTitleScrollTop(titleBar, replyListView);
		uiHandler = new WeakContextHandler(this);
		mViewVisible(leftButton);
		
		// back string
		Intent intent = getIntent();
		backString = intent.getStringExtra("backString");
		if (TextUtils.isEmpty(backString)) {
			backString = getString(R.string.back);
		}
		NetworkUtil.setBackText(this, backString);
		
		loadFromIntent(intent);
		
		// backString is used only for the back label above.
		backString = null;
		reportReasons = new String[4];
		reportReasons[0] = getString(R.string.huatidetail_jubao_1);
		reportReasons[1] = getString(R.string.huatidetail_jubao_2);
		reportReasons[2] = getString(R.string.huatidetail_jubao_3);
		reportReasons[3] = getString(R.string.huatidetail_jubao_4);
	}
	

	private void loadFromIntent(Intent intent) {
		// html index
		StringBuilder htmlIndex = new StringBuilder();
		// The HTML page URL is assembled up to "&post_id=". The post id and plate id are appended
		// only for new-style posts.
		String postSource = intent.getStringExtra("COMMUNITY_POST_SOURCE");
		htmlIndex
				.append(AppUtils2.getConfigString(this, SERVER_API_CDN_KEY))
				.append("index_lazy.html?")
				.append("v=1472126540564")
				.append("&openid=").append(SharedPrefs.getString("openid", ""))
				.append(getTrackingParams())
				.append("&from=").append(postSource)
				.append("&post_id=");
		
		replies = new ArrayList<TopicReplyListParseBean.Reply>();
		String url = null;
		Map<String, String> params = new HashMap<String, String>();
		usesPostId = true;
		myOpenId = SharedPrefs.getString("openid", "");
		// the post comes as post_id, as a new style id (post_id + plate_id) or as an old post id
		Boolean isNewStyle = intent.getBooleanExtra("COMMUNITY_IS_NEW", false);
		// Three inputs are accepted: a post_id extra, a combined "post___plate" id when
		// COMMUNITY_IS_NEW is true, or an old post id otherwise.
		String id = intent.getStringExtra("id"); // new style: id = post_id + plate_id
		postId = intent.getStringExtra("post_id");
		plateId = intent.getStringExtra("plate_id");
		if (TextUtils.isEmpty(postId)) { // no post_id given
			if (!isNewStyle) { // old-post style: id is the old post id
				// Old style: the id is kept as postOldId, and the header URL becomes the old-post
				// detail API URL instead of the HTML page.
				String postId = id;
				postOldId = postId;
				usesPostId = false;
				params.put("post_old_id", this.postOldId);
				
				url = HttpManager.getInstance().buildCommunityUrl(R.string.api_teacher_post_old_detail, params);
			} else { // new style
				String[] split = id.split(ID_SEPARATOR); // new style: id = post_id + plate_id
				// An id with no separator splits into one element, and the method returns without
				// building the header row or the adapter.
				if (split.length <= 1) { // 共用一个id字段，但是格式错误，直接return
					return;
				}
				plateId = split[1];
				postId = split[0];
			}
		}
		if (TextUtils.isEmpty(postOldId)) {
			// load new post
			if (!TextUtils.isEmpty(postId)) {
				// Only new-style posts reach this point with postOldId empty; the header URL then
				// points at the HTML page for this post and plate.
				htmlIndex.append(postId);
				htmlIndex.append("&plate_id=");
				if (TextUtils.isEmpty(plateId)) {
					// With no plate id, the last eight characters of postId are used, e.g.
					// "1234567890abcdef" gives "90abcdef". postId must be at least eight
					// characters or substring throws.
					plateId = postId.substring(postId.length() - 8);
				}
				htmlIndex.append(plateId);
				
				url = htmlIndex.toString();
			} else {
				// No id at all shows the empty state, and the header row still gets a null URL.
				showEmptyState();
			}
		}
		
		// set post header
		postHeader = new TopicReplyListParseBean.Reply();
		postHeader.type = 0;
		postHeader.isShowWebView = false;
		postHeader.web_detail_url = url;
		
		replies.add(postHeader);
		LogUtil.error("社区详情--url == " + url);
		adapter = new HuatiChatDetailAdapter(this, replies);
		replyListView.setAdapter(adapter);
		
		// opened from a plate page
		if (intent.getBooleanExtra("COMMUNITY_PLATE", false)) {
			// Only when opened from a plate page does the adapter receive the plate id.
			adapter.setPlateId(plateId);
		}
	}
	
	/**
	 * 请求评论.
	 */
	private void loadReplies(boolean isCacheAllowed, int page) {
		// The cache flag, page and PAGE_SIZE go to the new or old replies endpoint depending on
		// usesPostId. Every answer reaches responseCallback.
		RequestParams params = new RequestParams();
		params.setCacheable(isCacheAllowed);
		params.put("page", page);
		params.put("pagesize", PAGE_SIZE);
		if (usesPostId) {
			params.put("post_id", postId);
			HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_replies, params, responseCallback);
		} else {
			params.put("post_old_id", postOldId);
			HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_old_replies, params, responseCallback);
		}
	}

	private void showPagePicker(int currentPage, final int countPage) {
		// Lists pages "1" to countPage and preselects currentPage. With countPage 0 the gallery is
		// empty.
		final View pageLayout = LayoutInflater.from(this).inflate(R.layout.pageselect_popup, null);
		
		selectPageText = (TextView) pageLayout.findViewById(R.id.text_select_page);
		currentPageText = (TextView) pageLayout.findViewById(R.id.text_current_page);
		confirmCancelButtom = pageLayout.findViewById(R.id.ly_btn_cancel);
		confirmSubmitButtom = pageLayout.findViewById(R.id.ly_btn_sure);
		
		ArrayList<String> pageList = new ArrayList<String>();
		for (int i = 1; i <= countPage; i++) {
			pageList.add("" + i);
		}
		
		Gallery galleryPage = (Gallery) pageLayout.findViewById(R.id.gallery_select_page);
		galleryPage.setAdapter(new PageSelectAdapter(this, pageList));
		galleryPage.setSelection(currentPage - 1);
		galleryPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The gallery position is zero-based, so position 2 means page 3 and the label
				// reads "3/countPage".
				selectedPage = position + 1;
				selectPageText.setText(selectedPage + "/" + countPage);
				currentPageText.setText("" + selectedPage);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		pageDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		
		pageDialog.setContentView(pageLayout, new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = pageDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗口位置
		pageDialog.onWindowAttributesChanged(wl);
		pageDialog.setCanceledOnTouchOutside(true);
		pageDialog.show();
		
		confirmCancelButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageDialog.dismiss();
			}
		});
		
		confirmSubmitButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageDialog.dismiss();
				// Confirming the page already shown only closes the dialog. Any other page resets
				// the scroll and is fetched without cache.
				if (HuatiClassChatDetailActivity.this.currentPage == selectedPage) {
					return;
				}
				
				scrollOffset = 0;
				HuatiClassChatDetailActivity.this.currentPage = selectedPage;
				loadReplies(false, HuatiClassChatDetailActivity.this.currentPage);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgIcon:
			case R.id.textUserNameFrom:
				TopicReplyListParseBean.Reply replyParent = (TopicReplyListParseBean.Reply) v.getTag();
				openUserProfile(replyParent);
				break;
			case R.id.imgBack:
			case R.id.navi_bar_leftbtn:
				onBackPressed();
				break;
			case R.id.right_btn:
				if (postHeader != null && post != null) {
					showMoreMenu();
				}
				UmengEventTracker.getInstance().trackCommunityDetailMore(this, 0);
				break;
			case R.id.ly_page:
				// Keeps the picker within range, e.g. currentPage 4 with totalPage 3 opens at page
				// 3.
				currentPage = currentPage > totalPage ? totalPage : currentPage;
				showPagePicker(currentPage, totalPage);
				break;
			case R.id.rel_chatdetail_item:
				// 列表的点击
				TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) v.getTag();
				if (reply != null) {
					selectedReply = reply;
					// Your own replies get the menu with delete; others get reply, copy and report
					// only.
					if (TextUtils.equals(myOpenId, reply.memberid)) {
						showOwnReplyMenu();
					} else {
						showOtherReplyMenu();
					}
				}
				LogUtil.info(currentPageName + " 点击列表的item", "checkinid=" + ",reply=" + reply);
				break;
			case R.id.tv_reply:
				// 快速回复的点击
				TopicReplyListParseBean.Reply quickReply = (TopicReplyListParseBean.Reply) v.getTag();
				// Non-logged-in users (user id 0 or less) go to login instead of the reply screen.
				if (LoginHelper.getUserId() <= 0) {
					LoginHelper.toLogin(this);
				} else {
					openQuickReply(quickReply.replyid, quickReply.nick);
				}
				break;
			case R.id.reply_img:
				openBigImage(v);
				break;
			case R.id.btnShare:
				UmengEventTracker.getInstance().trackCommunityDetailShare(this, 0);
				sharePost();
				break;
			case R.id.text_quick_reply:
				if (null != quickReplyDialog && quickReplyDialog.isShowing()) {
					quickReplyDialog.dismiss();
				}
				if (LoginHelper.getUserId() <= 0) { // 未登录用户跳转到登录页
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("is_social", true);
					IntentUtils.start(this, intent);
				} else {
					// Reply id "0" with an empty nick addresses the post itself, matching the
					// reportReply convention where 0 means the post.
					openQuickReply("0", "");
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (replyPosted) {
			// 999 tells the caller that at least one reply was posted.
			setResult(999);
		}
		finish();
	}
	

	private void showMoreMenu() {
		// Built once, so the delete item depends on isOwnPost at first opening. Index -1 is only
		// tracked.
		if (moreMenuDialog == null) {
			ArrayList<String> menus = new ArrayList<String>();
			menus.add(getString(R.string.pop_jubao));
			if (isOwnPost) {
				menus.add(getString(R.string.pop_shanchu));
			}
			ListDialog.ItemClickListener click = new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(View view, int index) {
					switch (index) {
						case -1:
							UmengEventTracker.getInstance().trackCommunityDetailMore(HuatiClassChatDetailActivity.this, 2);
							break;
						case 0: // 举报
							UmengEventTracker.getInstance().trackCommunityDetailMore(HuatiClassChatDetailActivity.this, 1);
							showReportDialogList();
							break;
						case 1: // 删除
							confirmDeletePost();
							break;
						default:
							break;
					}
				}
			};
			moreMenuDialog = new ListDialog(this);
			moreMenuDialog.setItems(menus);
			moreMenuDialog.setOnItemClickListener(click);
			addDialog(moreMenuDialog);
		}
		moreMenuDialog.show();
	}
	

	private void sharePost() {
		// share post
		if (postHeader == null || post == null) {
			// Sharing needs parsed post data; until a reply response arrives the button does
			// nothing.
			return;
		}
		String title = post.title;
		String text = post.title;
		// get js data
		String imageUrl = "";
		String share_url = "";
		if (adapter != null && adapter.getJsInterface() != null) {
			JsCommunityParseBean shareData = adapter.getJsInterface().getShareDataFromJs();
			if (shareData != null) {
				if (shareData.pics != null && !shareData.pics.isEmpty()) {
					imageUrl = shareData.pics.get(0);
				}
				share_url = shareData.share_url;
				// add tracking param
				if (!TextUtils.isEmpty(share_url)) {
					// The share URL from JS gets the same tracking parameters as the other built
					// URLs.
					share_url = share_url + getTrackingParams();
				}
				title = (TextUtils.isEmpty(shareData.share_title) ? post.title : shareData.share_title);
				text = (TextUtils.isEmpty(shareData.share_content) ? post.title : shareData.share_content);
			}
		}
		
		// share new/old post
		if (usesPostId) {
			// New-style posts fall back to a share page URL built from post and plate ids, and
			// pass "post___plate" as the shared id. Old-style posts always build a URL from the
			// plate and old id.
			if (TextUtils.isEmpty(share_url)) { // if share_url is not returned, build one
				share_url = AppUtils2.getConfigString(this, SERVER_API_CDN_KEY) + "sharein.html?v=1472126540564" + getTrackingParams() + "&post_id=" + postId
						+ "&plate_id=" + plateId;
			}
			
			ShareUtil.share(this, text, imageUrl, post.video_thum, "", 7, -1, true, title, postId + ID_SEPARATOR + plateId, share_url,
					"COMMUNITY_SHARE_NEWCOMMUNITY");
		} else {
			String shareUrl = AppUtils2.getConfigString(this, SERVER_API_COMMUNITY_KEY) + getString(R.string.share_post) + plateId + "/" + postOldId
					+ "?v=1472126540564" + getTrackingParams();
			
			ShareUtil.share(this, text, imageUrl, post.video_thum, "", 7, -1, true, title, postOldId, shareUrl, "COMMUNITY_SHARE_OLD_NEWCOMMUNITY");
		}
	}
	
	private void openQuickReply(String replyid, String nick) {
		UmengUtils.onEvent(getApplicationContext(), "CLK_MESSAGE_REPLY");
		// The current draft text and images travel with the request so QuickReplyActivity can
		// restore them. Request code 888 is handled in handleActivityResult.
		Intent intent = new Intent(this, QuickReplyActivity.class);
		intent.putExtra("replyid", replyid);
		intent.putExtra("nick", nick);
		intent.putExtra("post_id", postId);
		intent.putExtra("plate_id", plateId);
		intent.putExtra("isReplyHuati", true);
		intent.putExtra("quickReplyContent", quickReplyContent);
		intent.putExtra("quickReplyImages", quickReplyImages);
		IntentUtils.startForResult(this, intent, 888);
		UmengEventTracker.getInstance().trackCommunityDetailMore(this, 3);
	}
	
	private void openUserProfile(TopicReplyListParseBean.Reply parent) {
		if (parent == null) {
			return;
		}
		// The intent gets no target class here; it passes through IntentHelper.setUserHomeTarget
		// before starting.
		Intent intent = new Intent();
		intent.putExtra("targetid", parent.memberid);
		intent.putExtra("showName", parent.nick);
		intent.putExtra("showIconUrl", parent.photo);
		intent.putExtra("sourceType", 1);
		
		Bundle bundle = new Bundle();
		bundle.putString("INTENT_USER_NAME", parent.nick);
		bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(parent.memberid));
		intent.putExtras(bundle);
		IntentHelper.setUserHomeTarget(this, intent);
		
		IntentUtils.start(this, intent);
	}
	
	private void openBigImage(View imageViews) {
		// The reply's pics value is wrapped as a single-item list, and the viewer opens at
		// position 0.
		final TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) imageViews.getTag();
		Intent intent = new Intent(this, BigImageActivity.class);
		Bundle extras = new Bundle();
		final String pics = reply.pics;
		extras.putSerializable("pics", new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			
			{
				add(pics);
			}
		});
		extras.putString("replyid", reply.replyid);
		extras.putInt("position", 0);
		extras.putString("content", reply.content);
		extras.putBoolean("ishuati", true);
		extras.putString("post_id", postId);
		intent.putExtras(extras);
		IntentUtils.start(this, intent);
	}
	
	private void applyQuickReplyDraft(Intent data) {
		if (data == null || quickReplyView == null) {
			return;
		}
		// Reads back whatever draft QuickReplyActivity returned. With no text and no images the
		// button shows the plain reply label.
		quickReplyContent = data.getStringExtra("quickReplyContent");
		quickReplyImages = (ArrayList<Image>) data.getSerializableExtra("quickReplyImages");
		
		if (TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)) {
			quickReplyView.setText(R.string.reply);
		} else {
			String tip;
			if (quickReplyImages != null && quickReplyImages.size() > 0) {
				tip = "[图片] ";
			} else {
				tip = "[草稿] ";
			}
			
			// Only the prefix is coloured, e.g. text "hi" without images gives "[草稿] hi" with its
			// first five characters red.
			SpannableStringBuilder sb = new SpannableStringBuilder(tip);
			sb.append(quickReplyContent);
			sb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ExpressionUtil.getInstance(getApplicationContext()).setExpressionText(quickReplyView, sb);
		}
		
		LogUtil.verbose("quickReplyImages=" + quickReplyImages);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both branches do the same, so every result code reaches handleActivityResult. The result
		// is then forwarded to the share SDK for its callbacks.
		switch (resultCode) {
			case 999:
				handleActivityResult(requestCode, data);
				break;
			default:
				handleActivityResult(requestCode, data);
				break;
		}
		// 友盟分享
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	private void handleActivityResult(int requestCode, Intent data) {
		// Only the reply screen's result is handled. A missing result clears the draft and the
		// label.
		if (requestCode == 888) {
			// reply list
			if (data != null && quickReplyView != null) {
				onReplyResult(data);
			} else {
				resetQuickReply();
			}
		}
	}
	
	private void onReplyResult(Intent data) {
		// These flags make the next bindReplies scroll to the end and report 999 on back.
		replyPosted = true;
		scrollToBottom = true;
		needLoad = false;
		// skip adding the reply when this flag is set
		if (!data.getBooleanExtra("DO_NOT_LOAD_THE_LAST", false)) {
			// With DO_NOT_LOAD_THE_LAST set, nothing is appended, but the draft is still applied.
			TopicReplyListParseBean.Reply localReply = null;
			if (data != null) {
				localReply = (TopicReplyListParseBean.Reply) data.getParcelableExtra("COMMUNITY_REPLY");
				scrollOffset = -1;
			}
			
			addReply(localReply);
		}
		
		applyQuickReplyDraft(data);
		LogUtil.info(getClass().getSimpleName(), "onActivityResult(), currpage=" + currentPage + ", countpage=" + totalPage + ", reply_count=" + replyCount);
	}
	
	/**
	 * 显示删除回复确认对话框.
	 */
	private void confirmDeleteReply(Context context) {
		// One shared confirm bean is reused; the mode and text are set just before each showing.
		ensureConfirmDialog();
		confirmClick.deleteMode = 1;
		confirmBean.mContent = getString(R.string.delete_timelinereply);
		showDialogConfirm(confirmBean);
	}
	
	/**
	 * 显示删除帖子确认对话框.
	 */
	private void confirmDeletePost() {
		ensureConfirmDialog();
		confirmClick.deleteMode = 0;
		confirmBean.mContent = getString(R.string.delete_post);
		showDialogConfirm(confirmBean);
	}
	
	private void ensureConfirmDialog() {
		if (confirmBean == null) {
			confirmBean = new DialogConfirmBean();
			confirmClick = new DeleteConfirmClickListener();
			confirmBean.mOnClickBtn = confirmClick;
		}
	}
	
	private void deletePost() {
		// Posts are deleted without a progress indicator. The answer reaches onPostDeleted.
		RequestParams params = new RequestParams();
		params.setShowProgress(false);
		params.put("post_id", postId);
		
		HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_delete, params, responseCallback);
	}
	
	private void showReportDialogList() {
		new AlertDialog.Builder(HuatiClassChatDetailActivity.this)
						.setTitle(getString(R.string.usershow_jubao_tip))
						.setItems(reportReasons, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ToastUtils.showShort(getString(R.string.huati_chatdetail_jubao_pop));
								// Reply id "0" reports the post itself.
								reportReply("0", which);
							}
						}).create().show();
	}
	
	/**
	 * 请求举报回复.
	 * @param replyId 被举报回复id，举报帖子回复id = 0.
	 * @param index 举报内容编号.
	 */
	private void reportReply(String replyId, int index) {
		// The reason goes as text, and no callback is passed, so the outcome is not handled here.
		RequestParams params = new RequestParams();
		params.put("postId", postId);
		params.put("plateId", plateId);
		params.put("replyId", replyId);
		params.put("reason", reportReasons[index]);
		HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_report, params, null);
	}
	
	/**
	 * 删除回复操作.
	 */
	private void deleteReply() {
		// The selection is copied before the request so onReplyDeleted removes the right row.
		if (selectedReply == null) {
			return;
		}
		
		deletingReply = selectedReply;
		RequestParams params = new RequestParams();
		params.put("post_id", postId);
		params.put("replyid", selectedReply.replyid);
		
		HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_reply_delete, params, responseCallback);
	}
	
	private void showDeleteReasons() {
		// Shown when post deletion answers 3046. The first three choices map to 1 to 3; the last
		// only closes.
		String[] items = new String[4];
		items[0] = getString(R.string.apply_delreason_1_tip);
		items[1] = getString(R.string.apply_delreason_2_tip);
		items[2] = getString(R.string.apply_delreason_3_tip);
		items[3] = getString(R.string.cancel);
		new AlertDialog.Builder(this).setTitle(getString(R.string.apply_del_tip)).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						onReplyCountChanged(1);
						break;
					case 1:
						onReplyCountChanged(2);
						break;
					case 2:
						onReplyCountChanged(3);
						break;
					case 3:// 关闭窗口
						break;
				}
			}
		}).create().show();
	}
	
	private void onReplyDeleted(String content) {
		BaseBean replyDeleteBean = GsonUtil.fromJson(content, BaseBean.class);
		LogUtil.error("replyDeleteBean == " + replyDeleteBean);
		if (replyDeleteBean != null && replyDeleteBean.errcode == 0) {
			ToastUtils.showShort(getString(R.string.delete_success));
			
			// count is the adapter row count minus one, taken before removal. On page 0 or 1, e.g.
			// 2 rows give 1 and the list is then marked as having no replies.
			int count = adapter.getCount() - 1;
			// Row 0 is the post header, so its reply count drops by one.
			replies.get(0).reply_count = replies.get(0).reply_count - 1;
			
			int currpage = currentPage;
			replies.remove(deletingReply);
			if ((currpage == 1 || currpage == 0) && count <= 1) {
				adapter.setHasReplies(false);
			}
			adapter.notifyDataSetChanged();
			
			// After a deletion, pulling down moves between pages instead of redoing the first
			// load.
			isInitialLoad = false;
		}
	}
	
	private void onRepliesLoaded(String content) {
		
		TopicReplyListParseBean base = GsonUtil.fromJson(content, TopicReplyListParseBean.class);
		// The list is shown even when parsing fails, so it is not left invisible.
		if (replyListView.getVisibility() != View.VISIBLE) {
			replyListView.setVisibility(View.VISIBLE);
		}
		
		if (base == null) {
			return;
		}
		if (base.errcode == 0) {
			// bind
			postHeader.reply_count = base.total_count;
			// errcode 0 binds the page, 10001 goes to showPage, and 10002 shows the empty state.
			// Any parsed response then updates post info.
			totalPage = base.total_page;
			bindReplies(base);
		} else if (base.errcode == 10001) {
			showPage(base);
		} else if (base.errcode == 10002) {
			showEmptyState();
		}
		
		onPostInfo(base);
	}
	
	private void showEmptyState() {
		// Hides the list, menu, share and reply bar, and shows the deleted-post layout instead.
		replyListView.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.VISIBLE);
		// hide menu
		rightButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		// hide reply button
		bottomBar.setVisibility(View.GONE);
	}
	
	private void onPostInfo(TopicReplyListParseBean base) {
		post = base.post;
		if (post != null) {
			// postId is replaced by the server's value, and a missing plate id is again taken from
			// its last eight characters.
			isOwnPost = myOpenId.equals(post.memberid);
			postId = post.post_id;
			// post id changed
			if (TextUtils.isEmpty(plateId) && !TextUtils.isEmpty(postId)) {
				plateId = postId.substring(postId.length() - 8);
			}
		}
		
		// After the first answer, pulling down is allowed and any failure view is cleared.
		replyListView.setPullRefreshEnable(true);
		
		ViewUtils.setLoadFailView(loadFailView, null);
		isInitialLoad = false;
	}
	
	private void onPostDeleted(String content) {
		BaseBean replyDeleteBean = GsonUtil.fromJson(content, BaseBean.class);
		if (replyDeleteBean != null) {
			// On success the caller gets result 1012 and the screen closes. Code 3046 asks for a
			// deletion reason instead.
			if (replyDeleteBean.errcode == 0) {
				setResult(1012, new Intent());
				finish();
				ToastUtils.showLong(getString(R.string.chatdetail_tip3));
			} else if (replyDeleteBean.errcode == 3046) {
				showDeleteReasons();
			}
		}
	}
	
	private void loadPage(final ViewUtils.LoadingRetryCallback callback) {
		// Past page 1 the failure shows inside the list. On the first page it shows full screen
		// only when the list holds at most the header and the last event code was 0.
		hideLoading();
		
		if (currentPage > 1) {
			ViewUtils.setListLoadFailView(adapter, loadFailView, callback);
		} else if (adapter == null || (adapter.getCount() <= 1 && lastEventCode == 0)) {
			ViewUtils.setLoadFailView(loadFailView, new ViewUtils.LoadingRetryCallback() {
				@Override
				public void onRetry() {
					// Retry runs only with a network connection; otherwise a toast is shown and
					// the failure view stays.
					if (NetworkUtil.isNetworkAvailable(HuatiClassChatDetailActivity.this)) {
						loadFailView.setVisibility(View.GONE);
						if (callback != null) {
							callback.onRetry();
						}
					} else {
						ToastUtils.showShort(getString(R.string.network_unavailable));
					}
				}
			});
		}
	}
	
	private void showPage(TopicReplyListParseBean base) {
		
		replyListView.setPullRefreshEnable(true);
		// Zero pages resets paging to 0 and rebuilds the list as just the header, with its web
		// view on and a reply count of 0.
		if (base.total_page == 0) {
			totalPage = 0;
			currentPage = 0;
			replies.clear();
			if (totalPage <= 1) {
				adapter.setHasReplies(false);
				postHeader.isShowWebView = true;
				postHeader.reply_count = 0;
				replies.add(postHeader);
			}
			adapter.notifyDataSetChanged();
		}
		
		// After the first load, a response with pages still means no further page, e.g. a
		// load-more past the last page.
		if (!isInitialLoad && base.total_page != 0) {
			ToastUtils.showLong(getString(R.string.listnomore));
		}
		replyListView.setPullLoadEnable(false);
		mViewVisible(bottomBar);
	}
	
	public void onEvent(Integer code) {
		// Code 0 shows the failure view with the reply callback as retry. Code 1 during the
		// initial load shows the header's web view and fetches replies 500 ms later, with cache
		// allowed.
		lastEventCode = code;
		switch (code) {
			case 0:// fail
				loadPage(responseCallback);
				break;
			case 1:// success
				if (isInitialLoad) {
					if (replies != null && !replies.isEmpty()) {
						replies.get(0).isShowWebView = true;
						adapter.notifyDataSetChanged();
					}
					
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadReplies(true, currentPage);
						}
					}, 500l);
				}
				break;
		}
	}
	
	public void onEvent(PostReplyEventBus event) {
		if (event != null && quickReplyView != null && event.getReply() != null) {
			// Only replies to this post are added; the draft is cleared first.
			if (postId != null && postId.equals(event.getReply().post_id)) {
				resetQuickReply();
				addReply(event.getReply());
			}
		}
	}
	
	/**
	 * Away from the last page, it jumps there by reloading it, e.g. totalPage 3 and currentPage 1
	 * load page 3. On the last page a full page (20 rows or more) is also reloaded; otherwise the
	 * reply is appended locally. In both latter cases there is at least one page, so an empty post
	 * ends at "1/1".
	 */
	private void addReply(TopicReplyListParseBean.Reply local) {
		// if not on the last page, load it
		if (totalPage != currentPage && totalPage != 0) {
			// first load
			if (totalPage == 0) {
				loadReplies(true, 1);
			} else {
				loadReplies(true, totalPage);
			}
			currentPage = totalPage;
		} else {
			int count = adapter.getCount();
			if (count + 1 > PAGE_SIZE) {
				loadReplies(true, totalPage);
			} else {
				// A first reply, where only the header row exists on page 1 or lower, switches the
				// adapter to having replies.
				if (currentPage <= 1 && count - 1 <= 0) {
					adapter.setHasReplies(true);
				}
				// 更新reply count
				replies.get(0).reply_count = replies.get(0).reply_count + 1;
				replies.add(local);
				adapter.notifyDataSetChanged();
				replyListView.setSelection(replyListView.getBottom());
			}
			totalPage = totalPage == 0 ? 1 : totalPage;
			currentPage = totalPage;
			pageText.setText(currentPage + "/" + totalPage);
			adapter.setCurrentPage(currentPage);
		}
	}
	
	private void resetQuickReply() {
		quickReplyView.setText(R.string.reply);
		quickReplyContent = "";
		if (quickReplyImages != null && quickReplyImages.size() > 0) {
			quickReplyImages.clear();
		}
	}
	

	private void bindReplies(TopicReplyListParseBean base) {
		// Clamps to the server's page count, e.g. current 5 with total 3 shows "3/3". An empty
		// reply list keeps the old rows.
		currentPage = currentPage >= totalPage ? totalPage : currentPage;
		pageText.setText(currentPage + "/" + totalPage);
		if (base.replies.size() == 0) {
			return;
		}
		
		replies.clear();
		
		// The post body's web view is shown only on the first page.
		if (currentPage <= 1) {
			postHeader.isShowWebView = true;
		} else {
			postHeader.isShowWebView = false;
		}
		replies.add(postHeader);
		
		replies.addAll(base.replies);
		
		int size = replies.size();
		// size counts the header, so fewer than 18 replies (size below 19) mean no further page
		// and load-more is turned off.
		if (size < PAGE_SIZE - 1) {
			replyListView.setPullLoadEnable(false);
			replyListView.setLoadFinished(true);
		} else {
			replyListView.setPullLoadEnable(true);
			replyListView.setLoadFinished(false);
		}
		
		// after a reply was posted, scroll to the end
		if (scrollToBottom) {
			// After a posted reply the list jumps to its last row once, then the flag is cleared.
			ListAdapter adapters = replyListView.getAdapter();
			int count = adapters.getCount();
			replyListView.setSelection(count);
			scrollToBottom = false;
		} else {
			replyListView.setSelection(0);
		}
		
		// More than the header row marks the list as having replies.
		if (currentPage >= 0 && size > 1) {
			adapter.setHasReplies(true);
		} else {
			adapter.setHasReplies(false);
		}
		adapter.notifyDataSetChanged();
		// restore scroll point
		scrollOffset = (scrollOffset != 0) ? replyListView.getBottom() : scrollOffset;
		// A nonzero hint, such as -1 after posting, becomes the list's bottom pixel and is used as
		// a position to jump far down; zero returns to the top.
		replyListView.setSelection(scrollOffset);
		
		if (adapter != null) {
			adapter.setCurrentPage(currentPage);
		}
		
		mViewVisible(bottomBar);
	}
	
	private void hideLoading() {
		// Stops the spinner and both pull indicators, on success and on failure alike.
		ViewUtils.setLoading(loadingIcon, false);
		replyListView.stopRefresh();
		replyListView.stopLoadMore();
	}

	/**
	 * Routes each response by the string-resource id the request was made with. Successes reach
	 * their handler before loading stops. Only failed reply-list requests show the failure view,
	 * and its retry shows the spinner and calls loadPrevPage.
	 */
	private class ReplyApiCallback extends HttpCallback implements ViewUtils.LoadingRetryCallback {
		@Override
		public void onSuccess(int requestCode, String content) {
			switch (requestCode) {
				case R.string.api_teacher_post_old_replies:
				case R.string.api_teacher_post_replies:
					onRepliesLoaded(content);
					break;
				case R.string.api_teacher_reply_delete:
					onReplyDeleted(content);
					break;
				case R.string.api_teacher_post_delete:
					onPostDeleted(content);
					break;
				default:
					break;
			}
			
			hideLoading();
		}
		
		@Override
		public void onFailure(int requestCode, Throwable error) {
			hideLoading();
			
			switch (requestCode) {
				case R.string.api_teacher_post_old_replies:
				case R.string.api_teacher_post_replies:
					loadPage(this);
					break;
				default:
					break;
			}
		}
		
		@Override
		public void onRetry() {
			ViewUtils.setLoading(loadingIcon, true);
			loadPrevPage();
		}
	}
	
	/**
	 * Holds the activity weakly so queued runnables don't keep it alive. Only delayed runnables
	 * are posted to it in this class; messages are ignored.
	 */
	private static class WeakContextHandler extends Handler {
		private final WeakReference<Context> contextRef;
		
		public WeakContextHandler(Context context) {
			super();
			contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Context con = contextRef.get();
			if (con == null) {
				return;
			}
		}
	}
	
	/**
	 * 社区删帖确认点击事件监听器.
	 */
	private class DeleteConfirmClickListener extends DialogClickListener {
		/** 删除帖子还是回复,0=帖子，1=回复. */
		public int deleteMode;
		
		/**
		 * Only button index 1 acts. Mode 1 deletes the selected reply; any other value deletes the
		 * post.
		 */
		@Override
		public void onClick(View view, int index) {
			switch (index) {
				case 1:
					if (deleteMode != 1) {
						deletePost();
					} else {
						deleteReply();
					}
					break;
			}
		}
	}
	
	/**
	 * Appended to the HTML index, share URLs and the JS share URL alike.
	 */
	private String getTrackingParams() {
		return "";
	}
	
	private void onReplyCountChanged(int reason) {
		
	}

	@Override
	public void refresh(Object... param) {
	}
}
