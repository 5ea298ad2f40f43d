/*
 * An Android screen that shows one class timeline post, with its text, media, likes and replies,
 * and lets the viewer like, pin, hide or delete it, and reply to, copy, hide or delete its
 * replies. Every server call goes through a single ResponseHandler that branches on the request
 * code, which is the string resource id of the API. Successful responses change detailBean in
 * place, redraw the header through refreshHeader or showLikes, and set change flags that
 * finishWithResult reads when it returns detailBean to the caller. A list bean passed in the
 * intent fills the header before the detail response replaces it. setListener relies on
 * findViewById having run first, because likeButton and topButton come from the header that it
 * inflates.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.SharePhotoesActivity;
import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.ClassChatDetailParseBean;
import com.ralvodor.parseBean.ClassDetailImgBean;
import com.ralvodor.parseBean.TimeLineDelParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineReplyDeleteParseBean;
import com.ralvodor.parseBean.TopSettingParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ClassDetailAdapter;
import com.ralvodor.teacher.adapter.ImageGridAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IconTextBuilder;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.CustomGridView;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.viewopt.ReplyTextLayout;
import com.lantemex.ImageLoadHelper;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title buttons, the header buttons, the bottom bar and the
 * views tagged by the reply list. onClick tells these apart by view id.
 */
