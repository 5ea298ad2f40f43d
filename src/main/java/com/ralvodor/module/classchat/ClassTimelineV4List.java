package com.ralvodor.module.classchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.drawable.RoundBackground;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.KindergartenExpandEvent;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.fragment.classchat.TimelineContract;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.igexin.PushMessageHandler;
import com.ralvodor.parseBean.CheckinClassParseBean;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatAllTopListAty;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.AdsBannerAdapter;
import com.ralvodor.teacher.adapter.TopListAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.ShadeProcessBar;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.feature.TimelineHomeHeader;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.ralvodor.viewopt.ClassChatListAdapter;
import com.ralvodor.viewopt.ExpandableListAdapterBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teacher-side timeline for one class or a whole kindergarten. It is driven by a ClassChatModel
 * presenter that is replaced on each selection.
 */
public class ClassTimelineV4List extends FrameBaseActivity implements TimelineContract.ClassHomeView {

	public static long preTT = 0;

	ClassChatModel homePresenter;
	/**
	 * Static, so it is shared across instances; onActivityResult edits it in place.
	 */
	public static ArrayList<CheckinClassBean> classes = new ArrayList<CheckinClassBean>();

	ExpandableListAdapterBase timelineAdapter;
    LinearLayout messageHeaderLayout ;
	private CustomListView spareListView;
	private Button spareButton;
	private ListDialog spareDialog;
	private ArrayList<String> spareItems;
	private AlertDialog spareAlert;
	private int spareIndex;
	private View spareView;
	private RelativeLayout spareLayout;
	private boolean spareFlag = false;
	private boolean spareState = false;

	private CheckinClassParseBean parseBean;

	private View lifeHeadView;

	public List<CheckinKindergarten> kindergartens = new ArrayList<CheckinKindergarten>();
	public int is_manager = 0;


	private RelativeLayout bannerContainer;
	private BannerView bannerView;
	private TextFont closeAdView;
	CustomListView messageListView ;
	private XExpandableListView listView;
	View messageTopView ;
	TopListAdapter topListAdapter ;




	private View titleView;
	private View bottomLineView;

	private String apiHost = "http://api3.example/apps/parent/android";

	private ArrayList<Info> teacherInfos;

	private ListDialog managerMenuDialog;

	private ListDialog replyMenuDialog;
	private ArrayList<String> replyMenuItems;
	private ListDialog deleteReplyDialog;

    protected ArrayList<Dialog> dialogs;
	private AlertDialog syncLimitDialog;
	private ArrayList<String> managerMenuItems;
	private AlertDialog deleteDialog;
	private AlertDialog hideDialog;
	private ImageView loadingImage;
	private boolean isSingleClass = false;

	/**
	 * Toggles the group at the event's position.
	 */
	public void onEvent(KindergartenExpandEvent event){
		int position = event.getPosition();
		if(listView.isGroupExpanded(position)){
			listView.collapseGroup(position);
		}else {
			listView.expandGroup(position);
		}
	}

	/**显示单个班级的动态**/
	private void showKindergartenClass(Kindergarten.KindergartenClass kindergartenClass){
		// A new presenter is created on every call, so paging state and lists from the previous
		// selection are dropped. The adapter is attached and bound before the request is made, so
		// the response lands in this adapter. is_manager is set to 0, so refreshData and
		// loadMoreData take the class-list branch unless isSingleClass is true.
		UmengEventTracker.getInstance().kinderMode = 1;
		is_manager = 0;
		homePresenter = new ClassChatModel(ClassTimelineV4List.this);
		homePresenter.isAllPublish = false;
		homePresenter.listType = 0;
		homePresenter.pageIndex = 1;
		homePresenter.lastCreateTime = "0";
		homePresenter.classCheckin = kindergartenClass.checkinInfo;
		if (homePresenter.classCheckin != null) {
			homePresenter.checkinId = homePresenter.classCheckin.checkinid;
		    homePresenter.isManager = homePresenter.classCheckin.is_manager;
		}
		timelineAdapter = new ClassChatListAdapter(this, homePresenter);
		listView.setAdapter(timelineAdapter);
		setRefreshing(false);
		timelineAdapter.onListBound(listView);
		homePresenter.requestClassList(true, homePresenter.pageSize,
				homePresenter.pageIndex,homePresenter.lastCreateTime);
		homePresenter.release();
		classNameText.setText(kindergartenClass.className);



		addLifeHeadView(kindergartenClass.checkinInfo);
	}


	/**显示全部动态**/
	private void showManagerClass(Kindergarten.KindergartenClass kindergartenClass){
		// Manager mode uses listType -1, pageIndex 0 and startPage 1, and pages through
		// requestList. is_manager must already be set by the caller, since it is passed to the
		// request. kindergartenClass.kindergarten must be non-null for the title.
		if (kindergartenClass == null) {
			return;
		}
		UmengEventTracker.getInstance().kinderMode = 0;
		homePresenter = new ClassChatModel(ClassTimelineV4List.this);
		homePresenter.isAllPublish = true;
		homePresenter.listType = -1;
		homePresenter.pendingCount = 0;
		homePresenter.startPage = 1;
		homePresenter.pageIndex = 0;
		homePresenter.lastCreateTime = "0";
		homePresenter.classCheckin = kindergartenClass.checkinInfo;
		if (homePresenter.classCheckin != null) {
			homePresenter.checkinId = homePresenter.classCheckin.checkinid;
		    homePresenter.isManager = homePresenter.classCheckin.is_manager;
		}
		timelineAdapter = new ClassChatAdapter(this, homePresenter);
		listView.setAdapter(timelineAdapter);
		setRefreshing(false);
		timelineAdapter.onListBound(listView);
		homePresenter.requestList(true, this.is_manager, homePresenter.pageSize,
				homePresenter.pageIndex, homePresenter.lastCreateTime);

	    classNameText.setText(kindergartenClass.kindergarten.name);

		addLifeHeadView(kindergartenClass.checkinInfo);
	}