public class ClassChatDetailActivity extends FrameBaseActivity implements
		View.OnClickListener {

	private static final int REQUEST_CODE_SHARE = 456;

	private static final int REQUEST_CODE_DETAIL = 6547;

	private ClassDetailAdapter adapter;

	View topButton;
	private RelativeLayout deletedLayout;

	private String checkinId;

	private String timelineId;

	private String isManager;

	ReplyTextLayout likeButton;
	private TextViewConsume quickReplyView;

	private RefreshListView listView;

	private ImageView coverImage;

	private TextViewConsume likeItemsView;

	private View likeIconView;

	private View loadFailView;
	private ListDialog moreMenuDialog;
	private ListDialog deleteMenuDialog;
	private ListDialog replyMenuDialog;
	private ListDialog copyMenuDialog;

	private AlertDialog alertDialog;

	private AlertDialog secondaryDialog;

	private PopupWindow popupWindow;

	private int highlightColor;

	private int grayColor;

	private int textColor;

	private ViewHelper insuranceHelper;

	private View headerView;

	private View contentLayout;

	private ImageView avatarView;

	private TextView nameView;

	private TextView dateView;

	private TextViewConsume contentView;

	private TextView commentCountView;

	private TextView viewCountView;

	private TextView topInfoView;

	private View leftButton;

	private Button rightButton;

	private Button shareButton;

	private View bottomBar;

	/**
	 * Holds the type of the last post delete request: 1 deletes the post and 2 toggles hiding it.
	 * The delete response reads it back to pick the toast and to decide whether the screen closes.
	 */
	private int deleteType;

	private CheckinClassBean classInfo;

	private Context context;

	private String quickReplyContent;

	private String nick;

	private ImageView singleImage;

	private ImageGridAdapter imageGridAdapter;

	private CustomGridView photoGrid;

	private ClassDetailMessageBean replyTarget;
	private ClassDetailMessageBean clickedMessage;

	private ImageView delIconView;// 已删除图标

	private ImageView loadingIcon;

	private DialogConfirmBean confirmDialogBean;
	private ConfirmDialogListener confirmListener;
	private IconTextBuilder topButtonHelper;

	private String shareUrl;

	private String statusFlag = "0";

	private ArrayList<ClassDetailMessageBean> messageList = new ArrayList<>();

	private ArrayList<ClassDetailImgBean> mediaItems;

	public ArrayList<String> listsMore;

	int scrollPosition;

	private boolean hasDetailChanged = true;
	/**
	 * These flags are set only by successful responses or reply results. finishWithResult attaches
	 * detailBean to its result when any of them is true.
	 */
	private boolean replyChanged = false;
	private boolean topChanged = false;
	private boolean likeChanged = false;
	private boolean deleteChanged = false;

	/**
	 * Holds the post being shown. It is first built from the list bean, then replaced by the
	 * server timeline in onDetailLoaded. Like, pin and status edits are made to this object in
	 * place, so the copy returned to the caller carries them.
	 */
	private ClassChatDetailBean detailBean;
	/**
	 * Collects the replyContent extra from each reply result with code 999, in arrival order.
	 */
	private ArrayList<String> replyContents = new ArrayList<>();
	private ArrayList<Image> quickReplyImages;

	private ArrayList<String> moreMenuItems;
	private ArrayList<String> replyMenuItems;

	/**
	 * Holds the last detail response that reached onDetailLoaded. isClassClosed reads the class
	 * status from it.
	 */
	private ClassChatDetailParseBean parseBean;
	private CheckinClassBean checkinBean;
	private String roleId;
	/**
	 * Records whether the pending top request pins or unpins, so the top response knows which
	 * toast and state to apply. topButton stays disabled until that response arrives, so only one
	 * top request is normally in flight.
	 */
	public boolean isSetTop = false;
	/**
	 * Holds the last parsed detail response even when its errcode is not 0. The share branch reads
	 * its uniqueId.
	 */
	private ClassChatDetailParseBean detailParse;
	private Dialog loadingDialog;
	/**
	 * Receives every server response this screen sends, except the video service query in
	 * loadPolyvVideo, which has its own callback.
	 */
	private ResponseHandler responseHandler = new ResponseHandler();
	private boolean isOwnTimeline = false;
	private String kindergartenId;
	private String tsCheckinId;
	private String tsTimelineId;

	/**
	 * Redraws the like line from the given list. The container background and visibility depend on
	 * whether the reply adapter is empty, so adapter must already exist; bindDetailView creates it
	 * before calling here. Names are joined with ", " and null entries are skipped: [A, null, C]
	 * gives "A, C". The like button shows the pressed icon and the cancel label only when
	 * detailBean.liked is "1".
	 */
	private void showLikes(ArrayList<ClassChatItemDataBean.LikeData> list) {
		if ((likeItemsView != null) && (list != null)) {

			// True when there are no replies. The box then uses the fully rounded background;
			// otherwise it uses the top-only background so the reply list can attach below it.
			boolean isShow = adapter.isEmpty();
			int size = list.size();
			ViewGroup layout = (ViewGroup) likeItemsView.getParent();
			if (isShow) {
				layout.setBackgroundResource(R.drawable.bg_classdetail_reply);
			} else {
				layout.setBackgroundResource(R.drawable.bg_classdetail_reply_top);
			}

			boolean hasLikes = size > 0;
			// The container is hidden only when there are no replies and also no likes. If replies
			// exist it stays visible even with zero likes.
			if (isShow && !hasLikes) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}

			if (size == 0) {
				likeItemsView.setVisibility(View.GONE);

				likeIconView.setVisibility(View.GONE);
			} else {
				likeItemsView.setVisibility(View.VISIBLE);

				likeIconView.setVisibility(View.VISIBLE);

				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < size; i++) {
					ClassChatItemDataBean.LikeData like = list.get(i);
					if (like != null) {
						if (i == 0) {
							builder.append(like.nick);
						} else {
							builder.append(", ");
							builder.append(like.nick);
						}
					}
				}
				likeItemsView.setText(builder.toString());

			}
			if (detailBean != null && "1".equals(detailBean.liked)) {
				LogUtil.debug("detailBeanliked", detailBean.liked);
				likeButton.setIconAndTextRes(R.drawable.icon_like_pressed, R.string.cancel);
			} else {
				likeButton.setIconAndTextRes(R.drawable.icon_like_nomal, R.string.zan);
			}

		}
	}

	/**
	 * Redraws the view count, the pin button and the hidden banner from detailBean. It runs after
	 * the top and delete responses so the header matches the new state. An empty view count is
	 * shown as "0".
	 */
	private void refreshHeader() {
		if (detailBean != null) {
			String viewCountString;
			if (TextUtils.isEmpty(detailBean.viewcount)) {
				viewCountString = "0";
			} else {
				viewCountString = detailBean.viewcount;
			}
			viewCountView.setText(getString(R.string.classchat_viewednum1)
					+ viewCountString);
		}

		// The post counts as pinned only when a pinning nick is present and top is not "0". The
		// top response sets both when pinning, and resets only top to "0" when unpinning, which is
		// enough to flip this test.
		if (detailBean != null && detailBean.top_checkin_nick != null && !detailBean.top.equals("0")) {
			topButtonHelper
					.getTextView().setText(R.string.chatdetail_no_top);
			topButtonHelper.getIconView().setText("");
			topButtonHelper.getIconView().setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.class_chat_settoped, 0, 0, 0);
		} else {
			topButtonHelper
					.getTextView().setText(R.string.chatdetail_top);
			topButtonHelper.getIconView().setText("8");
			topButtonHelper.getIconView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
		}
		// 已屏蔽
		if ("3".equals(detailBean.status)) {
			topInfoView
					.setText(R.string.chatdetail_text_hidden);
			topInfoView.setVisibility(View.VISIBLE);
		} else {
			topInfoView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.class_chat_detail_activity);
	}

	@Override
	protected void findViewById() {
		// Pull-to-refresh is enabled and load-more is disabled, so onLoadMore in setListener is
		// never needed. The bottom reply bar stays hidden until a detail response succeeds.
		loadFailView = findViewById(R.id.ly_loading_fail);
		titleView = (TextView) findViewById(R.id.title_bar_center_text);

		deletedLayout = (RelativeLayout) findViewById(R.id.classchatdetail_del_rl);

		listView = (RefreshListView) findViewById(R.id.listDetail);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		coverImage = (ImageView) findViewById(R.id.imgCoverBg);
		rightButton = (Button) findViewById(R.id.right_btn);
		leftButton = findViewById(R.id.navi_bar_leftbtn);
		shareButton = (Button) findViewById(R.id.btnShare);
		quickReplyView = (TextViewConsume) findViewById(R.id.text_quick_reply);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		shareButton.setVisibility(View.VISIBLE);

		bottomBar = findViewById(R.id.rel_bottom);
		bottomBar.setVisibility(View.GONE);
		delIconView = (ImageView) findViewById(R.id.iv_del_icon);
		// Must come after listView is found, because initHeaderView adds the inflated header to
		// it.
		initHeaderView();
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		shareButton.setText(R.string.share);
		shareButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		topButton.setOnClickListener(this);
		findViewById(R.id.rel_bottom).setOnClickListener(this);

		// A pull refresh asks for the detail with caching turned off, and the success branch stops
		// the refresh spinner.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDetail(false);
			}

			@Override
			public void onLoadMore() {

			}
		});

	}

	/**
	 * The one-item copy dialog is built on first use and reused after that. It copies
	 * clickedMessage's reply content, which the header click fills with the post text before
	 * calling here.
	 */
	private void showCopyMenu() {
		if (copyMenuDialog == null) {
			copyMenuDialog = new ListDialog(this);
			ArrayList<String> dataList = new ArrayList<>(1);
			dataList.add(getString(R.string.chatdetail_copy));
			copyMenuDialog.setItems(dataList);
			copyMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					if (position == 0) {
						copyReplyText(v);
					}
				}
			});
			addDialog(copyMenuDialog);
		}
		copyMenuDialog.show();
	}

	/**
	 * Menu for replies written by someone other than the current checkin. replyMenuItems is
	 * cleared and refilled on every call, after the dialog first received that list, so the third
	 * item follows the tapped reply. It reads clickedMessage.reply, so clickedMessage must already
	 * be set by the list item click.
	 */
	private void showReplyItemMenu() {

		if (replyMenuDialog == null) {
			replyMenuDialog = new ListDialog(this);
			replyMenuItems = new ArrayList<>(2);
			replyMenuDialog.setItems(replyMenuItems);
			replyMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					switch (position) {
					case 0:// 回复
						replyToSelected();
						break;
					case 1:// 复制
						copyReplyText(v);
						break;
					case 2:// 隐藏
						if (clickedMessage != null && clickedMessage.reply != null) {
							showHideReplyConfirm(!clickedMessage.reply.isHidden(), clickedMessage.reply.replyid);
						}
						break;
					}
				}
			});
			addDialog(replyMenuDialog);
		} else {
			replyMenuItems.clear();
		}
		replyMenuItems.add(getString(R.string.chatdetail_reply));
		replyMenuItems.add(getString(R.string.chatdetail_copy));
		// The hide item is added only for role "3" or for a manager flag of "1", so position 2
		// exists only then. Its label follows the reply's hidden state. The handler passes the
		// negated state, so confirming hides a visible reply or shows a hidden one.
		if (TextUtils.equals("3", roleId) || TextUtils.equals("1", isManager)) {
			replyMenuItems.add(getString(clickedMessage.reply.isHidden()
					? R.string.chatdetail_hide_cancel
					: R.string.chatdetail_hide));
		}
		replyMenuDialog.show();
	}

	/**
	 * Copies clickedMessage's reply content to the clipboard through the application context and
	 * confirms with a toast. It does nothing when nothing has been clicked.
	 */
	private void copyReplyText(View v) {
		if (clickedMessage != null) {
			AppUtils.copyText2(clickedMessage.reply.content, v
					.getContext()
					.getApplicationContext());
			ToastUtils.show(
					R.string.chatdetail_copyed);
		}
	}

	/**
	 * Replies to the reply held in clickedMessage. The closed-class tip only shows a dialog and
	 * does not return early, so the reply screen still opens behind it.
	 */
	private void replyToSelected() {
		replyTarget = clickedMessage;
		showGraduateTipIfNeeded();
		openQuickReply(replyTarget.reply.replyid, checkinId,
				replyTarget.reply.nick, timelineId,
				replyTarget.reply.memberid);
	}

	/**
	 * Menu for the current checkin's own replies, with reply, copy and delete at positions 0 to 2.
	 * The items never change, so the list is built only once together with the dialog.
	 */
	private void showReplyMenu() {
		if (deleteMenuDialog == null) {
			deleteMenuDialog = new ListDialog(this);
			ArrayList<String> itemList = new ArrayList<>(3);
			itemList.add(getString(R.string.chatdetail_reply));
			itemList.add(getString(R.string.chatdetail_copy));
			itemList.add(getString(R.string.delete));
			deleteMenuDialog.setItems(itemList);
			deleteMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					switch (position) {
					case 0:// 回复
						replyToSelected();
						break;
					case 1:// 复制
						copyReplyText(v);
						break;
					case 2:// 删除
						showDeleteReplyDialog();
						break;
					}
				}
			});
			addDialog(deleteMenuDialog);
		}
		deleteMenuDialog.show();

	}

	@Override
	protected void processBiz() {
		context = this;
		UmengEventTracker.getInstance().detailShareMode = 1;
		leftButton.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		ViewUtils.setLoading(loadingIcon, true);
		rightButton.setVisibility(View.GONE);
		rightButton.setText(R.string.more);
		setLodingTitle(titleView, getString(R.string.chatdetail_title));
		isManager = getIntent().getStringExtra("is_manager");
		classInfo = getIntent()
				.getParcelableExtra("classInfo");
		if (classInfo != null) {
			checkinId = classInfo.checkinid;
			timelineId = classInfo.timelineid;
			kindergartenId = classInfo.kindergartenid;
		}
		tsCheckinId = getIntent().getStringExtra("ts_checkinid");
		tsTimelineId = getIntent().getStringExtra("ts_timelineid");
		// The ts_ extras replace the ids from classInfo only when both are present. kindergartenId
		// still comes from classInfo, so it stays null when classInfo is absent.
		if (tsCheckinId != null && tsTimelineId != null) {
			checkinId = tsCheckinId;
			timelineId = tsTimelineId;

		}

		ClassChatListBean classChatListBean = getIntent()
				.getParcelableExtra("ClassChatListBean");
		// Filling from the list bean lets the header draw before the network detail arrives.
		// onDetailLoaded later replaces detailBean completely.
		if (classChatListBean != null) {
			fillFromList(classChatListBean);
		}

		loadDetail(true);
		AppUtils.bindScrollToTop(findViewById(R.id.viewTitle), listView);

	}

	/**
	 * Builds a temporary detailBean by copying fields from the list item, taking reply_count from
	 * reply_data_count. It then binds the header. Fields that are not copied here stay at the
	 * bean's defaults until the server detail arrives.
	 */
	private void fillFromList(ClassChatListBean classChatListBean) {
		ClassChatItemDataBean data = classChatListBean.data;
		detailBean = new ClassChatDetailBean();
		detailBean.title = data.title;
		detailBean.createdatetime = data.createdatetime;
		detailBean.nick = data.nick;
		detailBean.photo = data.photo;

		detailBean.video_length = data.video_length;
		detailBean.video_size = data.video_size;

		detailBean.video_status = data.video_size;
		detailBean.video_thum = data.video_thum;
		detailBean.video_url = data.video_url;

		detailBean.vpics = data.vpics;
		detailBean.pics = data.pics;
		detailBean.classname = data.classname;
		detailBean.content = data.content;

		detailBean.fcontent = data.fcontent;

		detailBean.memberid = data.memberid;
		detailBean.imid = data.imid;
		detailBean.mtype = data.mtype;

		detailBean.size = data.size;
		detailBean.like = data.like;
		detailBean.liked = classChatListBean.data.liked;
		detailBean.reply_count = data.reply_data_count;
		detailBean.links = data.links;
		detailBean.ilinks = data.ilinks;
		detailBean.ititle = data.ititle;
		detailBean.ficon = data.ficon;
		detailBean.ftitle = data.ftitle;
		bindDetailView();
	}

	/**
	 * Sends a pin request when isSetTop is true and an unpin request when it is false. The field
	 * of the same name keeps the direction for the response. Each direction is also reported as
	 * its own analytics event.
	 */
	private void setTopTimeline(boolean isSetTop) {
		RequestParams params = new RequestParams();
		params.put("checkinid", checkinId);
		params.put("timelineid", timelineId);

		if (isSetTop) {
			this.isSetTop = true;
			params.put("top", "1");
			LogUtil.info("置顶");
			UmengUtils.onEvent(this,
					R.string.event_navigatio_release_top); // 统计置顶
		} else {
			this.isSetTop = false;
			params.put("top", "0");
			UmengUtils
					.onEvent(this, R.string.event_navigatio_release_top_cancel);

			LogUtil.info("取消置顶");
		}
		LogUtil.debug(" RequestUtil", "==>" + params.toString());
		HttpManager.getInstance().requestServer3Get(
				R.string.teacher_timelinetop,
				params, responseHandler);
	}

	@Override
	public void onClick(View v) {
		// Branches on the id of the clicked view. The list item and reply button carry their
		// ClassDetailMessageBean as the plain tag, while the avatar icon carries it under
		// R.id.image.
		switch (v.getId()) {

		case R.id.navi_bar_leftbtn:
			finishWithResult();
			break;
		case R.id.btnShare:
			if (detailBean == null) {
				ToastUtils.showShort(
						getString(R.string.classdetail_try_later));
				return;
			}
			// Index 0 when the post has pictures and -1 when it has none. It is passed on as the
			// starting picture for sharing.
			int pictureIndex;
			if (detailBean.pics != null && !detailBean.pics.isEmpty()) {
				pictureIndex = 0;
			} else {
				pictureIndex = -1;
			}
			// There are three ways to share. A post with style "6" shares its first picture; a
			// post with a video and no pictures shares the video thumbnail and URL; any other post
			// opens SharePhotoesActivity. In the last case the URL is rebuilt only when
			// detailParse has a uniqueId, so otherwise shareUrl keeps any earlier value.
			if ("6".equals(detailBean.style)) {
				ShareUtil.shareWithCheckin(
						ClassChatDetailActivity.this,
						1,
						detailBean.content,
						detailBean.getFirstPicture(), "",
						detailBean.unique_id,
						1, pictureIndex,
						false, "", checkinBean, detailBean.timelineid);

			} else if (!detailBean.hasPicture() && detailBean.hasVideo()) {
				ShareUtil
						.shareWithCheckin(
								ClassChatDetailActivity.this,
								1,
								detailBean.content,
								detailBean.video_thum,
								detailBean.video_url,
								detailBean.unique_id,
								1,
								pictureIndex, false, "",
								checkinBean, detailBean.timelineid);

			} else {
				if (detailParse != null
						&& !TextUtils
								.isEmpty(detailParse.uniqueId)) {
					shareUrl = AppUtils2
							.getUrl(this,
									"REQUEST_ECARD_LOOK")
							+ detailParse.uniqueId;
				}
				Intent intent = new Intent(
						ClassChatDetailActivity.this,
						SharePhotoesActivity.class);
				intent.putExtra("postion", pictureIndex);
				intent.putExtra("url", shareUrl);
				if (classInfo != null) {

					intent.putExtra("kindergartenname",
							classInfo.kindergartenname);
					// The class name is filled from classInfo inside detailBean itself, so it also
					// reaches the caller through finishWithResult.
					if (ClickGuard
							.isEmpty(detailBean.classname)) {
						detailBean.classname = classInfo.classname;
					}
				}
				intent.putExtra("detailBean", detailBean);

				intent.putExtra("checkinBean", checkinBean);

				IntentUtils.startActivity(ClassChatDetailActivity.this, intent);
			}

			if (checkinBean != null) {
				UmengUtils.onEvent(context,
						R.string.event_navigation_post_share);
			}
			UmengEventTracker.getInstance().trackDetailShare(this, 0);
			break;
		case R.id.rel_chatdetail_item:

			// A reply whose checkinid equals the current checkinId gets the menu with delete.
			// Every other reply gets the reply, copy and, by role, hide menu.
			clickedMessage = (ClassDetailMessageBean) v
					.getTag();
			if (checkinId != null && clickedMessage != null
					&& clickedMessage.reply != null
					&& checkinId.equals(clickedMessage.reply.checkinid)) {
				showReplyMenu();
			} else {
				showReplyItemMenu();
			}
			LogUtil.debug(currentPageName + " 点击列表的item",
					"checkinid=" + checkinId + ",messageItem="
							+ clickedMessage);
			break;
		case R.id.reply_btn:
			// The closed-class tip shows first but does not stop the reply screen from opening.
			// Nothing opens when the tag has no reply.
			showGraduateTipIfNeeded();
			clickedMessage = (ClassDetailMessageBean) v
					.getTag();

			if (clickedMessage != null && clickedMessage.reply != null) {
				String replyId = clickedMessage.reply.replyid;
				String nick = clickedMessage.reply.nick;
				String memberid = clickedMessage.reply.memberid;

				openQuickReply(replyId, checkinId, nick, timelineId,
						memberid);
			}

			break;
		case R.id.imgIcon:
			// Opens the reply author's home. The member id is also put into the bundle as a long
			// through ColorUtils.parseLong.
			replyTarget = (ClassDetailMessageBean) v
					.getTag(R.id.image);
			if (replyTarget != null) {
				Intent intent = new Intent();
				intent.putExtra("targetid", replyTarget.reply.memberid);
				intent.putExtra("intent_imid", replyTarget.reply.imid);
				intent.putExtra("intent_mtype", replyTarget.reply.mtype);
				intent.putExtra("showName", replyTarget.reply.nick);
				intent.putExtra("showIconUrl", replyTarget.reply.photo);
				intent.putExtra("checkinid", checkinId);
				if (checkinBean != null) {
					intent.putExtra("classid", checkinBean.classid);
					intent.putExtra("classname", checkinBean.classname);
				}
				Bundle b = new Bundle();
				b.putString("INTENT_USER_NAME", replyTarget.reply.nick);
				b.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(replyTarget.reply.memberid));
				intent.putExtras(b);
				IntentHelper.setupUserHome(this, intent);

				IntentUtils.startActivity(ClassChatDetailActivity.this, intent);
			}
			break;
		case R.id.text_chatlist_detail_zan:
			// The like is toggled locally, then the new liked value is sent. The current user's
			// like entry is built from stored preferences. Nothing is redrawn here; the like line
			// updates only when the response brings the server's list.
			if (detailBean != null && detailBean.like != null && !TextUtils.isEmpty(detailBean.timelineid)) {
				ClassChatItemDataBean.LikeData likeData = new ClassChatItemDataBean.LikeData();
				likeData.photo = SharedPrefs
						.getString("photo", "");
				likeData.nick = SharedPrefs
						.getString("userName", "");
				likeData.memberid = SharedPrefs
						.getString("openid", "");
				boolean isContain = detailBean.like.contains(likeData);
				if ("1".equals(detailBean.liked)) {
					detailBean.liked = "0";
					if (isContain) {
						detailBean.like.remove(likeData);
					}

					// When exactly one entry is left after the current user is removed, a null
					// element is also removed. showLikes skips null entries anyway.
					if (detailBean.like.size() == 1) {

						detailBean.like.remove(null);
					}
				} else {

					detailBean.liked = "1";
					if (!isContain) {
						detailBean.like.add(likeData);
					}
					// The like analytics event is sent only when a like is added and checkinBean
					// exists.
					if (checkinBean != null) {
						try {
							JSONObject object = new JSONObject();
							if (checkinBean != null) {
								object.put("kid", checkinBean.kindergartenid);
								object.put("classid", checkinBean.classid);
							}
							UmengUtils.onEvent(
									context,
									context.getString(R.string.event_moment_detail_click_like),
									object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				sendLike(detailBean.timelineid, detailBean.liked);
			}
			UmengEventTracker.getInstance().trackDetailShare(this, 7);
			break;
		case R.id.text_chatlist_detail_top: // 置顶

			if (detailBean != null) {
				// The button is disabled until the top response re-enables it. A top value of "0"
				// sends a pin request; any other value sends an unpin request.
				topButton.setEnabled(false);
				setTopTimeline("0".equals(detailBean.top));
			} else {
				ToastUtils.showShort(getString(R.string.classdetail_settop_limit));
				return;
			}
			break;
		case R.id.secure_layout:
			// 保险详情页面跳转
			openInsurance((InsuranceBean) v.getTag(R.id.tag_container));
			break;
		case R.id.rel_bottom:
			// Replies to the post itself, passing reply id "0" and the post author's member id.
			// The reply_btn branch passes the tapped reply's own id instead.
			showGraduateTipIfNeeded();
			if (detailBean != null) {
				openQuickReply("0", checkinId, nick, timelineId,
						detailBean.memberid);
			}
			UmengEventTracker.getInstance().trackDetailShare(this, 8);
			break;
		case R.id.right_btn:
			showMoreMenu();
			UmengEventTracker.getInstance().trackDetailShare(this, 9);
			break;

		default:
			break;

		}
	}

	/**
	 * likeId carries the new liked value, "1" or "0", from the toggle in onClick. Toasts are
	 * turned off for this request, and nothing is sent when timelineId is empty.
	 */
	private void sendLike(String timelineId, String likeId) {
		LogUtil.warn("TimelineLike", "33=======>checkid===timeline"
				+ timelineId + "===likeid" + likeId);
		if (!TextUtils.isEmpty(timelineId)) {
			RequestParams params = new RequestParams();
			params.setShowToast(false);
			params.put("timelineid", timelineId);
			params.put("like", likeId);
			params.put("checkinid", checkinId);
			HttpManager.getInstance().requestServer3Get(
					R.string.teacher_timelinelike, params,
					responseHandler);
		}
	}

	/**
	 * Shows an information dialog when the class is closed. prepareConfirmDialog first clears all
	 * action fields, so confirming this tip runs no hide or delete.
	 */
	private void showGraduateTipIfNeeded() {
		if (isClassClosed()) {
			prepareConfirmDialog();
			confirmDialogBean.btnType = 1;
			confirmDialogBean.mContent = getString(R.string.classchat_tips_graduate);
			showDialogConfirm(confirmDialogBean);
		}
	}

	/**
	 * The class counts as closed only when class_status is 4. It is always false before any detail
	 * response has loaded.
	 */
	private boolean isClassClosed() {
		return parseBean != null && parseBean.checkin != null
				&& parseBean.checkin.class_status == 4;

	}

	/**
	 * Restores the draft that the reply screen returned into the bottom bar. A red marker is shown
	 * in front of the text: the image marker when images exist, otherwise the draft marker. With
	 * no text and no images it shows the plain reply label. The stored content and images are
	 * passed back by openQuickReply, so the draft carries over to the next reply.
	 */
	private void applyQuickReply(Intent data) {
		if (data == null) return;
		if (quickReplyView != null) {
			quickReplyContent = data.getStringExtra("quickReplyContent");
			quickReplyImages = (ArrayList<Image>) data.getSerializableExtra("quickReplyImages");
			if ((TextUtils.isEmpty(quickReplyContent)) && (quickReplyImages == null || quickReplyImages.size() == 0)) {
				quickReplyView.setText("回复");
			} else {
				String replyMark = (quickReplyImages != null && quickReplyImages.size() > 0) ? "[图片] " : "[草稿] ";
				SpannableStringBuilder text = new SpannableStringBuilder(
						replyMark);
				text.append(quickReplyContent);
				text.setSpan(
						new ForegroundColorSpan(Color.parseColor("#fe4444")),
						0, replyMark.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ExpressionUtil.getInstance(this.getApplicationContext())
						.setText(quickReplyView, text);
			}
			LogUtil.print("quickReplyImages=" + quickReplyImages);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();

	}

	/**
	 * Always returns result code 999, but attaches detailBean only when something changed or the
	 * caller asked for it with setHideResult. The post delete path finishes on its own with 1012
	 * instead.
	 */
	private void finishWithResult() {
		boolean setHideResult = getIntent().getBooleanExtra("setHideResult", false);
		if (replyChanged || likeChanged || topChanged || deleteChanged
				|| setHideResult) {
			Intent data = new Intent();
			data.putExtra("ClassChatDetailBean", detailBean);
			setResult(999, data);
		} else {
			setResult(999);
		}
		finish();
	}

	/**
	 * The menu is built once from the status at first use. A hidden post gets unhide and delete;
	 * any other post gets remind, hide and delete. Later calls only swap the label of the hide
	 * entry in place and keep the item count from the first build.
	 */
	private void showMoreMenu() {
		if (detailBean == null) {
			return;
		}
		if (moreMenuDialog == null) {
			moreMenuDialog = new ListDialog(this);

			moreMenuItems = new ArrayList<>(3);

			if ("3".equals(detailBean.status)) {
				moreMenuItems.add(getString(R.string.cls_hide_cancel));
			} else {
				moreMenuItems.add(getString(R.string.txjz_more));
				moreMenuItems.add(getString(R.string.cls_hide));
			}

			moreMenuItems.add(getString(R.string.delete_more));

			moreMenuDialog.setItems(moreMenuItems);
			moreMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					// The action is chosen by label text, not by position, because the hide entry
					// sits at position 0 or 1 depending on which layout was built.
					String item = "";
					if (position >= 0) {
						item = moreMenuItems.get(position);
					}

					if (item.equals(getString(R.string.txjz_more))) {
						Intent intent = new Intent();
						intent.setClass(context, ParentsRemindAty.class);
						intent.putExtra("checkinid", checkinId);
						intent.putExtra("timelineid", detailBean.timelineid);
						if (checkinBean != null) {
							intent.putExtra("classid", checkinBean.classid);
							intent.putExtra("classname", checkinBean.classname);
							intent.putExtra("kid", checkinBean.kindergartenid);
						}
						IntentUtils.startActivity(ClassChatDetailActivity.this,
								intent);
						try {

							JSONObject object = new JSONObject();
							if (classInfo != null) {
								object.put("kid", classInfo.kindergartenid);
							}
							UmengUtils.onEvent(ClassChatDetailActivity.this, getString(R.string.event_moment_detail_remind_parent), object);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (item.equals(getString(R.string.cls_hide_cancel))
							|| item.equals(getString(R.string.cls_hide))) {
						// Type 2 toggles hiding. The server returns the new status, and the delete
						// response uses it to pick the toast.
						showTimelineConfirm(2, position);
						try {
							JSONObject object = new JSONObject();
							if (classInfo != null) {
								object.put("kid", classInfo.kindergartenid);
							}
							UmengUtils.onEvent(ClassChatDetailActivity.this, getString(R.string.event_moment_detail_hide), object);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (item.equals(getString(R.string.delete_more))) {
						// 删除
						showTimelineConfirm(1, position);
						try {
							JSONObject object = new JSONObject();
							if (classInfo != null) {
								object.put("kid", classInfo.kindergartenid);
							}
							UmengUtils.onEvent(ClassChatDetailActivity.this, getString(R.string.event_moment_detail_delete), object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UmengEventTracker.getInstance().trackDetailShare(ClassChatDetailActivity.this, 10);
					}
				}
			});
			addDialog(moreMenuDialog);
		} else {
			if (moreMenuItems != null && !moreMenuItems.isEmpty()) {
				String hideLabel = "3".equals(detailBean.status)
						? getString(R.string.cls_hide_cancel)
						: getString(R.string.cls_hide);
				// 只替换隐藏/取消隐藏那一项，其他菜单项保持不变
				for (int i = 0; i < moreMenuItems.size(); i++) {
					String item = moreMenuItems.get(i);
					if (item.equals(getString(R.string.cls_hide_cancel))
							|| item.equals(getString(R.string.cls_hide))) {
						moreMenuItems.set(i, hideLabel);
					}
				}
			}
		}

		moreMenuDialog.show();

	}

	private void playVideoOnWeb(ClassChatDetailBean item) {
		Intent intent = new Intent();
		Uri uri = Uri.parse(item.video_url + "&df=2");
		intent.setDataAndType(uri, "video/*");
		intent.setAction(Intent.ACTION_VIEW);
		IntentUtils.startActivity(ClassChatDetailActivity.this, intent);
	}

	/**
	 * Requires at least FROYO. The activity chosen depends on the network type string: one case
	 * streams in-app with the URL, the other opens the download screen. Extras are added and the
	 * activity is started only when timelineid is non-empty, so without it nothing opens.
	 */
	private void playVideo(ClassChatDetailBean video) {
		if (video != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				ToastUtils
						.showLong(getString(R.string.videorecoder_lowversion));
				return;
			}
			Intent intent = new Intent();
			String networkType = NetworkUtil.getNetworkType();
			if (networkType.equals("")) {
				// 线上视频播放
				intent.setClass(this, BabyVideoPlayActivity.class);
				intent.putExtra("pathVideo", "" + video.video_url);
				intent.putExtra("isOnLine", true);
			} else {
				intent.setClass(this, VideoDownloadAct.class);

			}
			if (!TextUtils.isEmpty(video.timelineid)) {
				intent.putExtra("bean", video);
				intent.putExtra("from", 1);
				intent.putExtra("isRecordEnter", false);
				intent.putExtra("ishuati", false);
				intent.putExtra("canshare", true);
				intent.putExtra("video_definition",
						video.original_definition);
				IntentUtils.startActivity(this, intent);
			}
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			playVideoOnWeb(video);
		}
	}

	/**
	 * Inflates the post header with no parent and adds it to the list as a header view. Both
	 * header buttons get a minimum width of 60dp converted to pixels. The pin helper starts in its
	 * unpinned look; refreshHeader later sets its final state.
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.class_detail_header, null);
		listView.addHeaderView(headerView);

		contentLayout = headerView.findViewById(R.id.ll_content);
		avatarView = (ImageView) headerView.findViewById(R.id.img_avatar);
		nameView = (TextView) headerView.findViewById(R.id.textUserName);
		dateView = (TextView) headerView.findViewById(R.id.textDate);
		commentCountView = (TextView) headerView
				.findViewById(R.id.classdetail_comment_count);
		viewCountView = (TextView) headerView.findViewById(R.id.text_viewcount);
		topInfoView = (TextView) headerView.findViewById(R.id.classdetail_istop_info);
		contentView = (TextViewConsume) headerView.findViewById(R.id.textContent);
		photoGrid = (CustomGridView) headerView.findViewById(R.id.gridPhotoList);
		singleImage = (ImageView) headerView.findViewById(R.id.imgbig_single);
		coverMask = (ImageView) headerView.findViewById(R.id.img_mengceng);
		playView = headerView.findViewById(R.id.img_play);
		likeIconView = headerView.findViewById(R.id.tv_like_icon);
		likeItemsView = (TextViewConsume) headerView.findViewById(R.id.chatdetail_like_items);
		likeButton = (ReplyTextLayout) headerView.findViewById(R.id.text_chatlist_detail_zan);
		topButton = headerView.findViewById(R.id.text_chatlist_detail_top);
		int w = DensityUtils.dp2px(this, 60.0F);
		likeButton.setMinimumWidth(w);
		topButton.setMinimumWidth(w);
		topButtonHelper = new IconTextBuilder(topButton);
		highlightColor = getColorById(R.color._fddd33);
		textColor = getColorById(R.color._666666);
		grayColor = getColorById(R.color._b4b5b6);
		likeButton.setIconAndTextRes(R.drawable.icon_like_nomal, R.string.zan);
		topButtonHelper
				.setIconAndText("Q", R.string.chatdetail_top)
				.setTextColors(grayColor, textColor)
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F, 12.0F);
	}

	/**
	 * Binds the whole header from detailBean and creates a new reply adapter over the shared
	 * messageList. For server data buildReplyList has already filled that list. It runs once for
	 * the list-bean prefill and again on every detail response, so all listeners and images are
	 * set again each time.
	 */
	private void bindDetailView() {
		adapter = new ClassDetailAdapter(this, messageList, checkinId);
		listView.setAdapter(adapter);
		// A tap on the post body wraps the post text in a throwaway message so that showCopyMenu
		// and copyReplyText can copy it the same way they copy a reply.
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedMessage = new ClassDetailMessageBean();
				clickedMessage.reply = new ClassDetailMessageReplyBean();
				clickedMessage.reply.content = detailBean.content;
				showCopyMenu();
			}
		});

		ImageLoadHelper.loadHead(this, detailBean.photo,
				avatarView);

		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyTarget = null;
				if (detailBean != null) {
					Intent intent = new Intent();
					intent.putExtra("targetid", detailBean.memberid);
					intent.putExtra("showName", detailBean.nick);
					intent.putExtra("showIconUrl", detailBean.photo);
					intent.putExtra("checkinid", checkinId);
					intent.putExtra("intent_imid", detailBean.imid);
					intent.putExtra("intent_mtype", detailBean.mtype);
					if (checkinBean != null) {
						intent.putExtra("classid", checkinBean.classid);
						intent.putExtra("classname", checkinBean.classname);
					}
					Bundle b = new Bundle();
					b.putString("INTENT_USER_NAME", detailBean.nick);
					b.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(detailBean.memberid));
					intent.putExtras(b);
					IntentHelper.setupUserHome(ClassChatDetailActivity.this, intent);

					IntentUtils.startActivity(ClassChatDetailActivity.this, intent);
				}
			}

		});

		nameView.setText(detailBean.nick);

		nick = detailBean.nick;
		if (!TextUtils.isEmpty(detailBean.createdatetime)) {
			// createdatetime is in seconds: 1500 becomes 1,500,000 ms before formatting. When it
			// parses to 0, the current time is shown instead.
			if (ColorUtils.parseLong(detailBean.createdatetime) == 0) {
				dateView.setText(DateUtils2.format(System
						.currentTimeMillis()));
			} else {
				dateView.setText(DateUtils2.format(ColorUtils.parseLong(detailBean.createdatetime) * 1000));
			}
		}

		refreshHeader();

		// When fcontent is set, the text is drawn as link text, using a link bean built from the
		// link fields. Otherwise the plain content is drawn with expression handling.
		if (TextUtils.isEmpty(detailBean.fcontent)) {
			ExpressionUtil.getInstance(this.getApplicationContext()).setText(
					contentView, detailBean.content);
		} else {
			ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(detailBean.links);
			linkBean.ilinks = detailBean.ilinks;
			linkBean.ititle = detailBean.ititle;
			linkBean.ficon = detailBean.ficon;
			linkBean.ftitle = detailBean.ftitle;
			ExpressionUtil.getInstance(this.getApplicationContext()).setLinkText(
					contentView, detailBean.fcontent, linkBean);
		}

		// The media list puts the video first as type 1, then pictures. Pictures are type 3 when
		// vpics is present, and vpics then replaces pics in place; otherwise they are type 2. For
		// example, a video and three pictures give four items.
		mediaItems = new ArrayList<>();
		mediaItems.clear();
		if (!TextUtils.isEmpty(detailBean.video_url) && !"null".equals(detailBean.video_url)) {
			ClassDetailImgBean videoBean = new ClassDetailImgBean();
			videoBean.setImgulrString(detailBean.video_thum);
			videoBean.setVedioUrl(detailBean.video_url);
			videoBean.setType(1);
			videoBean.setVideo_status(detailBean.video_status);
			videoBean.setVideo_length(detailBean.video_length);
			videoBean.setVideo_size(detailBean.video_size);
			mediaItems.add(videoBean);
			// A video_status of "1" triggers a query to the external video service. Its answer may
			// then rewrite the status through updateVideoStatus.
			if ("1".equals(detailBean.video_status)) {
				loadPolyvVideo(videoBean);
			}
		}
		if (detailBean.pics != null) {
			if (detailBean.vpics != null && detailBean.vpics.size() > 0) {
				detailBean.pics.clear();
				detailBean.pics.addAll(detailBean.vpics);
			}
			for (int i = 0; i < detailBean.pics.size(); i++) {
				ClassDetailImgBean imgBean = new ClassDetailImgBean();
				imgBean.setImgulrString(detailBean.pics.get(i));
				if (detailBean.vpics != null && detailBean.vpics.size() > 0) {
					imgBean.setType(3);
				} else {
					imgBean.setType(2);
				}
				mediaItems.add(imgBean);
			}
		}

		coverMask.setVisibility(View.GONE);
		playView.setVisibility(View.GONE);
		singleImage.setVisibility(View.GONE);
		photoGrid.setVisibility(View.GONE);

		// Exactly one item is shown as a single large image. For a video the mask and play icon
		// appear, and both views start playback. Two or more items go to the grid, and no media
		// leaves all four views hidden.
		if (mediaItems.size() == 1) {

			singleImage.setVisibility(View.VISIBLE);
			loadCover(singleImage, mediaItems.get(0).getType() == 1);
			String path = mediaItems.get(0).getImgulrString();

			if (mediaItems.get(0).getType() == 1) {
				ImageLoadHelper.loadWithLoadingColor(this, path,
						singleImage);
				coverMask.setVisibility(View.VISIBLE);
				playView.setVisibility(View.VISIBLE);
				View.OnClickListener videoPlayListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(detailBean);
					}

				};
				playView.setOnClickListener(videoPlayListener);
				singleImage.setOnClickListener(videoPlayListener);
			} else {
				ImageLoadHelper.loadWithLoadingColor(this, path,
						singleImage);
				singleImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ClassChatDetailActivity.this,
								BigImageActivity.class);
						Bundle b = new Bundle();
						// The viewer gets a one-element list holding only the first picture,
						// opened at position 0.
						ArrayList<String> bigImages = new ArrayList<String>() {
							private static final long serialVersionUID = 1L;

							{
								add(detailBean.pics.get(0));
							}
						};
						b.putSerializable("pics", bigImages);
						b.putInt("position", 0);
						b.putString("unique_id", detailBean.unique_id);
						b.putString("content", detailBean.content);
						b.putBoolean("ishuati", false);
						b.putString("rid", detailBean.timelineid);
						b.putBoolean("isClassChatList",
								true);

						intent.putExtras(b);
						IntentUtils.startActivity(
								ClassChatDetailActivity.this,
								intent);
						UmengEventTracker.getInstance().trackDetailShare(ClassChatDetailActivity.this, 6);
					}
				});

			}

		} else if (mediaItems.size() > 1) {
			photoGrid.setVisibility(View.VISIBLE);

			// Grid cells are sized from the screen width minus 74dp of margin.
			imageGridAdapter = new ImageGridAdapter(this,
					photoGrid, AppUtils.getScreenWidthMinus(this, DensityUtils.dp2px(context, 74.0F)),
					mediaItems);
			photoGrid.setAdapter(imageGridAdapter);
			photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					// With a video, grid position 0 plays it and every later position is shifted
					// by one into pics. For example, tapping position 2 opens picture index 1.
					// Without a video, the position indexes pics directly.
					if (detailBean.video_url != null
							&& !detailBean.video_url.equals("")) {
						if (pos == 0) {
							playVideo(detailBean);
						} else {
							Intent intent = new Intent();
							intent.setClass(ClassChatDetailActivity.this,
									BigImageActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("pics", detailBean.pics);
							b.putInt("position", pos - 1);
							b.putString("unique_id", detailBean.unique_id);
							b.putString("content", detailBean.content);
							b.putBoolean("ishuati", false);
							b.putString("rid", detailBean.timelineid);
							b.putBoolean(
									"isClassChatList",
									true);

							intent.putExtras(b);
							IntentUtils.startActivity(
									ClassChatDetailActivity.this,
									intent);
							UmengEventTracker
									.getInstance()
									.trackDetailShare(ClassChatDetailActivity.this, 6);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(ClassChatDetailActivity.this,
								BigImageActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("pics", detailBean.pics);
						b.putInt("position", pos);
						b.putString("unique_id", detailBean.unique_id);
						b.putString("content", detailBean.content);
						b.putBoolean("ishuati", false);
						b.putString("rid", detailBean.timelineid);
						b.putBoolean(
								"isClassChatList",
								true);

						intent.putExtras(b);
						IntentUtils.startActivity(
								ClassChatDetailActivity.this,
								intent);
					}
				}
			});
		}

		if (detailBean.like != null) {
			LogUtil.debug("LIKE", "like3");
			showLikes(detailBean.like);
		}


		bindInsurance(detailBean.insurance);
	}

	/**
	 * The helper is created once, with the section hidden. A null insurance hides the section.
	 * Otherwise its texts and image are filled, and the bean is stored under tag_container for the
	 * secure_layout click to read.
	 */
	private void bindInsurance(InsuranceBean insurance) {
		if (insuranceHelper == null) {
			insuranceHelper = ViewHelper.create(headerView.findViewById(R.id.secure_layout)).setVisible(R.id.secure_layout,
					false).setBackgroundColor(R.id.secure_layout, R.color.background);
		}
		if (insurance == null) {
			insuranceHelper.setVisible(R.id.secure_layout, false);
		} else {
			insuranceHelper.setVisible(R.id.secure_layout, true).setText(R.id.tv_secure_title, insurance.getShowSpan()).setText(R.id.tv_secure_content, insurance.content).setOnClickListener(R.id.secure_layout, this)
					.setTag(R.id.secure_layout, R.id.tag_container, insurance);
			ImageView secureImageView = (ImageView) insuranceHelper.getView(R.id.secure_image);
			ImageLoadHelper.loadNothingIcon(this,
					insurance.image_url, secureImageView);
		}
	}

	/**
	 * Opens the insurance URL only when the bean exists and has a non-empty URL.
	 */
	private void openInsurance(InsuranceBean insurance) {
		if (insurance != null && !TextUtils.isEmpty(insurance.insurance_url)) {
			IntentUtils.openUrl(this, insurance.insurance_url);
		}
	}

	private ImageView coverMask;

	private View playView;

	private TextView titleView;

	/**
	 * Sizes the single image before it loads. The size source falls back to the first size entry,
	 * or to null, when either the video thumbnail or original_definition is empty. The limit is
	 * 0.512 of the screen width for video and half of it otherwise: on a 1080 px screen that is
	 * 552.96 or 540. The half uses integer division, so 1081 also gives 540.
	 */
	private void loadCover(ImageView image, boolean isVideo) {

		String url = detailBean.video_thum;
		String thumb = detailBean.original_definition;
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(thumb)) {

			if (detailBean != null && detailBean.pics != null
					&& detailBean.size != null
					&& detailBean.size.size() != 0) {
				thumb = detailBean.size.get(0);

			} else {
				thumb = null;
			}
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		float imageMaxSize = isVideo ? screenWidth * 0.512f : screenWidth / 2;
		AppUtils.applyImageSize(context, image, isVideo,
				thumb, imageMaxSize);

	}

	/**
	 * Wraps each server reply in a message bean carrying the post's roleid, and copies the quote
	 * when there is one. When reply is null it returns before clearing, so the previous list stays
	 * in place.
	 */
	private void buildReplyList() {
		if (detailBean.reply == null) return;
		messageList.clear();
		for (ClassDetailMessageReplyBean replyBean : detailBean.reply) {
			if (replyBean.quote == null) {
				ClassDetailMessageBean messageBean = new ClassDetailMessageBean();
				messageBean.roleid = detailBean.roleid;
				messageBean.reply = replyBean;
				messageList.add(messageBean);
			} else {
				ClassDetailMessageBean messageBean = new ClassDetailMessageBean();
				messageBean.roleid = detailBean.roleid;
				messageBean.reply = replyBean;
				messageBean.quote = replyBean.quote;
				messageList.add(messageBean);
			}

		}
	}

	/**
	 * useCache is given to RequestParams: true for the first load and for retries after failure,
	 * false for pull refresh and reloads after an action.
	 */
	private void loadDetail(boolean useCache) {
		RequestParams params = new RequestParams(useCache);
		params.put("checkinid", checkinId);
		params.put("timelineid", timelineId);
		params.put("kindergartenid", kindergartenId);
		HttpManager.getInstance().requestServer3Get(
				R.string.teacher_timeline_detail, params,
				responseHandler);
	}

	/**
	 * Ignores responses without a timeline. checkinBean is never null after this runs. checkinId
	 * is overwritten with the server's checkin id, which later requests and the own-reply test in
	 * onClick use. The order matters: buildReplyList fills messageList before bindDetailView
	 * builds the adapter over it.
	 */
	private void onDetailLoaded(ClassChatDetailParseBean detailParse) {
		if (detailParse == null || detailParse.timeline == null) {
			return;
		}
		parseBean = detailParse;
		checkinBean = (detailParse.checkin == null) ? new CheckinClassBean()
				: detailParse.checkin;
		if (detailParse.checkin != null) {
			roleId = detailParse.checkin.roleid;
			checkinId = detailParse.checkin.id;
		}
		if (detailParse.timeline != null) {
			detailBean = detailParse.timeline;
		}
		// The more button shows for the post's own author or for role "3" and hides for role "1".
		// Any other role keeps its current visibility, which starts as GONE from processBiz.
		if (detailBean != null && TextUtils.equals(checkinId, detailBean.checkinid)) {
			rightButton.setVisibility(View.VISIBLE);
			isOwnTimeline = true;
		} else if ("3".equals(roleId)) {
			rightButton.setVisibility(View.VISIBLE);
		} else if ("1".equals(roleId)) {
			rightButton.setVisibility(View.GONE);
		}

		LogUtil.debug(currentPageName + " refreshChatDetail()", "roleidstr="
				+ roleId + ",checkinid=" + checkinId + roleId + ",timelineid="
				+ detailBean.timelineid + ",top=" + detailBean.top
				+ ",status=" + detailBean.status + ",ishimself="
				+ isOwnTimeline);
		buildReplyList();
		bindDetailView();
		adapter.notifyDataSetChanged();
	}

	/**
	 * The video id is the text after the first "vid=" in the URL: "x?vid=ab" gives "ab". A URL
	 * without it throws on the index, which is logged before returning without any request. Only
	 * responses whose error field is 0 are passed on.
	 */
	void loadPolyvVideo(ClassDetailImgBean vedioBean) {

		String vedioUrl = vedioBean.getVedioUrl();
		String vid;
		try {
			vid = vedioUrl.split("vid=")[1];
		} catch (Exception e) {
			LogUtil.error("vid获取失败", e);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("vid", vid);
		params.put("readtoken", "YOUR_POLYV_READTOKEN");
		HttpCallback handler = new HttpCallback() {
			@Override
			public void onSuccess(int requestCode, String value) {
				try {
					JSONObject responseJson = new JSONObject(value);

					if (responseJson.getInt("error") == 0) {
						handleVideoStatus(responseJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String hostname = "http://v.polyv.net/uc/services/rest?method=getById";
		HttpManager.getInstance().requestByUrl(hostname, params,
				handler);
	}

	/**
	 * Updates only the first type-1 item, since the loop breaks after it. Success sets status "3"
	 * and failure sets "2", both in detailBean and in the item, and the same status is reported to
	 * the server. Nothing changes when timelineId is empty.
	 */
	void updateVideoStatus(boolean isSuccess) {

		for (int i = 0; i < mediaItems.size(); i++) {
			if (mediaItems.get(i).getType() != 1) {
				continue;
			}
			if (!TextUtils.isEmpty(timelineId)) {
				ClassDetailImgBean mediaItem = mediaItems.get(i);
				RequestParams params = new RequestParams();
				params.put("timelineid", timelineId);
				if (isSuccess) {
					detailBean.video_status = "3";
					mediaItem.setVideo_status("3");
					params.put("status", "3");
				} else {
					detailBean.video_status = "2";
					mediaItem.setVideo_status("2");
					params.put("status", "2");
				}
				mediaItems.set(i, mediaItem);
				if (imageGridAdapter != null) imageGridAdapter.notifyDataSetChanged();
				HttpManager.getInstance().requestServer3Get(
						R.string.teacher_timeline_videostatus,
						params, responseHandler);
			}
			break;
		}
	}

	/**
	 * Reads the status of the first data element. "60" or "61" counts as success and "51" as
	 * failure; any other value leaves the status unchanged.
	 */
	private void handleVideoStatus(JSONObject responseJson) {
		JSONArray datas = responseJson.optJSONArray("data");
		if (datas.length() > 0) {
			try {
				String status = datas.getJSONObject(0).optString("status");
				String enabled = datas.getJSONObject(0).optString("status");
				if ("60".equals(status) || "61".equals(status)) {
					updateVideoStatus(true);
				} else if ("51".equals(status)) {
					updateVideoStatus(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The bottom bar is shown for any returning result. Code 999, which is what the reply screen
	 * returns on success, reloads the detail without cache, marks replies changed and restores the
	 * draft. Every result is also forwarded to the share SDK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		bottomBar.setVisibility(View.VISIBLE);
		if (resultCode == 999) {
			loadDetail(false);
			replyChanged = true;
			if (data != null) {
				replyContents.add(data.getStringExtra("replyContent"));
				applyQuickReply(data);
			}
		}
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the post delete request with the given type; deleteType keeps it for the response
	 * branch.
	 */
	private void deleteTimeline(int type) {
		deleteType = type;
		RequestParams params = new RequestParams();
		params.put("checkinid", checkinId);
		params.put("timelineid", timelineId);
		params.put("type", String.valueOf(deleteType));

		HttpManager.getInstance().requestServer3Get(
				R.string.teacher_timeline_delete, params,
				responseHandler);
	}

	/**
	 * Deletes the reply in clickedMessage. It does nothing if there is no clicked reply or no
	 * checkinId.
	 */
	private void deleteReply() {
		if (clickedMessage == null || clickedMessage.reply == null || checkinId == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("checkinid", checkinId);
		params.put("replyid", clickedMessage.reply.replyid);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_reply_delete, params, responseHandler);
	}

	/**
	 * Only a failed detail load changes the screen. It shows the failure view with a retry that
	 * reloads with caching allowed, while other failed requests are ignored here.
	 */
	private class ResponseHandler extends HttpCallback {

		@Override
		public void onFailure(int requestCode, Throwable t) {
			if (requestCode == R.string.teacher_timeline_detail
					) {
				ViewUtils.setLoading(loadingIcon, false);
				listView.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				ViewUtils.showLoadFail(adapter, loadFailView,
						new ViewUtils.RetryCallback() {
							@Override
							public void onRetry() {
								ViewUtils.setLoading(loadingIcon, true);
								loadDetail(true);
							}
						});
			}
		}

		@Override
		public void onSuccess(int requestCode, String value) {
			switch (requestCode) {
			case R.string.teacher_timeline_detail:
				// errcode 0 shows the post. 1010 shows the deleted layout and hides the more,
				// reply and share controls. Other codes go to HttpErrorHandler. In every case,
				// including a null parse, the spinner stops and the list is shown.
				detailParse = GsonUtil.fromJson(value, ClassChatDetailParseBean.class);
				if (detailParse != null) {
					if (detailParse.errcode == 0) {
						bottomBar.setVisibility(View.VISIBLE);
						deletedLayout.setVisibility(View.GONE);
						onDetailLoaded(detailParse);
					} else if (detailParse.errcode == 1010) {
						rightButton.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						shareButton.setVisibility(View.GONE);
						deletedLayout.setVisibility(View.VISIBLE);
					} else {
						HttpErrorHandler.handle(getApplicationContext(),
								detailParse.errcode, detailParse.errmsg);
					}
				}
				ViewUtils.setLoading(loadingIcon, false);
				listView.setVisibility(View.VISIBLE);
				break;
			case R.string.teacher_timelinelike:
				TimelineLikeParseBean likeParse = GsonUtil.fromJson(value, TimelineLikeParseBean.class);
				LogUtil.debug(currentPageName + "点赞或取消点赞", "" + likeParse);
				if (likeParse == null) {
					TaskRewardUtils.completeTask(1, timelineId);
					break;
				}

				// The server's list replaces the local likes, undoing the optimistic guess from
				// onClick. A nonzero delta shows a "+n" points toast.
				if (likeParse.list != null && detailBean != null && detailBean.like != null) {

					likeChanged = true;
					detailBean.like.clear();
					detailBean.like.addAll(likeParse.list);
					LogUtil.debug("LIKE", "like5");
					showLikes(detailBean.like);
					if (likeParse.delta != 0) {

						ToastUtils.show(
								"+"
										+ likeParse.delta
										+ " "
										+ getString(R.string.beiliao_point_text1));
					}
					TaskRewardUtils.completeTask(1, timelineId);
				} else {
					HttpErrorHandler.handle(getApplicationContext(),
							likeParse.errcode, likeParse.errmsg);
				}
				break;
			case R.string.teacher_timelinetop:
				// Re-enabled before parsing, so even a null or failed response lets the user tap
				// again. On success the pin time and nick are recorded locally, since the header
				// reads the nick to decide the pinned state.
				if (topButton != null) topButton.setEnabled(true);
				TopSettingParseBean topParse = GsonUtil.fromJson(value, TopSettingParseBean.class);
				if (topParse == null
						) {
					break;
				}
				if (topParse.errcode == 0) {
					if (isSetTop) {
						ToastUtils
								.showLong(getString(R.string.chatdetail_tip1));
						detailBean.top = "1";
						topChanged = true;
						detailBean.top_time = System.currentTimeMillis() / 1000;
						detailBean.top_checkin_nick = SharedPrefs
								.getString("userName", "");
						refreshHeader();
					} else {
						ToastUtils
								.showLong(getString(R.string.chatdetail_tip2));
						detailBean.top = "0";
						topChanged = true;
						refreshHeader();
					}
				} else {
					ToastUtils.showLong(topParse.errmsg);
				}
				break;
			case R.string.teacher_timeline_delete:
				// Marked changed before parsing, so even an unparsable response makes
				// finishWithResult return detailBean. Type 1 finishes with code 1012 instead of
				// 999. Type 2 keeps the screen open, and the new status picks the hidden or shown
				// toast.
				deleteChanged = true;

				TimeLineDelParseBean delParse = GsonUtil.fromJson(value, TimeLineDelParseBean.class);
				if (delParse == null) {
					break;
				}
				if (delParse.errcode == 0) {
					detailBean.status = delParse.status;
					refreshHeader();
					String toastMsg;
					Intent intent = new Intent();
					if (1 == deleteType) {
						toastMsg = getString(R.string.chatdetail_tip3);
						setResult(1012, intent);
						finish();
					} else {
						if ("3".equals(delParse.status)) {
							toastMsg = getString(R.string.chatdetail_tip4);
						} else {
							toastMsg = getString(R.string.chatdetail_tip_yincangcancel);
						}
					}
					ToastUtils.showLong(toastMsg);
				} else {
					HttpErrorHandler.handle(getApplicationContext(),
							delParse.errcode, delParse.errmsg);
				}
				break;
			// A successful delete reloads the detail without cache and posts a refresh event for
			// the class chat list.
			case R.string.teacher_reply_delete:
				TimelineReplyDeleteParseBean deleteReplyParse = GsonUtil.fromJson(value, TimelineReplyDeleteParseBean.class);
				if (deleteReplyParse == null) {
					break;
				} else if (deleteReplyParse.errcode == 0) {
					ToastUtils.showLong(getString(R.string.delete_success));
					loadDetail(false);
					// 通知班级说说刷新
					EventBus.post(new RefreshClassChatEvent());
				} else {
					HttpErrorHandler.handle(getApplicationContext(),
							deleteReplyParse.errcode, deleteReplyParse.errmsg);
				}
				break;
			// Sets status "3" on the clicked reply and redraws the list, without reloading. The
			// display branch below does the same with status "1".
			case R.string.teacher_reply_hide:// 隐藏教师回复
				BaseBean hideReplyResult = GsonUtil.fromJson(value, BaseBean.class);
				if (hideReplyResult != null && hideReplyResult.errcode == 0) {
					if (clickedMessage != null && clickedMessage.reply != null) {
						clickedMessage.reply.status = "3";
					}
					adapter.notifyDataSetChanged();
					ToastUtils.showShort("隐藏成功");
				}
				break;
			case R.string.teacher_reply_display:// 取消隐藏教师回复
				BaseBean showReplyResult = GsonUtil.fromJson(value, BaseBean.class);
				if (showReplyResult != null && showReplyResult.errcode == 0) {
					if (clickedMessage != null && clickedMessage.reply != null) {
						clickedMessage.reply.status = "1";
					}
					adapter.notifyDataSetChanged();
					ToastUtils.showShort("取消隐藏成功");
				}
				break;

			default:
				break;
			}
			// Runs after every successful response, whatever its type, so a pull refresh always
			// ends here.
			listView.stopRefresh();

		}

	}

	/**
	 * Resets the share mode that processBiz set, then releases the share SDK after the base class
	 * has been destroyed.
	 */
	@Override
	protected void onDestroy() {
		UmengEventTracker.getInstance().detailShareMode = 0;
		ViewUtils.setLoading(loadingIcon, true);
		BitmapUtil.recycle(delIconView);
		super.onDestroy();
		UMShareAPI.get(this).release();
	}

	/**
	 * Opens the reply screen, carrying the current draft so unsent text and images survive between
	 * openings. The result is handled in onActivityResult, which checks only the result code 999,
	 * not the request code.
	 */
	private void openQuickReply(String replyId, String checkinId, String nick,
			String timelineId, String memberid) {

		try {
			JSONObject object = new JSONObject();
			if (checkinBean != null) {
				object.put("kid", checkinBean.kindergartenid);
				object.put("classid", checkinBean.classid);
			}
			UmengUtils.onEvent(this, getString(R.string.event_click_reply), object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, QuickReplyActivity.class);
		intent.putExtra("replyid", replyId);
		intent.putExtra("checkinid", checkinId);
		intent.putExtra("nick", nick);
		intent.putExtra("timelineid", timelineId);
		intent.putExtra("quickReplyContent", quickReplyContent);
		intent.putExtra("quickReplyImages", quickReplyImages);
		intent.putExtra("checkinBean", checkinBean);
		intent.putExtra("ClassChatDetailActivity", "ClassChatDetailActivity");
		ClassChatItemDataBean.ReplyData replyData = new ClassChatItemDataBean.ReplyData();
		replyData.memberid = memberid;
		replyData.nick = nick;
		intent.putExtra("ReplyData", (android.os.Parcelable) replyData);
		startActivityForResult(intent, 0x378);
	}// end openQuickReply

	/**
	 * The flag selects the API: true sends the cancel-sync request and false sends the sync
	 * request. A loading indicator is shown while it runs.
	 */
	private void setSyncTimeline(boolean isSyncEd, String kindergartenId, String timelineId) {
		RequestParams params = new RequestParams();
		params.showLoading(this, true);
		params.put("timelineid", timelineId);
		params.put("kindergartenid", kindergartenId);

		int requestCode;
		if (isSyncEd) {
			requestCode = R.string.teacher_timeline_cancelSyncTimelineWeb;
		} else {
			requestCode = R.string.teacher_timeline_syncTimelineWeb;
		}
		HttpManager.getInstance().requestServer3Get(requestCode,
				params, responseHandler);

	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * Sets only replyDeleteFlag, so on confirm the listener reaches its third branch and calls
	 * deleteReply.
	 */
	private void showDeleteReplyDialog() {

		prepareConfirmDialog();
		confirmDialogBean.mContent = getString(R.string.delete_timelinereply);
		confirmListener.replyDeleteFlag = true;
		showDialogConfirm(confirmDialogBean);
	}

	/**
	 * A non-empty replyId makes this the first branch the listener checks on confirm. isHide picks
	 * between the hide and display APIs.
	 */
	private void showHideReplyConfirm(boolean isHide, String replyId) {
		String tip = getString(
				isHide ? R.string.hide_reply : R.string.hide_reply_cancel);
		prepareConfirmDialog();
		confirmDialogBean.mContent = tip;
		confirmListener.hideFlag = isHide;
		confirmListener.replyId = replyId;
		showDialogConfirm(confirmDialogBean);
	}

	/**
	 * deleteType 1 asks to delete. Any other value asks to hide or unhide, worded from the current
	 * status; a status of "3" gets the unhide wording.
	 */
	private void showTimelineConfirm(int deleteType, int position2) {
		String tip;
		if (deleteType == 1) {
			tip = getString(R.string.delete_timeline);
		} else {
			tip = (detailBean != null && "3".equals(detailBean.status))
					? getString(R.string.yincang_timeline_cancel)
					: getString(R.string.yincang_timeline);
		}
		prepareConfirmDialog();
		confirmDialogBean.mContent = tip;
		confirmListener.deleteType = deleteType;
		showDialogConfirm(confirmDialogBean);
	}

	/**
	 * The dialog bean and listener are shared by every confirm and created once. Each use clears
	 * replyId, deleteType and replyDeleteFlag, so a choice from an earlier dialog cannot run
	 * again. hideFlag is not cleared, but it is read only when replyId is set.
	 */
	private void prepareConfirmDialog() {
		if (confirmDialogBean == null) {
			confirmDialogBean = new DialogConfirmBean();
			confirmListener = new ConfirmDialogListener();
			confirmDialogBean.mOnClickBtn = confirmListener;
		}
		confirmDialogBean.btnType = 0;
		confirmListener.replyId = "";
		confirmListener.deleteType = -1;
		confirmListener.replyDeleteFlag = false;
	}

	/**
	 * Acts only on button position 1. It checks the fields in this order: a reply id hides or
	 * shows that reply, a positive deleteType deletes or hides the post, and replyDeleteFlag
	 * deletes the clicked reply. With all fields cleared, as for the closed-class tip, it does
	 * nothing.
	 */
	private class ConfirmDialogListener extends DialogClickListener {

		public int deleteType;
		public String replyId;
		public boolean hideFlag;
		public boolean replyDeleteFlag;

		@Override
		public void onClickBtn(View v, int position) {
			if (position == 1) {
				if (!TextUtils.isEmpty(replyId)) {
					hideReply(hideFlag, replyId);
				} else if (deleteType > 0) {
					deleteTimeline(deleteType);
				} else if (replyDeleteFlag) {
					deleteReply();
				}
			}
		}
	}

	/**
	 * true calls the hide API and false calls the display API. The matching response branch
	 * updates the reply's status.
	 */
	private void hideReply(boolean isHide, String replyId) {
		RequestParams params = new RequestParams();
		params.put("replyid", replyId);
		int apiCode = isHide ? R.string.teacher_reply_hide
				: R.string.teacher_reply_display;
		HttpManager.getInstance().requestServer3Get(apiCode, params, responseHandler);
	}

}