	private void onKindergartenSelected(KindergartenListEvent kindergartenListEvent) {
		isSingleClass = false;
		Kindergarten kindergarten = kindergartenListEvent.kindergarten;
		if (kindergartenListEvent.kindergartenClass == null) {


			is_manager = 0;
			Kindergarten.KindergartenClass kindergartenClass = null;
			// Prefers the first class the teacher teaches, falling back to the first class of the
			// kindergarten. The kindergarten must have at least one class or get(0) throws.
			if (kindergarten.teachClasses.size() == 0) {
				kindergartenClass = kindergarten.classes.get(0);
			} else {
				kindergartenClass = kindergarten.teachClasses.get(0);
			}
			// Set before showManagerClass so that later refreshes and load-more calls take the
			// requestList branch.
			isSingleClass = true;
			showManagerClass(kindergartenClass);
			UmengEventTracker.getInstance().trackKinderClass(this, 2);
		} else {
			is_manager = 1;
			showKindergartenClass(kindergartenListEvent.kindergartenClass);
		}
	}


	@Override
	public void responseError(BaseBean baseBean) {
		//检查网络
		if(!NetworkUtil.isConnected(this)||baseBean==null){
			showOnFailView();
			return;
		}
		LogUtil.e("responseError", "=====basisBean" + baseBean.toString());
		//处理其他错误
		HttpErrorHandler.handle(this, baseBean.errcode, baseBean.errmsg);
	}


	/**
	 * 更新数据
	 */
	@Override
	public void notifyDataSetChanged() {
		if(timelineAdapter != null) {
			timelineAdapter.notifyDataSetChanged();
		}

		if(topListAdapter != null){
			// The top list is refreshed only in class-list mode, where is_manager is 0 and
			// isSingleClass is false.
			if(is_manager!=1 && !isSingleClass){
				LogUtil.e("selectClassData", " classHomePresent.topList.size();-->" + homePresenter.topList.size());
				topListAdapter.notifyDataSetChanged();
				updateTopListVisibility();
			}
		}

	}

	private void setRefreshing(boolean refreshing){
		if(listView != null) {
			listView.setRefreshing(refreshing);
		}
	}

	/**
	 * 消息toast 提醒
	 */
	@Override
	public void toastError(int type) {
		// 1 like failed, 2 class graduated, 3 network error; other codes show nothing.
		switch (type) {
			case 1:
				ToastUtils.show(R.string.classchat_like_fail);
				break;
			case 2:
				ToastUtils.showWarning("班级已毕业");
				break;
			case 3:
				ToastUtils.showWarning(R.string.check_net_error);
				break;
			default:
				break;
		}
	}

	@Override
	public void responseLikeData(TimelineLikeParseBean bean) {
		// Toasts only when points changed; for example, delta 5 shows "+5" followed by the points
		// label.
		if (bean.delta != 0) {
			ToastUtils.show("+" + bean.delta + " "+getString(R.string.beiliao_point_text1));
		}
	}


	@Override
	public void responseSyncTimelineWeb(BaseBean basisBean) {
		int type = -1;
		if(basisBean!=null){
			type = basisBean.errcode;
		}
		// errcode 0 marks the current item synced. 5134 means the sync limit is reached and offers
		// to open the removal page. A null bean maps to -1 and does nothing.
		switch (type){
			case 0:
				if (homePresenter.currentListBean != null) {
					homePresenter.currentListBean.setSync(1);
				}
				notifyDataSetChanged();

				// listType 10 and 11 use add wording instead of sync wording.
				ToastUtils.showMessage(homePresenter.listType != 10 && homePresenter.listType != 11 ?
						getString(R.string.webSyncSuccess):getString(R.string.webAddSuccess));
				break;
			case 5134:

				syncLimitDialog = DialogUtils.showDialog(this,getString(R.string.sync_limit),"",0,null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSyncWebPage();
					}
				},getString(R.string.dialogutil_btn_cancel),getString(R.string.sync_remove),4);
				break;
			default:
				break;
		}

	}


	private void openSyncWebPage() {
		if (homePresenter.classCheckin == null) {
			return;
		}
		String host = AppUtils2.getUrl(this,
				"kinder_host");
		String openId = SharedPrefs.getString("openid", "");
		String token = SharedPrefs.getString("accesstoken", "");
		String version = AppUtils2.getVersionName(ClassTimelineV4List.this);
		String kindergartenid = homePresenter.classCheckin.kindergartenid;
		String urlFormat = "";
		// listType 10 opens the recipes page and any other value opens the timeline page, e.g.
		// host/web/timeline/<kindergartenid>?openid=..&token=..&version=..&remove=1.
		if (homePresenter.listType == 10) {
			urlFormat = "%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1";
		} else {
			urlFormat = "%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1";
		}
		String url = String.format(urlFormat, host,
				kindergartenid, openId, token, version);
		AppUtils.openWebViewHideBar(this, url, true);
	}

	@Override
	public void responseSyncWebCancelSuccess(BaseBean basisBean) {
		onSyncCancelled(basisBean);
	}


	private void onSyncCancelled(BaseBean basisBean) {
		int errNo = -1;
		String errMsg = null;

		if(basisBean!=null) {
    		errNo = basisBean.errcode;
    	}

    	if(basisBean!=null) {
    		errMsg = basisBean.errmsg;
    	}

		// The sync flag is cleared whatever the errcode, even for a null bean.
		if (homePresenter.currentListBean != null) {
			homePresenter.currentListBean.setSync(0);
		}
		notifyDataSetChanged();

		ToastUtils.showMessage(homePresenter.listType != 10 && homePresenter.listType != 11 ? getString(R.string.webSyncCancelSuccess) : getString(R.string.webDelSuccess));
	}

	@Override
	public void responseTimelineReView() {

		String message = null;
		int status = 0;
		try{
			// A missing or non-numeric status leaves 0, which matches no branch below and leaves
			// the message null.
			status = Integer.parseInt(homePresenter.currentListBean.data.status);
		}catch(Exception e){
		}
		// In listType -2 the item leaves the list for every outcome. In -1 only a delete (status
		// 2) removes it; hide or show keeps it in place.
		if(homePresenter.listType==-2){
			removeCurrentTimeline();
			if (status == 2) {
				message = getString(R.string.chatdetail_tip3);
			} else if (status == 1) {
				message = getString(R.string.classchat_yihulve);
			} else if (status == 3) {
				message = getString(R.string.chatdetail_tip4);
			}
		}else if(homePresenter.listType==-1){
			if (status == 2) {
				message = getString(R.string.chatdetail_tip3);
				// 已删除，从列表移除
				removeCurrentTimeline();
			} else if (status == 1) {
				message = getString(R.string.chatdetail_tip_yincangcancel);
			} else if (status == 3) {
				message = getString(R.string.chatdetail_tip4);
			}
		}

		ToastUtils.showMessage(message);
	}


	/**
	 * 删除当前行
	 */
	private void removeCurrentTimeline(){
		if(homePresenter.currentListBean!=null){
			homePresenter.chattingList.remove(homePresenter.currentListBean);
		}
		notifyDataSetChanged();
	}

	@Override
	public void responseClassTimelineStyle(TimelineListV2ParseBean timelineListV2ParseBean) {
		handleListData(timelineListV2ParseBean);
	}


	/**
	 * Built once, with positions 0 reply, 1 open URL, 2 delete. The delete entry is removed and
	 * re-added at the end below, so when present it stays at index 2. replyData must be set before
	 * this is called, since its memberid is read unconditionally.
	 */
	@Override
	public void showDeleteReplyMenuWeb() {
		String delete = getString(R.string.pop_shanchu);
		if (replyMenuDialog == null) {
			replyMenuDialog = new ListDialog(this);
			replyMenuItems = new ArrayList<String>(3);
			replyMenuItems.add(getString(com.ralvodor.wallet.R.string.reply));
			replyMenuItems.add(getString(com.ralvodor.wallet.R.string.webview_openurl));
			replyMenuItems.add(delete);
			replyMenuDialog.setItems(replyMenuItems);
			replyMenuDialog
					.setOnItemClickListener(new ListDialog.ItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							switch (position) {
								case 0:
									homePresenter
											.sendReply(
													homePresenter.currentReply.replyid,
													homePresenter.checkinId,
													homePresenter.currentReply.nick,
													homePresenter.replyItem.timelineid,
													homePresenter.currentReply);
									break;
								case 1:
									IntentUtils
											.openUrl(ClassTimelineV4List.this,
													homePresenter.contentText);
									break;
								case 2:
									if (homePresenter.currentReply != null) {
										homePresenter
												.requestReply(
														homePresenter.currentReply.checkinid,
														homePresenter.currentReply.replyid);
									}
									break;

								default:
									break;
							}
						}
					});
			addDialog(replyMenuDialog);
		}

		// 判断是否需要删除回复
		String openId = SharedPrefs.getString("openid", "");
		// Only the current user's own replies get the delete entry.
		if (openId.equals(homePresenter.currentReply.memberid)) {
			// 可以删除自己的评论
			if (!replyMenuItems.contains(delete)) {
				replyMenuItems.add(delete);
			}
		} else {
			// 非自己的回复不能删除
			if (replyMenuItems.contains(delete)) {
				replyMenuItems.remove(delete);
			}
		}

		replyMenuDialog.show();
	}


	@Override
	public void showDeleteReplyMenu() {
		if (deleteReplyDialog == null) {
			deleteReplyDialog = new ListDialog(this);
			ArrayList<String> deleteList = new ArrayList<String>();
			deleteList.add(getString(com.ralvodor.wallet.R.string.delete));
			deleteReplyDialog.setItems(deleteList);
			deleteReplyDialog
					.setOnItemClickListener(new ListDialog.ItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							switch (position) {
								case 0:
									homePresenter.requestReply(
											homePresenter.currentReply.checkinid,
											homePresenter.currentReply.replyid);
									break;
							}
						}
					});
			addDialog(deleteReplyDialog);
		}
		deleteReplyDialog.show();
	}


	/**
	 * Ignores null and already-registered dialogs; the list is created on first use.
	 */
	@Override
	public void addDialog(Dialog dialog) {
		if (dialog == null) {
			return;
		}

		if (dialogs == null) {
			dialogs = new ArrayList<Dialog>();
		}

		if (!dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	/**
	 * Dismisses every dialog still showing, then drops the list so the next addDialog starts a new
	 * one.
	 */
	@Override
	public void releaseDialog() {
		if (dialogs == null) {
			return;
		}

		int size = dialogs.size();
		if (size <= 0) {
			return;
		}

		//依次关闭当前列表中仍在显示的Dialog
		for (int i = 0; i < size; i++) {
			Dialog dialog = dialogs.get(i);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		dialogs.clear();
		dialogs = null;

	}



	// 以下部分为回调
	@Override
	public void clickToReplyItem(Intent intent) {
		intent.setClass(ClassTimelineV4List.this, QuickReplyActivity.class);
		startActivityForResult(intent, 888);
	}

	@Override
	public void jumpToClassChatDetail(Intent intent){
		intent.setClass(ClassTimelineV4List.this, ClassChatDetailActivity.class);
		IntentUtils.startActivityForResult(this, intent, 888);
	}

    @Override
    public void jumpToUserData(Intent intent){
		IntentHelper.setUserDataTarget(this, intent);
		IntentUtils.startActivity(this, intent);
	}
	@Override
	public void listViewReset() {
		listView.stopRefresh();
		listView.stopLoadMore();
		ViewUtils.showLoading(loadingImage, false);
	}



	@Override
	public void setEmptyView() {
		LogUtil.e("EmptyView", " setEmptyView ----->1");
		ViewUtils.showLoading(loadingImage, false);
		LogUtil.e("EmptyView", " setEmptyView ----->2");
	}


	/**
	 * The item list is cleared and rebuilt on every show, in this order: delete at index 0, up to
	 * three call entries, hide or unhide, then ignore only when listType is -2. The click listener
	 * reads currentListBean at click time, so it acts on whatever item the presenter holds then.
	 */
	@Override
	public void showManagerMenu() {
		if (managerMenuDialog == null) {
			managerMenuItems = new ArrayList<String>();
			managerMenuDialog = new ListDialog(this);
			managerMenuDialog.setItems(managerMenuItems);
			managerMenuDialog
					.setOnItemClickListener(new ListDialog.ItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							// Needs classCheckin and currentListBean.data set; both are
							// dereferenced before the position is checked.
							String kindergartenId = homePresenter.classCheckin.kindergartenid;

							String timelineId = homePresenter.currentListBean.data.timelineid;
							boolean isSync = homePresenter.currentListBean.hasSync();
							JSONObject jsonObject = new JSONObject();
							switch (position) {
								case 0:
									String text = getString(R.string.home_manage_del_dongtai);
									deleteDialog = DialogUtils.showConfirmDialog(ClassTimelineV4List.this,text,new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											deleteDialog.dismiss();
											// 删除
											int status = 2;
											setHideStatus(kindergartenId, timelineId, status);
										}
									},null);
									if(homePresenter.listType == -2){
										try {
											jsonObject.put("kid", kindergartenId);
											UmengUtils.onEvent(ClassTimelineV4List.this, getString(R.string.event_info_monitor_delete_moment),jsonObject);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									break;
								case -1:
									break;
								default:
									// Hide and ignore entries are matched by label rather than
									// index, because zero to three call entries sit between delete
									// and hide and shift their positions. Call entries start with
									// the same prefix that addTeacherCallItems writes.
									String selItem = managerMenuItems.get(position);
									if (selItem.startsWith("打电话")) {
										// Call entries begin at menu index 1, so index 1 maps to
										// teacher 0 and index 3 to teacher 2.
										callTeacher(position - 1);
										if(homePresenter.listType == -2){
											//用户点击打电话
											try {
												jsonObject.put("kid", kindergartenId);
												UmengUtils.onEvent(ClassTimelineV4List.this, getString(R.string.event_info_monitor_call_teacher_click),jsonObject);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else if (selItem.contains("隐藏")) {
										int status = 0;
										try{
											status = Integer.parseInt(homePresenter.currentListBean.data.status);
										}catch(Exception e){}
										// Status 1 means shown and 3 means hidden. A shown item is
										// hidden; anything else is set back to shown, including an
										// unparsable status read as 0.
										final int desc = status==1?3:1;
										final String description = status==1?getString(R.string.home_manage_hide_dongtai):getString(R.string.home_manage_hide_dongtai_cancel);
										hideDialog = DialogUtils.showConfirmDialog(ClassTimelineV4List.this,description,new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												hideDialog.dismiss();
												// 设置隐藏状态
												setHideStatus(kindergartenId, timelineId, desc);
											}
										},null);
										if(homePresenter.listType == -2){
											//用户点击隐藏
											try {
												jsonObject.put("kid", kindergartenId);
												UmengUtils.onEvent(ClassTimelineV4List.this, getString(R.string.event_info_monitor_hide_click),jsonObject);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else if (TextUtils.equals("忽略", selItem)) {
										//点击忽略
										loadClassData(isSync, kindergartenId, timelineId);
										if(homePresenter.listType == -2){
											try {
												jsonObject.put("kid", kindergartenId);
												UmengUtils.onEvent(ClassTimelineV4List.this, getString(R.string.event_info_monitor_ignore_click),jsonObject);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									break;
							}
						}
					});
			addDialog(managerMenuDialog);

		} else {
			managerMenuItems.clear();
		}

		String hideDescription = getString(R.string.cls_hide);
		//判断是否已经是隐藏状态
		if(homePresenter!=null&&homePresenter.currentListBean!=null&&homePresenter.currentListBean.data!=null){

			if("3".equals(homePresenter.currentListBean.data.status)){
				hideDescription = getString(R.string.cls_hide_cancel);
			}
		}
		// Teachers are parsed before the call entries are added, so the entries match this item's
		// class. When no teachers exist for classId, teacherInfos is cleared and no call entries
		// are added.
		loadTeachers(homePresenter.currentListBean.data.classid);
		managerMenuItems.add(getString(R.string.pop_shanchu));
		addTeacherCallItems();
		managerMenuItems.add(hideDescription);

		if (homePresenter.listType == -2) {
			managerMenuItems.add("忽略");
		}
		managerMenuDialog.show();
	}

	/**
	 * At most three teachers get call entries; with five teachers only the first three are listed.
	 */
	private void addTeacherCallItems() {
		// 打电话，最多三位老师
		if (teacherInfos != null) {
			int size = teacherInfos.size();
			if (size > 0) {
				if (size >= 3) {
					size = 3;
				}
				for (int i = 0; i < size; i++) {
					managerMenuItems.add("打电话给" + teacherInfos.get(i).nick);
				}
			}
		}

	}

	private void callTeacher(int position) {
		// Out-of-range positions do nothing.
		if (teacherInfos != null && position >= 0 && position < teacherInfos.size()) {
			String tel = teacherInfos.get(position).mobile;
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
			IntentUtils.startActivity(ClassTimelineV4List.this, intent);
		}
	}

	private void loadClassData(boolean isSync, String kindergartenId,
	                           String timelineId) {
		homePresenter.requestKindergartenList(isSync, timelineId);
	}

	private void loadTeachers(String classId) {
		teacherInfos = null;
		if (homePresenter.listParseBean != null && homePresenter.listParseBean.teachers != null) {
			LogUtil.i("","timelineListParseBean.teachers="+homePresenter.listParseBean.teachers);
			JsonElement array = homePresenter.listParseBean.teachers.get(classId);
			if (array != null) {
				Gson gson = new Gson();
				teacherInfos = gson.fromJson(array, new TypeToken<ArrayList<Info>>() {
				}.getType());
				LogUtil.i("","teachearsInfo="+teacherInfos);
			}
		}
	}

	// 设置隐藏
	private void setHideStatus(String kindergartenId,
	                           String timelineId, int status) {
		// 先设置本地
		if (homePresenter.currentListBean != null && homePresenter.currentListBean.data != null) {
			// The local status is written before the request so that responseTimelineReView, which
			// parses this same field, picks its message from the new value: 2 deleted, 1 shown, 3
			// hidden.
			homePresenter.currentListBean.data.status = "" + status;
		}

		// 通过网络设置是否显示或删除
		homePresenter.requestLikeStatus(kindergartenId, timelineId, status);
	}

	@Override
	public void responseDeleteReply() {
		ToastUtils.showMessage(getString(com.ralvodor.wallet.R.string.delete_success));
	}


	@Override
	public void responseKindergartenAllData(TimelineListV2ParseBean timelineListV2ParseBean) {
		  handleListData(timelineListV2ParseBean);
	}



	@Override
	public void responseClassTimeLineList(TimelineFeedParseBean timelineFeedParseBean){
		  handleFeedData(timelineFeedParseBean);
	}


	public CheckinClassParseBean getParseBean() {
		return this.parseBean;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.class_timelinelist_activity);
	}


	private ClassChatHeaderView lifeHeadHelper;
	private TimelineHomeHeader homeHeader;
	@Override
	protected void findViewById(){
		titleView = findViewById(R.id.class_title_view);
		bottomLineView = findViewById(com.ralvodor.wallet.R.id.view_bottom_line);
		listView = (XExpandableListView) findViewById(R.id.listClassList);

		homeHeader = (TimelineHomeHeader) findViewById(R.id.timeline_header);
		addBannerHeaderView();
		initProgressHeader();
		bindClassNameView();
		loadFailView = findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
		loadingImage = (ImageView)findViewById(com.ralvodor.wallet.R.id.iv_loading);

		switchView = findViewById(R.id.view_switch);
	}

	private  void bindClassNameView(){
		classNameText = (TextView) findViewById(R.id.textClassName);
	}

	/**
	 * The header is wrapped in a LinearLayout and starts hidden; updatePublishProgress shows it.
	 */
	private void initProgressHeader() {
		publishHeaderView = LayoutInflater.from(this).inflate(
				R.layout.class_publish_process_header, null);
		progressBar = (ShadeProcessBar) publishHeaderView
				.findViewById(R.id.animation_view);
		publishProgressText = (TextView) publishHeaderView
				.findViewById(R.id.text_publish_progress);
		publishErrorText = (TextView) publishHeaderView
				.findViewById(R.id.text_publish_error);
		LinearLayout ll = new LinearLayout(this);
		ll.addView(publishHeaderView);
		listView.addHeaderView(ll);
		publishHeaderView.setVisibility(View.GONE);
	}

	private View publishHeaderView;
	private TextView publishProgressText;
	private TextView publishErrorText;
	private ShadeProcessBar progressBar;
	private TextView classNameText;
	private View.OnClickListener outBoxClickListener;
	@Override
	protected void setListener() {
		switchView.setOnClickListener(this);
		listView.setExpandListener(new XExpandableListView.ExpandListener() {

			@Override
			public void onRefresh() {
				refreshData();
				homePresenter.release();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
	}

	public void refreshData(){
		if(homePresenter == null){
			return;
		}
		// Manager and single-class views use requestList with pageIndex 0 and startPage 1. The
		// class view uses requestClassList starting at page 1. These starts must match what
		// showManagerClass and showKindergartenClass set.
		if(is_manager==1 || isSingleClass){ // 教师管理端
			UmengEventTracker.getInstance().kinderMode = 0;
			homePresenter.pendingCount = 0;
			homePresenter.startPage = 1;
			homePresenter.pageIndex = 0;
			homePresenter.lastCreateTime = "0";
			homePresenter.requestList(false, this.is_manager,
					homePresenter.pageSize, homePresenter.pageIndex,
					homePresenter.lastCreateTime);
		}else {
			UmengEventTracker.getInstance().kinderMode = 1;
			homePresenter.listType = 0;
			homePresenter.pageIndex = 1;
            homePresenter.lastCreateTime = "0";
            homePresenter.requestClassList(true,homePresenter.pageSize,homePresenter.pageIndex,homePresenter.lastCreateTime);
		}
	}

	public void loadMoreData() {
		if(homePresenter==null){
			return;
		}
		if(is_manager==1 || isSingleClass){ // 教师管理端
			UmengEventTracker.getInstance().kinderMode = 0;
			if (homePresenter.chattingList != null
					&& homePresenter.chattingList.size() > 0) {
				// The manager list pages by cursor. The listid of the last loaded item is sent as
				// pendingCount with startPage 2, and pageIndex stays as it was. A non-numeric
				// listid throws NumberFormatException.
				homePresenter.pendingCount = Integer.valueOf(homePresenter.chattingList
						.get(homePresenter.chattingList.size()-1).listid);
			} else {
				homePresenter.pendingCount = 0;
			}
			homePresenter.startPage = 2;
			homePresenter.requestList(false, this.is_manager,
					homePresenter.pageSize, homePresenter.pageIndex, homePresenter.lastCreateTime);
		}else {
			UmengEventTracker.getInstance().kinderMode = 1;
			// The class list pages by number. For example, after a refresh sets 1, the first
			// load-more asks for page 2.
			homePresenter.pageIndex = homePresenter.pageIndex+1;
			LogUtil.e("isPageAdd","=====currpage======>"+homePresenter.pageIndex);

			homePresenter.requestClassList(false,homePresenter.pageSize,homePresenter.pageIndex,homePresenter.lastCreateTime);

		}
	}


	/**
	 * The receiver is registered before loading and unregistered in onDestroy. Connectivity
	 * broadcasts carry no publish list and match neither branch of the receiver.
	 */
	@Override
	protected void processBiz() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.addAction("android.ralvodor.publishdetail.viewUpdate");
		intent.addAction("android.ralvodor.publishdetail.ENDUPDATE");
		intent.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
		LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, intent);
		ViewUtils.showLoading(loadingImage, true);
		String checkinid = getIntent().getStringExtra("checkinid");
		String classid = getIntent().getStringExtra("classid");
		String className = getIntent().getStringExtra("classname");
		String kindergartenid = getIntent().getStringExtra("kindergartenid");
		String kindergartenName = getIntent().getStringExtra("kindergartenname");

		// The class is built from intent extras; absent extras leave null ids. kindergarten and
		// its detail are created empty rather than left null, and roleid is fixed to "3".
		Kindergarten.KindergartenClass kindergartenClass = new Kindergarten.KindergartenClass();
		kindergartenClass.checkinInfo = new CheckinClassBean();
		kindergartenClass.checkinInfo.checkinid = checkinid;
		kindergartenClass.checkinInfo.classid = classid;
		kindergartenClass.checkinInfo.classname = className;
		kindergartenClass.checkinInfo.kindergartenid = kindergartenid;
		kindergartenClass.checkinInfo.kindergartenname = kindergartenName;

		kindergartenClass.checkinInfo.roleid = "3";
		kindergartenClass.kindergarten = new Kindergarten();
		kindergartenClass.kindergarten.detail = new KindergartenParseBean.Kindergarten();
		kindergartenClass.className = className;
		showKindergartenClass(kindergartenClass);
	}


	private ArrayList<ChatdetailPublish> publishList = new ArrayList<ChatdetailPublish>();
	private BroadcastReceiver publishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			ArrayList<ChatdetailPublish> list = null;
			if (intent != null) {
				action = intent.getAction();
				list = (ArrayList<ChatdetailPublish>) intent
						.getSerializableExtra("chatdetailPublishs");
			}
			// Progress broadcasts replace publishList wholesale with the list they carry. A
			// broadcast without a list is ignored.
			if ("android.ralvodor.publishdetail.viewUpdate".equals(action)
					|| "android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) {
				if(list==null){
					return;
				}

				publishList.clear();
				publishList.addAll(list);

				updatePublishProgress(publishList);
			}
			// The end broadcast also reloads the timeline after updating the header. With no list
			// attached, nothing is reloaded.
			if("android.ralvodor.publishdetail.ENDUPDATE".equals(action)){
				if(list==null){
					return;
				}

				publishList.clear();
				publishList.addAll(list);
				updatePublishProgress(publishList);
				refreshData();
			}
		}

	};

	private void showPublishProgress() {
		if (progressBar != null && publishHeaderView != null) {
			publishHeaderView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.startShade();
		}
	}

	private void hidePublishProgress() {
		if (progressBar != null && publishHeaderView != null) {
			progressBar.stopShade();
			progressBar.setVisibility(View.GONE);
			publishHeaderView.setVisibility(View.GONE);
		}
	}

	// 根据发件箱中的发布状态刷新进度头部
	private void updatePublishProgress(ArrayList<ChatdetailPublish> list) {
		// Counts outbox items by statu: -1 failed, 1 sending, 3 paused. progress is the highest
		// item progress and never drops below 1. The error row wins whenever any item failed or
		// nothing is sending or paused, so an empty list also shows it, with a count of 0.
		// Example: one item sending at 40 and one paused at 10 gives the paused text with size 2
		// and progress 40.
		if (publishProgressText == null || publishErrorText == null) {
			return;
		}
		// The listener is created and attached to both rows once; later calls reuse it.
		if (outBoxClickListener == null) {
			outBoxClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ClassTimelineV4List.this, OutBoxActivity.class));
				}
			};
			((ViewGroup) publishProgressText.getParent()).setOnClickListener(outBoxClickListener);
			((ViewGroup) publishErrorText.getParent()).setOnClickListener(outBoxClickListener);
		}
		int size = list != null ? list.size() : 0;
		int sending = 0;
		int paused = 0;
		int failed = 0;
		boolean compressing = false;
		int progress = 1;
		for (int i = 0; i < size; i++) {
			ChatdetailPublish publish = list.get(i);
			if (publish.statu == -1) {
				failed++;
			} else if (publish.statu == 1) {
				sending++;
				// Overwritten by each sending item, so it reflects only the last sending item in
				// the list.
				compressing = publish.videoStatus == 0 && publish.isHasSendVideo && publish.progress <= 1;
			} else if (publish.statu == 3) {
				paused++;
			}
			if (progress < publish.progress) {
				progress = publish.progress;
			}
		}
		if ((sending <= 0 && paused <= 0) || failed != 0) {
			((ViewGroup) publishProgressText.getParent()).setVisibility(View.GONE);
			((ViewGroup) publishErrorText.getParent()).setVisibility(View.VISIBLE);
			publishErrorText.setText(getString(R.string.classchat_sendfail, failed));
			hidePublishProgress();
		} else {
			((ViewGroup) publishProgressText.getParent()).setVisibility(View.VISIBLE);
			((ViewGroup) publishErrorText.getParent()).setVisibility(View.GONE);
			if (paused > 0) {
				publishProgressText.setText(getString(R.string.classchat_sendpause, size, progress));
			} else if (compressing) {
				publishProgressText.setText(R.string.classchat_video_compress);
			} else {
				publishProgressText.setText(getString(R.string.classchat_sending, size, progress));
			}
			showPublishProgress();
		}
		LogUtil.i(String.format("isTarget=%s,sending=%s,pause=%s,fail=%s,progress=%s", "", sending,
				paused, failed, progress));
	}

	/**
	 * Unregisters the receiver from processBiz and dismisses tracked dialogs before
	 * super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				publishReceiver);
		PushMessageHandler.getInstance().setChatListener(null);
		ViewUtils.showLoading(loadingImage, false);
		releaseDialog();
		if(bannerView!=null){
			bannerView.destroy();
			bannerView = null;
		}
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void closePage() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_switch:
				closePage();
				break;
			// Hides the banner and pauses the presenter.
			case R.id.tv_close_ad:
				bannerContainer.setVisibility(View.GONE);
				homePresenter.onPause();
				break;
		}
	}

	/**
	 * 判断相应的包名是否安装
	 *
	 * @param context
	 * @param appPackageName
	 * @return
	 */
	private boolean isPackageInstalled(Context context, String appPackageName) {
		// A null package name always returns false.
		final PackageManager pm = context.getPackageManager();
		boolean found = false;

		// 获取PackageManager中所有安装了的包
		final List<PackageInfo> packages = pm.getInstalledPackages(0);

		for (final PackageInfo info : packages) {
			// 判断是否找到
			if (appPackageName != null && appPackageName.equals(info.packageName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private void openWebPage() {
		Intent intent = new Intent(this,WebviewAct.class);
		String url = AppUtils2.getUrl(this, "kindergarten_wahttodo");
		HashMap<String,String> map = new HashMap<>();
		map.put("isApp","1");
		intent.putExtra("WebViewParm", map);
		intent.putExtra("weburl",url);
		intent.putExtra("encoded",false);
		IntentUtils.startActivity(this, intent);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch keys on resultCode except the last, which also accepts request code 1013.
		// 999 is handed to the presenter by mode, 1003 updates the static classes list, 1012 drops
		// the current item and 5001 reloads. The 888 requests from clickToReplyItem and
		// jumpToClassChatDetail come back here, and only the result code decides what happens.
		if (resultCode == 999) {
			if(is_manager==1){
				LogUtil.e("ClassModel"," onActivityResult is_manager  "+is_manager);
				homePresenter.handleActivityResult(resultCode, data);
			}else{
				LogUtil.e("ClassModel"," onActivityResult is_manager  "+is_manager);
				homePresenter.handleIntentResult(resultCode, data);
			}
		}else if(resultCode == 1003){
			if(data!=null){
				CheckinClassBean checkin = (CheckinClassBean) data.getParcelableExtra("checkin");
				int style = data.getIntExtra("style",0);
				int keywordNum = data.getIntExtra("keywordNum", 0);
				if(style == -2){

					String kid = checkin.kindergartenid;
					LogUtil.d("style="+style+",keywordNum="+keywordNum);
				}
				// Entries are matched by classid and take the returned fields with unread cleared.
				// With style -1, every entry's unread is cleared, matched or not.
				for (int i = 0; i < classes.size(); i++) {
					CheckinClassBean bean = classes.get(i);
					if(bean.classid.equals(checkin.classid)){
						bean.memo = checkin.memo;
						bean.nick = checkin.nick;
						bean.photo = checkin.photo;
						bean.classname = checkin.classname;
						bean.classphoto = checkin.classphoto;
						bean.unread = "0";
						classes.set(i, bean);
					}
					if(style == -1){
						bean.unread = "0";
					}
				}
			}

		}else if(resultCode == 1012) {

			removeCurrentTimeline();

		}else if(resultCode == 5001 || requestCode == 1013){

			refreshData();

		}
		LogUtil.i("requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
	}

	private void handleFeedData(TimelineFeedParseBean timelineFeedParseBean) {
		// Binding happens first. When offline, the fail view is then shown over the bound data.
		homePresenter.handleFeedToList(timelineFeedParseBean, listView);
		LogUtil.e("classchatlist", "adapter count " + timelineAdapter.getGroupCount());
		if (!NetworkUtil.isConnected(this))
			showOnFailView();
	}

	private void handleListData(TimelineListV2ParseBean timelineListV2ParseBean) {
		// Same order as handleFeedData: bind first, then show the fail view when offline.
		homePresenter.handleListToView(timelineListV2ParseBean, listView, isSingleClass);
		if (!NetworkUtil.isConnected(this))
			showOnFailView();
	}


	private View loadFailView;

 @Override
 public void showOnFailView(){
     ViewUtils.showLoading(loadingImage,false);
	 removeEmptyView();
	 ViewUtils.showLoadFail(timelineAdapter, loadFailView, new ViewUtils.LoadingRetryCallback() {
		 @Override
		 public void onRetry() {
			 // Retry only shows the loading spinner; it requests nothing itself.
			 ViewUtils.showLoading(loadingImage,true);
		 }
	 });
 }


	/**
	 * 刷新班级动态界面
	 */
	public void onEventMainThread(RefreshClassChatEvent event) {
			LogUtil.i("RefleshClassChatListEvent", "刷新班级动态界面");
			refreshData();
	}

	public void addBannerHeaderView() {
		bannerHeaderView = LayoutInflater.from(this).inflate(R.layout.class_banner_header, null);
		bannerContainer = (RelativeLayout) bannerHeaderView.findViewById(R.id.rel_banner_view);
		bannerView = (BannerView)bannerHeaderView.findViewById(R.id.bannerView);
		closeAdView = (TextFont) bannerHeaderView.findViewById(R.id.tv_close_ad);
		RoundBackground bg=new RoundBackground(0x33000000,0x33000000);
		bg.setScale(0.5f);
		closeAdView.setBackgroundDrawable(bg);
		closeAdView.setText(TextFont.IconFontHolder.getIcon(closeAdView.getContext(), '{'));
		closeAdView.setOnClickListener(this);
		listView.addHeaderView(bannerHeaderView);
	}
	// 动态消息头部加载
	public void messageHeadView() {
		// The previous message header is removed before a new one is added, so repeated class
		// switches do not stack headers. The new TopListAdapter wraps the topList of the current
		// presenter, so this must run after homePresenter is replaced.
		if (messageHeaderLayout != null) {
			listView.removeHeaderView(messageHeaderLayout);
		}
		messageTopView = LayoutInflater.from(this).inflate(R.layout.classchat_message_top,null);
		messageHeaderLayout= new LinearLayout(this);
		messageHeaderLayout.addView(messageTopView);
		listView.addHeaderView(messageHeaderLayout);
		messageListView = (CustomListView) messageTopView.findViewById(R.id.listMessageList);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassChatListBean bean = homePresenter.topList.get(position);
				// The placeholder is compared by identity. It opens the full top list instead of a
				// single item.
				if(bean==homePresenter.moreTopPlaceholder){

					Intent intent = new Intent(ClassTimelineV4List.this,ClassChatAllTopListAty.class);
					intent.putExtra("checkinid",homePresenter.checkinId);
					IntentUtils.startActivity(ClassTimelineV4List.this,intent);
					try {
						JSONObject json = new JSONObject();
						if(homePresenter.classCheckin != null){
							json.put("kid", homePresenter.classCheckin.kindergartenid);
						}
						UmengUtils.onEvent(ClassTimelineV4List.this, getString(R.string.event_click_all_top_moment),json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					homePresenter.sendComment(bean, new Object[]{true});
					try {
						JSONObject json = new JSONObject();
						if(homePresenter.classCheckin != null){
							json.put("kid", homePresenter.classCheckin.kindergartenid);
							json.put("classid", homePresenter.classCheckin.classid);
						}
						UmengUtils.onEvent(ClassTimelineV4List.this, getString(R.string.event_read_top_moment),json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
         topListAdapter  =   new TopListAdapter(this, homePresenter.topList);
		 messageListView.setAdapter(topListAdapter);
	}

	View switchView;
	private View bannerHeaderView;


    /**
     * Hides the whole top-list container when there are no items.
     */
    private void updateTopListVisibility(){
      if(homePresenter.topList.size()>0){
       ((View) messageListView.getParent()).setVisibility(View.VISIBLE);
      }else{
          ((View) messageListView.getParent()).setVisibility(View.GONE);
      }
	}



	private void refreshUnreadMsg2(KindergartenListEvent event) {
		if (event == null)
			return;

		LogUtil.e(" KindergartenHelper.getInstance().refreshUnreadMsg(kindergartenListEvent, 0");

		KindergartenDataManager.getInstance().startUnreadCheck(event, "0");
	}


	/**
	 * The life header is created only once, with the first checkin passed in; later calls only
	 * rebuild the message header. Unread counts load here once and again on each
	 * ChatNewMessageEvent.
	 */
	public void addLifeHeadView(CheckinClassBean checkinClassBean) {
		if (lifeHeadView == null) {
			lifeHeadHelper = new ClassChatHeaderView(this, checkinClassBean);
			lifeHeadView = lifeHeadHelper.itemView;
			listView.addHeaderView(lifeHeadView);
			loadUnreadCount();
		}
		messageHeadView();
	}


	public void addHeaderView() {

	}

	@Override
	public void refresh(Object... objects) {

	}

	@Override
	public boolean setTimelineHomeHeader(KindergartenStyleBean description, boolean isSelected) {
		return false;
	}

	@Override
	public void removeEmptyView() {
	}



	@Override
	protected void onResume() {
		// bannerView is set in addBannerHeaderView and only cleared in onDestroy, so it is
		// non-null here.
		if(bannerView.canAutoScroll()){
			bannerView.startAutoScroll();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(bannerView.canAutoScroll()){
			bannerView.stopAutoScroll();
		}
		super.onPause();
	}




	@Override
	public void setBannerData(TeacherBannersParseBean teacherBannersParseBean) {
		// A null bean, a non-zero errcode, or a missing or empty list hides the banner and stops
		// here.
		if (teacherBannersParseBean == null || teacherBannersParseBean.errcode != 0 || teacherBannersParseBean.banner == null || teacherBannersParseBean.banner.isEmpty()) {
			bannerContainer.setVisibility(View.GONE);
			return;
		} else {
			bannerContainer.setVisibility(View.VISIBLE);
		}
		int w = teacherBannersParseBean.width;
		int h = teacherBannersParseBean.height;
		if (w > 0 && h > 0) {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			ViewGroup.LayoutParams params = bannerView.getLayoutParams();
			params.width = screenWidth;
			// Keeps the banner's aspect ratio at full screen width. For example, 750x300 on a
			// 1080-pixel screen gives a height of 432. Integer division drops any fraction, and a
			// zero or negative size keeps the layout height.
			params.height = screenWidth * h / w;
			bannerView.setLayoutParams(params);
		}
		List<CommunityParseBean.Ads> list = new ArrayList<>();
		Iterator<TeacherBannersParseBean.BannerBean> it = teacherBannersParseBean.banner.iterator();
		while (it.hasNext()) {
			TeacherBannersParseBean.BannerBean bean = it.next();
			CommunityParseBean.Ads ads = new CommunityParseBean.Ads();
			ads.url = bean.url;
			ads.width = bean.width;
			ads.height = bean.height;
			ads.pic = bean.cover;
			ads.id = bean.ad_id;
			list.add(ads);
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ad is read from the view tag under R.id.img_item. Its id is reported before
				// the URL is opened.
				CommunityParseBean.Ads ads = (CommunityParseBean.Ads) v.getTag(R.id.img_item);
				homePresenter.requestTimeline(String.valueOf(ads.id));
				IntentUtils.openUrl(ClassTimelineV4List.this,ads.url);
			}
		};
		AdsBannerAdapter adapter = new AdsBannerAdapter(this, list, 0,listener);
		bannerView.setAdapter(adapter);
	}

	// 未读消息数量
	private class UnreadCountTask extends AsyncTask<String, Integer, Integer> {

		private Context activityContext;

		public UnreadCountTask(Context context) {
			this.activityContext = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return countUnread(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showUnreadCount(result);
		}

		/**
		 * -1 marks a cancelled task, and showUnreadCount leaves the badge untouched for it. A
		 * count of 0 hides the badge.
		 */
		protected Integer countUnread(String... params) {
			if (isCancelled()) {
				return -1;
			}
			int count = PublicMessageCache.getInstance().countUnreadClassMessages(SharedPrefs.getString("openid", ""));
			LogUtil.i("班级消息未读消息数count="+count);
			return count;
		}

		protected void showUnreadCount(Integer count) {
			if (count != -1) {//当前页面显示角标
				if(lifeHeadHelper!=null){
					if(count > 0){
						lifeHeadHelper.newMsgView.setText(ClassTimelineV4List.this.getResources().getString(R.string.classhome_new_message_num,count));
						lifeHeadHelper.newMsgView.setVisibility(View.VISIBLE);
					}else{
						lifeHeadHelper.newMsgView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void loadUnreadCount() {
		UnreadCountTask task = new UnreadCountTask(this);
		task.execute();
	}

	public void onEvent(ChatNewMessageEvent event) {
		loadUnreadCount();
	}

}
