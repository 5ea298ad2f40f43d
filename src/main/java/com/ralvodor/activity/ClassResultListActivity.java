/*
 * Shows a paged, expandable list of class timeline posts; the integer style extra from the
 * launching intent picks the query, the title, the empty-list text and which long-press menus
 * apply. Every request goes through a ClassHomePresenter, which holds the state this activity and
 * ClassChatAdapter share: the selected class, the current chat item, the chat and top lists and
 * the last timeline response. The presenter calls back through the ClassView methods here.
 * processBiz needs the presenter made in setListener, so that hook must run first. Detail and
 * reply screens report back through onActivityResult, which patches cached items in place and then
 * notifies the adapter.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatItemDataBean.ReplyData;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageQuoteBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.JsCallEvent;
import com.ralvodor.fragment.classhome.ClassHomeContract;
import com.ralvodor.fragment.classhome.ClassHomePresenter;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.google.gson.Gson;
import com.google.gson.p;
import com.google.gson.reflect.TypeToken;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassResultListActivity extends FrameBaseActivity implements ClassHomeContract.ClassView {

	/**
	 * Spinner shown while the first page loads; stopLoading, showEmptyView and onDestroy hide it.
	 */
	private ImageView loadingImage;
	/**
	 * Set to this in processBiz and used inside listeners and when opening web pages, so it is
	 * null until processBiz has run.
	 */
	private ClassResultListActivity self;

	private XExpandableListView classListView;
	private View emptyView;
	private View loadingFailView;
	private View homeView;
	private TextView classNameView;
	private View writeButton;
	private String classId;
	private TextView unreadMsgView;
	private View chatContainer;

	private ClassChatAdapter listAdapter;
	private ClassHomePresenter dataManager;
	private Dialog loadingDialog;

	private String ymdString;//某一天的消息
	private String titleText;//页面标题

	private AlertDialog keywordDialog;
	

	private ListDialog optionDialog;
	private ArrayList<String> pendingItems;
	private Dialog pendingDialog;
	private AlertDialog confirmDialog;
	private ListDialog hideMenuDialog;//隐藏信息菜单dialog
	private ArrayList<String> hideMenuItems;//隐藏信息菜单Items
	/**
	 * Teachers parsed from the last timeline response by loadTeachers. addTeacherPhoneOptions and
	 * dialTeacher index this same list, so a menu position minus one is a list index.
	 */
	private ArrayList<Info> teacherInfos;
	private ListDialog deleteDialog;//删除DiaLog
	private ListDialog moreMenuDialog;
	private ArrayList<String> moreMenuItems;
	
	private AlertDialog syncLimitDialog;//同步上限弹框

	/**
	 * pageIndex and pageOffset are sent only by the class load (style 0) and the type load;
	 * resetPaging and onActivityResult set them back to the first page.
	 */
	private int pageIndex = 1;//当前页码
	private int pageOffset = 0;//偏移offset
	private int pageSize = 10;//每页数量
	private int loadedCount = 0;//已经加载多少页

	/**
	 * onActivityResult compares these codes; every child screen opened here is started with
	 * request code 888.
	 */
	private final int chatRequestCode = 1011;
	private final int refreshResultCode = 1012;

	/**
	 * Bounds of the group indices renderTimeline expands for one response: from expandedIndex
	 * inclusive up to expandLimit exclusive.
	 */
	private int expandLimit = 10;
	private int expandedIndex = 0;

	@Override
	public void loadLayout() {
		setContentView(R.layout.class_result_list_activity);
	}

	@Override
	public void findViewById() {
		loadingFailView = findViewById(R.id.ly_loading_fail);
		chatContainer = findViewById(R.id.class_chat_container);
		homeView = findViewById(R.id.imgToHome);
		classNameView = (TextView) findViewById(R.id.textClassName);
		classListView = (XExpandableListView) findViewById(R.id.listClassList);
		classListView.setPullLoadEnable(true);
		unreadMsgView = (TextView) findViewById(R.id.textUnreadMsg);
		writeButton = findViewById(R.id.imgWrite);
		loadingImage = (ImageView)this.findViewById(R.id.iv_loading);

	}

	@Override
	public void setListener() {
		// The presenter takes this activity as its view, so its results come back through the
		// ClassView callbacks below.
		dataManager = new ClassHomePresenter(this);
		dataManager.fromResultList = true;
		
		homeView.setVisibility(View.VISIBLE);
		homeView.setOnClickListener(this);
		writeButton.setOnClickListener(this);

		// A pull-to-refresh resets all paging counters before reloading; load-more keeps them, so
		// the next request continues from loadedCount.
		classListView.setLoadListener(new XExpandableListView.OnLoadListener() {
			@Override
			public void onRefresh() {
				resetPaging();
			}

			@Override
			public void onLoadMore() {
				loadTimeline(false);
			}
		});

	}

	@Override
	public void processBiz() {
		ViewUtils.setLoadingVisible(loadingImage, true);
		self = this;
		classListView.setVisibility(View.GONE);

		String backString = getIntent().getStringExtra("backString");
		if (backString == null) {
			backString = getString(R.string.back);
		}
		NetworkUtil.setBackText(this, backString);
		// 班级 基本数据
		dataManager.checkinClass = getIntent().getParcelableExtra("classInfo");

		if (dataManager.checkinClass != null) {
			dataManager.checkinId = dataManager.checkinClass.checkinid;
		}
		// Only roleid "3" shows the write button; any other role, or no class extra, hides it.
		if (dataManager.checkinClass != null && "3".equals(dataManager.checkinClass.roleid)) {
			writeButton.setVisibility(View.VISIBLE);
		} else {
			writeButton.setVisibility(View.INVISIBLE);
		}
        dataManager.style = getIntent().getIntExtra("style", 0);
        ymdString = getIntent().getStringExtra("ymdString");


		// titleText stays null when there is no class extra and the style has no case of its own,
		// such as style 0 or 1.
		if (dataManager.checkinClass != null) {
			titleText = dataManager.checkinClass.classname;
		}
        if(dataManager.style != 0){
            if (dataManager.style == 2) { //通知通告
                titleText = getString(R.string.publish_notice);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.style == 3) { // 作业
                titleText = getString(R.string.publish_homework);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.style == 4) {
                titleText = getString(R.string.publish_mealPlan);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.style == 6) { // 日历查询
                titleText = getString(R.string.calender_select_result);;
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.style == -1
                    || dataManager.style == 7
                    || dataManager.style == 11) {
                titleText = getString(R.string.home_oper3);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.style == -2) {
                titleText = getString(R.string.home_oper4);
                writeButton.setVisibility(View.VISIBLE);
                // The cast needs imgWrite to be a Button in the layout; only the style -2 branch
                // relies on that.
                Button writeBtn = (Button) writeButton;
                writeBtn.setText(R.string.classchat_editkeyword);
            }
        }



		setLodingTitle(classNameView, titleText);
		// The unread-count view is shown only for style 1.
		if (dataManager.style == 1) {
			unreadMsgView.setVisibility(View.VISIBLE);
		} else {
			unreadMsgView.setVisibility(View.GONE);
		}

		// The adapter is given the same presenter, so it draws the very chatList and topList that
		// renderTimeline fills.
		listAdapter = new ClassChatAdapter(this, dataManager);
		classListView.setAdapter(listAdapter);
		listAdapter.attachListView(classListView);
		
		LogUtil.info(currentPageName+" process()","style_loadtype="+dataManager.style +",classCheckin="+dataManager.checkinClass);
		TitleBarUtils.bindTitleBar(findViewById(R.id.viewTitle), classListView);
		// firstLoad is true before the first request; fetchTimeline clears it only in its
		// type-load branch, and onActivityResult reads it to choose a reply nick.
		dataManager.firstLoad = true;
		loadTimeline(true);
	}

	@Override
	public void refresh(Object... param) {

	}

	public CheckinClassBean getCheckinClass() {
		return dataManager.checkinClass;
	}

	public int getStyle() {
		return dataManager.style;
	}

	/**
	 * If an "fn" extra exists, a JsCallEvent is posted before finishing. The caller then gets
	 * result code 1003 with the class (when present), the style and keywordNum fixed at 0.
	 */
	private void finishWithResult() {
		String fn = getIntent().getStringExtra("fn");
		if (fn != null) {
			JsCallEvent event = new JsCallEvent(fn);
			EventBus.post(event);
		}
		Intent intent = new Intent();
		if (dataManager.checkinClass != null) {
			intent.putExtra("checkin",dataManager.checkinClass);
		}
		intent.putExtra("style", dataManager.style);
		intent.putExtra("keywordNum", 0);
		setResult(1003, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imgToHome:
			finishWithResult();
			break;
		case R.id.imgWrite:
			if (dataManager.style == -2) {
				//编辑关键词
				HashMap<String, String> params = new HashMap<String, String>();
				// The query carries stored login values; clientid falls back to "1" and
				// kindergartenid to an empty string when no class is known.
				params.put("openid", SharedPrefs.getString("openid", ""));
				params.put("accesstoken", SharedPrefs.getString("accesstoken", ""));
				params.put("clientid", SharedPrefs.getString("clientid", "1"));
				String kid = "";
				if (dataManager.checkinClass!= null) {
					kid = dataManager.checkinClass.kindergartenid;
				}
				params.put("kindergartenid", kid);
				String h5_url = RequestManager.getInstance().buildUrl(R.string.front_kindergarten_keyword, params);
				TitleBarUtils.openWebUrl(self, h5_url, true);
				// 地址带有登录凭证,不写入日志
				LogUtil.debugMsg("编辑关键词");

				// Records an analytics event that carries the kindergarten id when a class is
				// known; the catch covers only JSONObject.put.
				try {
					JSONObject jsobj = new JSONObject();
					if (dataManager.checkinClass != null) {
						jsobj.put("kid", dataManager.checkinClass.kindergartenid);
					}
					UmengUtils.onEvent(self, self.getString(R.string.event_info_monitor_manage_keyword), jsobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void showMoreMenu() {//长按弹出菜单事件

		String delStr = getString(R.string.pop_shanchu);
		if(null == moreMenuDialog) {
			moreMenuDialog = new ListDialog(this);
			moreMenuItems = new ArrayList<String>(3);
			moreMenuItems.add(getString(R.string.reply));
			moreMenuItems.add(getString(R.string.webview_openurl));
			moreMenuItems.add(delStr);
			moreMenuDialog.setItems(moreMenuItems);
			moreMenuDialog.setOnOperItemClickListener(new ListDialog.OnOperItemClickL(){
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position == 0){
						ClassChatItemDataBean nextChatData = dataManager.currentChatData;
						// Both the reply id and the timeline id are the item's timelineid, the
						// presenter's checkinId fills the second argument, and no quote is passed.
						gotoQuickReply(nextChatData.timelineid, dataManager.checkinId, nextChatData.nick,nextChatData.timelineid,null);
					}else if(position == 1){
						String checkUrl = "";
						// With no pressed item or no url, an empty string is passed to openWebUrl.
						if (dataManager.pressedItem != null && dataManager.pressedItem.url != null) {
						checkUrl = dataManager.pressedItem.url;
						}
							TitleBarUtils.openWebUrl(self, checkUrl, true);
					}else if(position == 2){
						showDeleteMenu();
					}
				}
			});
			addDialog(moreMenuDialog);
		}
		if(SharedPrefs.getString("openid", "").equals(dataManager.pressedItem.memberid)){
			if(!moreMenuItems.contains(delStr)) {
				moreMenuItems.add(delStr);
			}
		}else {
			if(moreMenuItems.contains(delStr)) {
				moreMenuItems.remove(delStr);
			}
		}
		moreMenuDialog.show();
	}

	@Override
	public void showDeleteMenu() {
		if (null == deleteDialog) {
			deleteDialog = new ListDialog(this);
			final ArrayList<String> dItems = new ArrayList<String>();
			dItems.add(getString(R.string.delete));
			deleteDialog.setItems(dItems);
			deleteDialog.setOnOperItemClickListener(new ListDialog.OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position == 0){
						dataManager.deleteContent(dataManager.checkinId, dataManager.currentChatData.timelineid);
					}
				}
			});
			addDialog(deleteDialog);
		}
		deleteDialog.show();
	}

	/**
	 * Returns false when no class is known.
	 */
	private boolean isGraduated() {
		if (dataManager.checkinClass != null && dataManager.checkinClass.isGraduated()) {
			return true;
		}
		return false;
	}

	/**
	 * For styles 7, 10 and 11, and only when the last response has syncOnoff set, a click toggles
	 * the item's sync; this needs checkinClass to be non-null. Styles -1 and -2 open the hide
	 * menu, and any other style does nothing.
	 */
	private void handleChatItemClick(ClassChatListBean chatItem) {
		
		if ((dataManager.style == 7 || dataManager.style == 10 || dataManager.style == 11) && dataManager.timelineBean != null && dataManager.timelineBean.syncOnoff) {
			String kindergartenId = dataManager.checkinClass.kindergartenid;
			String timelineId = chatItem.data.timelineid;
			syncTimelineRemote(chatItem.hasSync(), kindergartenId, timelineId);
		} else if (dataManager.style == -1 || dataManager.style == -2){	
			showHideMenu();
		}
	}

	@Override
	public void showHideMenu() {

		
		if (null == hideMenuDialog) {
			hideMenuItems = new ArrayList<String>();
			hideMenuDialog = new ListDialog(this);
			hideMenuDialog.setItems(hideMenuItems);
			hideMenuDialog.setOnOperItemClickListener(new ListDialog.OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (null == dataManager.currentChat || null == dataManager.currentChat.data) {
						return;
					}
					String kindergartenId = dataManager.checkinClass == null ? null : dataManager.checkinClass.kindergartenid;
					String timelineId = dataManager.currentChat.data.timelineid;
					// 关键词列表最后一项为忽略
					int hideIndex = dataManager.style == -2 ? hideMenuItems.size() - 2 : hideMenuItems.size() - 1;
					// Position 0 (delete) sets status 2; the hide entry flips between 3 and 1
					// based on the item's current status.
					if (position == 0) {
						updateStatus(kindergartenId, timelineId, 2);
					} else if (position == hideIndex) {
						//隐藏信息操作
						updateStatus(kindergartenId, timelineId, "3".equals(dataManager.currentChat.data.status) ? 1 : 3);
					} else if (position > hideIndex) {
						updateStatus(kindergartenId, timelineId, 1);
					} else {
						// 老师电话
						dialTeacher(position - 1);
					}
				}

			});

			addDialog(hideMenuDialog);
		} else {
			// The dialog keeps this same list object, so it is cleared and refilled rather than
			// replaced.
			hideMenuItems.clear();
		}
		boolean isHide = false;
		String hideString = getString(R.string.cls_hide);
		// A status of "3" means the item is already hidden, so the entry offers to cancel hiding.
		if (dataManager.currentChat != null && dataManager.currentChat.data != null && "3".equals(dataManager.currentChat.data.status)) {
			isHide = true;
		}
		if (isHide) {
			hideString = getString(R.string.cls_hide_cancel);
		}
		// Teachers are loaded before their call entries are added. If the response has no
		// teachers, the list from an earlier call is kept. currentChat and its data must be
		// non-null here.
		loadTeachers(dataManager.currentChat.data.classid);
		hideMenuItems.add(getString(R.string.pop_shanchu));
		addTeacherPhoneOptions();
		hideMenuItems.add(hideString);
		if(dataManager.style == -2){
			hideMenuItems.add("忽略");
		}

		hideMenuDialog.show();

	}

	@Override
	public void onDeleteSuccess() {
		ToastUtils.showToast(this, this.getString(R.string.delete_success));
	}

	@Override
	public void  onTimelineLoaded(TimelineListV2ParseBean timelineListParseBean) {
		renderTimeline(timelineListParseBean);
	}

	@Override
	public void onMoreTimelineLoaded(TimelineListV2ParseBean timelineListParseBean) {
		renderTimeline(timelineListParseBean);
	}

	@Override
	public void onStatusChanged() {
		int status = 0;
		try {
			status = Integer.parseInt(dataManager.currentChat.data.status);
			
		} catch (Exception e) {
			
		}
		String tip = null;
		if (dataManager.style == -2 ) {
			removeCurrentChat();
			if (status == 2) {
				tip = getString(R.string.chatdetail_tip3);
			} else if (status == 1 ) {
				tip = getString(R.string.classchat_yihulve);
			} else if (status == 3) {
				tip = getString(R.string.chatdetail_tip4);
			}
			
		} else if (dataManager.style == -1) {
			if (status == 2) {
				tip = getString(R.string.chatdetail_tip3);
				removeCurrentChat();
			} else if (status == 1) {
				tip = getString(R.string.chatdetail_tip_yincangcancel);
			} else if (status == 3) {
				tip = getString(R.string.chatdetail_tip4);
			}
		}
		ToastUtils.showToast(getApplication(), tip);
		
	}

	@Override
	public void onSyncResult(BaseBean baseParseBean) {
		int errCode = -1;
		if (baseParseBean != null) {
			errCode = baseParseBean.errcode;
		}
		switch(errCode) {
		case 0:
			if (null != dataManager.currentChat) {
				dataManager.currentChat.setSync(1);
			}
			listAdapter.notifyDataSetChanged();
			String tip = getString(R.string.webSyncSuccess);
			if (dataManager.style == 10 || dataManager.style == 11) {
				tip = getString(R.string.webAddSuccess);
			}
			ToastUtils.showToast(this, tip);
			break;
		case 5134:
			syncLimitDialog = DialogUtils.showDialog(this, getString(R.string.sync_limit), "", 0, null, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == -1) {
						openWebPage();
					}
				}
				
			}, getString(R.string.dialogutil_btn_cancel), getString(R.string.sync_remove), 4);
			break;
		}
	}

	@Override
	public void onSyncCancelResult(BaseBean baseParseBean) {
		onSyncCancelled(baseParseBean);
	}


	
	@Override
	public void onTimelineFeed(TimelineFeedParseBean parseBean) {
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onTeacherBanners(TeacherBannersParseBean parseBean) {
	}

	/**
	 * Adds at most the first three teachers; with five teachers only three call entries appear,
	 * which keeps the hideIndex arithmetic in showHideMenu consistent.
	 */
	private void addTeacherPhoneOptions() {
		if (teacherInfos == null) {
			return;
		}
		final int teacherNum = teacherInfos.size();
		
		if (teacherNum > 0) {
			final int rangeNum = teacherNum >= 3 ? 3 : teacherNum;
			for (int i = 0; i < rangeNum;i++) {
				hideMenuItems.add("打电话给" + teacherInfos.get(i).nick);
			}
		}
	}
	
	/**
	 * An index outside the list is ignored. ACTION_DIAL opens the dialer with the number filled
	 * in; it does not place the call.
	 */
	private void dialTeacher(int p) {
		if (teacherInfos == null) { return ;}
		if (p >= 0 && p < teacherInfos.size()) {
			String phoneNum = teacherInfos.get(p).mobile;
			Uri uri = Uri.parse("tel:" + phoneNum);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			IntentUtils.startActivity(this, it);
		}
	}
	
	/**
	 * 获取老师电话
	 */
	private void loadTeachers(String classid) {
		// The teacher list is replaced only when a value exists for classid; Gson then parses it
		// into a list of Info.
		if (dataManager.timelineBean == null || dataManager.timelineBean.teachers == null) {
			return;
		}
		LogUtil.info(currentPageName, "timelineListParseBean.teachers="+dataManager.timelineBean.teachers, new Object[0]);
		p teachearsString = dataManager.timelineBean.teachers.e(classid);
		if (teachearsString != null) {
			teacherInfos = new Gson().fromJson(teachearsString, new TypeToken<ArrayList<Info>>(){}.getType());
			LogUtil.info(currentPageName, "teachearsInfo=" + teacherInfos, new Object[0]);
		}
	}
	
	/**
	 * The status is written onto the cached item before the request, so onStatusChanged and the
	 * menu label read the requested value.
	 */
	private void updateStatus(String kindergartenId, String timelineId, int status) {
		if (dataManager.currentChat != null && dataManager.currentChat.data != null) {
			dataManager.currentChat.data.status = "" + status;
		}
		dataManager.setTimelineStatus(kindergartenId, timelineId, status);
	}
	/**
	 * For a graduated class only a notice dialog appears. Otherwise QuickReplyActivity opens with
	 * code 888, and its result arrives in onActivityResult, which branches on the result code.
	 */
	private void gotoQuickReply(String timelineId, String kindergartenId, String teacherName, String teacherTimelineId, ReplyData quoteReplyData) {

		boolean isgraduated = isGraduated();
		Intent replyIntent = new Intent();
		if(isgraduated){
			DialogUtils.showDialog(this, getString(R.string.classchat_tips_graduate), "", 0, null, null, getString(R.string.btn_sure), null, 6);
		}else{
			replyIntent.setClass(this, QuickReplyActivity.class);
			replyIntent.putExtra("replyid", timelineId);
			replyIntent.putExtra("checkinid", kindergartenId);
			replyIntent.putExtra("nick", teacherName);
			replyIntent.putExtra("timelineid", teacherTimelineId);
			replyIntent.putExtra("ReplyData", quoteReplyData);
			replyIntent.putExtra("checkinBean", dataManager.checkinClass);
			startActivityForResult(replyIntent, 888);
		}
	}

	/**
	 * Records the item as current so that later results patch it, and marks it read locally. The
	 * detail screen gets a minimal CheckinClassBean carrying just checkinid and timelineid.
	 * openOptions[0] must be a Boolean; if it is missing or of another type, an exception is
	 * thrown.
	 */
	public void openChatItem(ClassChatListBean chatItem, Object... openOptions) {
		LogUtil.infoMsg("gotoClassChatDetail()," + chatItem);
		dataManager.currentChat = chatItem;
		dataManager.currentChatData = chatItem.data;
		
		chatItem.unread = "0";
		Intent intent = new Intent(this, ClassChatDetailActivity.class);
		CheckinClassBean bean = new CheckinClassBean();
		bean.checkinid = dataManager.checkinId;
		bean.timelineid = chatItem.data.timelineid;
		intent.putExtra("classInfo", bean);
		intent.putExtra("setHideResult", ((Boolean)openOptions[0]).booleanValue());
		intent.putExtra("ClassChatListBean", chatItem);
		startActivityForResult(intent, 888);
	}

    /**
     * The detail screen is told to report hide results only for styles -1 and -2.
     */
    public void openChatItemDefault(ClassChatListBean chatItem) {
        openChatItem(chatItem, dataManager.style == -1 || dataManager.style == -2);
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.info(currentPageName+",onActivityResult()","requestCode="+requestCode+" , resultCode="+resultCode);
		if (resultCode == refreshResultCode) {
			removeCurrentChat();
		} else  if (requestCode == chatRequestCode || resultCode == 5001) {
			pageOffset = 0;
			loadedCount = 0;
			loadTimeline(false);
			
		} else if (resultCode == 1003) {
			// data and its "checkin" extra must be non-null, since the class name is read straight
			// away.
			dataManager.checkinClass = data.getParcelableExtra("checkin");
			classNameView.setText(dataManager.checkinClass.classname);
			syncCheckinInfo();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		// 更新当前chatitem
		} else if (resultCode ==999) {
			// With a detail bean, the cached replies are replaced from it, and only when
			// reply_data already exists. Without one, a single local reply is built from
			// replyContent, and nothing happens if that is null.
			if (data != null && dataManager.currentChatData != null) {
				ClassChatDetailBean detail = data.getParcelableExtra("ClassChatDetailBean");
				ReplyData replydata = data.getParcelableExtra("ReplyData");
				String replyContent = data.getStringExtra("replyContent");
				String replyid = data.getStringExtra("replyid");
				if (detail != null) {// 需要从detail 更新
					LogUtil.debug(getClass().getSimpleName(), "resultCode=" + resultCode + ",curChatItemDataBean=" + dataManager.currentChatData + ",detailBean=" + detail);
					dataManager.currentChatData.status = detail.status;
					// 先移除reply
					if (dataManager.currentChatData.reply_data != null) {
						dataManager.currentChatData.reply_data.clear();
						for(ClassDetailMessageReplyBean r : detail.reply) {
							ReplyData n = new ReplyData();
							n.checkinid = r.checkinid;
							n.content = r.content;
							n.memberid = r.memberid;
							n.mobile = r.mobile;
							n.nick = r.nick;
							n.replyid = r.replyid;
							n.status = r.status;
							//文字后面加图片
							if (!TextUtils.isEmpty(r.vpic)) {//有图片
								// A reply that has a picture gets the "[图片]" marker after its
								// text, so the list shows that an image exists.
								n.content = r.content + "[图片]";
							}
							if (r.quote != null) {
								ClassDetailMessageQuoteBean quote = r.quote;
								n.quoteid = quote.quoteid;
								n.quotename= quote.nick;

							}
							dataManager.currentChatData.reply_data.add(n);
						}
					}
					dataManager.currentChatData.reply_data_count = detail.reply_count;
					dataManager.currentChatData.like = detail.like;
					dataManager.currentChatData.liked = detail.liked;
				} else {
					if (replyContent == null) {
						return;
					}
					// A reply whose text equals the empty-image placeholder string gets the same
					// image marker appended.
					if (getString(R.string.chatreply_emptyimg).equals(replyContent)) {
						replyContent = replyContent+"[图片]";
					}
					ReplyData replyD = new ReplyData();
					replyD.checkinid = dataManager.checkinId;
					replyD.memberid = SharedPrefs.getString("openid", "");
					replyD.content = replyContent;
					replyD.replyid = replyid; 
					replyD.status = "1";
					// After the first load, a known class supplies the nick; during the first
					// load, the item's mynick is used. Whatever is chosen, the finally block falls
					// back to the stored userName when the nick is still empty.
					try {
						if (!dataManager.firstLoad && dataManager.checkinClass != null) {
							replyD.nick = dataManager.checkinClass.nick;
						} else {
							replyD.nick = dataManager.currentChatData.mynick;
						}
					} catch (NullPointerException e) {
						if (!TextUtils.isEmpty(dataManager.currentChatData.mynick)) {
							replyD.nick = dataManager.currentChatData.mynick;
						} else {
							replyD.nick = dataManager.checkinClass.nick;
						}
					} finally {
						if (TextUtils.isEmpty(replyD.nick)) {
							replyD.nick = SharedPrefs.getString("userName", "");
						}
					}
					// A quoted reply keeps the quoted member's id and nick so the adapter can show
					// who was answered.
					if (replydata != null) {
						replyD.quotememberid = replydata.memberid;
						replyD.quotename = replydata.nick;
					}
					
					if (dataManager.currentChatData.reply_data == null) {
						dataManager.currentChatData.reply_data = new ArrayList<ReplyData>();
					}
					dataManager.currentChatData.reply_data.add(replyD);
				}
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			
			// Keeps the top list in step with the detail screen. If the item is present and top is
			// "0", it is removed. If it is absent and top is "1", a minimal item with id, content
			// and style is inserted at index 0.
			if (data != null) {
				ClassChatDetailBean detail = (ClassChatDetailBean) data.getParcelableExtra("ClassChatDetailBean");
				if (detail != null) {
					int index = -1;
					for (int i = 0; i < dataManager.topList.size(); i++) {
						ClassChatListBean chatItem = dataManager.topList.get(i);
						if (chatItem.data != null && chatItem.data.timelineid != null && chatItem.data.timelineid.equals(detail.timelineid)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						if ("0".equals(detail.top)) {
							dataManager.topList.remove(index);
						}
					} else {
						if ("1".equals(detail.top)) {
							ClassChatListBean chatItem = new ClassChatListBean();
							chatItem.data = new ClassChatItemDataBean();
							chatItem.data.timelineid = detail.timelineid;
							chatItem.data.content = detail.content;
							chatItem.data.style = detail.style;
							dataManager.topList.add(0, chatItem);//top添加到第一条
						}
					}
				}

			}
		}
		return;
	}

	private void syncCheckinInfo() {
		CheckinClassBean checkin = null;
		// The old ids come from the first checkin of the last timeline response. Replies and items
		// by that checkin get the new display name: the memo when non-empty, otherwise the nick.
		// Every chat item must have non-null data.
		String oldCheckinId = null, oldParentId = null;
		if (dataManager.timelineBean != null && dataManager.timelineBean.checkin != null && dataManager.timelineBean.checkin.size() > 0) {
			checkin = dataManager.timelineBean.checkin.get(0);
			if (checkin != null) {
				oldCheckinId = checkin.checkinid;
				oldParentId = checkin.memberid;
			}
		}
		// The new nick and memo are also copied onto the stored first checkin, so the response
		// object matches the renamed items.
		if (dataManager.checkinClass != null) {
			if (checkin != null) {
				checkin.nick = dataManager.checkinClass.nick;
				checkin.memo = dataManager.checkinClass.memo;
			}
		}
		// When oldCheckinId is null, equals never matches, so no reply or item is renamed; quote
		// names are still matched on the parent id. Only the item itself also takes the new photo,
		// not its replies.
		for (int i = 0;i < dataManager.chatList.size(); i++) {
			ClassChatListBean chatItem = dataManager.chatList.get(i);
			ArrayList<ReplyData> replyList = chatItem.data.reply_data;
			for (int k=0; replyList != null && k < replyList.size(); k++) {
				ReplyData replyItem = replyList.get(k);
				if (replyItem.checkinid != null && replyItem.checkinid.equals(oldCheckinId)) {
					replyItem.nick = TextUtils.isEmpty(dataManager.checkinClass.memo) ? dataManager.checkinClass.nick : dataManager.checkinClass.memo;
				}
				if (oldParentId != null && oldParentId.equals(replyItem.quotememberid)) {
					replyItem.quotename = TextUtils.isEmpty(dataManager.checkinClass.memo) ? dataManager.checkinClass.nick : dataManager.checkinClass.memo;
				}
				replyList.set(k, replyItem);
			}
			chatItem.data.reply_data = replyList;
			if (chatItem.data.checkinid != null && chatItem.data.checkinid.equals(oldCheckinId)) {
				chatItem.data.nick = TextUtils.isEmpty(dataManager.checkinClass.memo) ? dataManager.checkinClass.nick : dataManager.checkinClass.memo;
				chatItem.data.photo = dataManager.checkinClass.photo;
				dataManager.chatList.set(i, chatItem);
			}
		}
	}
	@Override
	public void onTotalCount(int totalNum) {

	}
	@Override
	public void onRequestError(BaseBean resultInfo) {
		if (NetworkUtil.isNetworkAvailable(this) && resultInfo != null) {
			HttpErrorHandler.showError(getApplication(), resultInfo.errcode, resultInfo.errmsg);
		} else {
			onLoadFailed();
		}
	}
	@Override
	public void onLoadFailed() {
		classListView.setVisibility(View.GONE);
		ViewUtils.showLoadFailView(listAdapter, loadingFailView, new View.OnClickListener(){
		 @Override
		 public void onClick(View v) {
		 	stopLoading();
		 	loadTimeline(true);
		 }

		 });

		// 错误页
		stopLoading();
	}
	@Override
	public void refreshList() {
		listAdapter.notifyDataSetChanged();
	}
	@Override
	public void onLikeResult(TimelineLikeParseBean timeLineLike) {
		if (timeLineLike.delta != 0) {
			ToastUtils.showPointToast(this, "+" + timeLineLike.delta + " " + getString(R.string.beiliao_point_text1));
		}
	}

	@Override
	public void startQuickReply(Intent intent) {
		intent.setClass(this, QuickReplyActivity.class);
		startActivityForResult(intent, 888);
	}
	@Override
	public void startChatDetail(Intent intent) {
		intent.setClass(this, ClassChatDetailActivity.class);
		startActivityForResult(intent, 888);
	}

	@Override
	public void startUserHome(Intent intent) {
		intent.setClass(this, UserHomeShowAty.class);
		IntentUtils.startActivity(this, intent);
	}

	@Override
	public void stopLoading() {
		// Ends both the pull-to-refresh and the load-more states before hiding the spinner.
		classListView.stopRefresh();
		classListView.stopLoadMore();
		// gone loading
		ViewUtils.setLoadingVisible(loadingImage, false);
	}
	private void openUserHome() {
		if (dataManager.currentChat == null) {
			return;
		}
		// Needs checkinClass and the current item's data to be non-null.
		Intent intent = new Intent(this, UserHomeShowAty.class);
		intent.putExtra("targetid", dataManager.currentChat.data.memberid);
		intent.putExtra("showName", dataManager.currentChat.data.nick);
		intent.putExtra("showIconUrl", dataManager.currentChat.data.photo);
		intent.putExtra("intent_imid", dataManager.currentChat.data.imid);
		intent.putExtra("intent_mtype", dataManager.currentChat.data.mtype);
		intent.putExtra("checkinid", dataManager.checkinId);
		intent.putExtra("classid", dataManager.checkinClass.classid);
		intent.putExtra("classname", dataManager.checkinClass.classname);
		IntentUtils.startActivity(this, intent);
	}
	/**
	 * 读取数据
	 */
	private void loadTimeline(boolean init) {
		// Every load goes through fetchTimeline; the init flag is passed along unchanged.
		fetchTimeline(init);
	}

	/**
	 * Picks the presenter query by style. Styles -1 and 7 share the favorite load; -2, 10 and 11
	 * have their own loads, each offset by loadedCount. Style 0 pages by pageIndex and pageOffset,
	 * and 6 queries a single day from ymdString without paging. Any other style takes the type
	 * load, which also clears firstLoad; style 3 on a first load calls loadTypeTimeline(1, 0, 10).
	 */
	private void fetchTimeline(boolean init) {
		RequestParams param = new RequestParams();
		param.setBasicParams(true);

		if (dataManager.style == -1 || dataManager.style == 7 ) {
			dataManager.loadFavoriteTimeline(true, 1, pageSize, loadedCount, "0");
		} else if (dataManager.style == -2) {
			dataManager.loadKeywordTimeline(pageSize, loadedCount);
		} else if (dataManager.style == 0) {
			dataManager.loadClassTimeline(pageIndex, pageOffset, pageSize);
		} else if (dataManager.style == 6) {
			dataManager.loadCalendarTimeline(dataManager.checkinId, ymdString);
		} else if (dataManager.style == 10){
			dataManager.loadCollectionTimeline(pageSize, loadedCount);
		}else if (dataManager.style == 11){
			dataManager.loadLikedTimeline(pageSize, loadedCount);
		}else {
			dataManager.loadTypeTimeline(pageIndex, pageOffset, pageSize);
			dataManager.firstLoad = false;
		}
	}

	/**
	 * The empty view is inflated once and added to the list's parent; later calls only change its
	 * texts. Style 0 shows the tip, styles 2, 3 and 4 share one text, and 6 has its own text.
	 */
	private void showEmptyView() {
		ViewUtils.setLoadingVisible(loadingImage, false);
		if (null == emptyView) {
			emptyView = LayoutInflater.from(this).inflate(R.layout.class_chat_list_nocontent, null);
			((ViewGroup) classListView.getParent()).addView(emptyView);
		}
		TextView textEmpty = (TextView) emptyView.findViewById(R.id.text_empty);
		TextView textEmptyTip = (TextView) emptyView.findViewById(R.id.text_empty_tip);
		ImageView imgCheckEmpty = (ImageView)emptyView.findViewById(R.id.img_check_empty);
		classListView.setEmptyView(emptyView);
		if (dataManager.style == 0) {
			textEmptyTip.setVisibility(View.VISIBLE);
		} else {
			textEmptyTip.setVisibility(View.GONE);
			if (dataManager.style == 2) {
				textEmpty.setText(R.string.classchat_nocontent);
			} else if (dataManager.style == 3) {
				textEmpty.setText(R.string.classchat_nocontent);
			} else if (dataManager.style == 4) {
				textEmpty.setText(R.string.classchat_nocontent);
			} else if (dataManager.style == 6) {
				textEmpty.setText(R.string.classsearch_nocontent6);
			} else if (dataManager.style == -2) {
				// Style -2 shows the check image and turns the whole tip into a link span; the
				// flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
				textEmptyTip.setVisibility(View.VISIBLE);
				imgCheckEmpty.setVisibility(View.VISIBLE);
				textEmpty.setText(R.string.classchat_emptykeyword);
				
				SpannableString spannableString = new SpannableString(getString(R.string.classchat_keyword_url));
				spannableString.setSpan(new LinkSpan(new LinkSpan.LinkSpanListener() {
					@Override
					public void onLinkClick(View view) {
					}
						}), 0, spannableString.length(), 33);
				textEmptyTip.setMovementMethod(LinkMovementMethod.getInstance());
				textEmptyTip.setText(spannableString);
				
			} 
		}
	}

	/**
	 * A null response is ignored. Otherwise it becomes the presenter's timelineBean, which the
	 * sync check, loadTeachers and syncCheckinInfo read later.
	 */
	private void renderTimeline(TimelineListV2ParseBean timelineListParseBean) {
		if (timelineListParseBean != null) {
			dataManager.timelineBean = timelineListParseBean;
			LogUtil.infoMsg("classCheckinmynick"+timelineListParseBean);
			if (timelineListParseBean != null && timelineListParseBean.checkin != null && timelineListParseBean.checkin.size() > 0) {
				// The class is replaced by the first checkin in the response. The next line needs
				// checkinClass to be non-null, from either the response or the launch extras.
				dataManager.checkinClass = timelineListParseBean.checkin.get(0);
			}
			dataManager.checkinClass.unread = "0";
			// A zero loadedCount means this is the first page, so both lists start over.
			// loadedCount then counts responses and is the offset for favorite, keyword,
			// collection and liked loads.
			if (loadedCount == 0) {
				dataManager.topList.clear();
				dataManager.chatList.clear();
			}
			loadedCount++;
			classListView.setVisibility(View.VISIBLE);
			int itemListCount = 0;
			if (timelineListParseBean.main != null) {
				itemListCount = timelineListParseBean.main.size();
			} 
			if (itemListCount > 0) {
				// The last item's createdatetime is kept; when it is "0" and there are at least
				// two items, the one before it is used. With times "50", "40" and "0",
				// lastCreateTime becomes "40". createdatetime must be non-null.
				dataManager.lastCreateTime = timelineListParseBean.main.get(itemListCount - 1).createdatetime;
				if(timelineListParseBean.main.get(itemListCount-1).createdatetime.equals("0")){
					if (itemListCount > 1) { 
						dataManager.lastCreateTime = timelineListParseBean.main.get(itemListCount - 2).createdatetime;
						LogUtil.error("createdatetime", "createdatetime---2--->"+timelineListParseBean.main.get(itemListCount - 2).createdatetime);
					} 
				}
				
				// Only the groups added by this response are expanded. A first page of 10 items
				// expands groups 0 to 9, and a next page of 10 expands groups 10 to 19.
				expandedIndex = dataManager.chatList.size();
				expandLimit = expandedIndex + itemListCount;
					dataManager.chatList.addAll(timelineListParseBean.main);
					for (int i = expandedIndex;i < expandLimit;i++) {
						classListView.expandGroup(i);
					}
				listAdapter.notifyDataSetChanged();
			} else {
				// A response with no items turns the container white and shows the empty view.
				chatContainer.setBackgroundResource(R.color.white);
				showEmptyView();
			}
			/*****此处判断 让底部加载显示无更多结果*****/
			if (classListView != null) {
				// A page shorter than pageSize ends loading: 7 items with pageSize 10 set no-more,
				// while exactly 10 allow another load. A null main leaves it false.
				classListView.setNoMoreData(timelineListParseBean.main != null && timelineListParseBean.main.size() < pageSize);
			}
		}
	}
	
	@Override
	public void onResume() {
		// Redraws so that changes made while another screen was open, such as an unread flag set
		// to "0", show up.
		super.onResume();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The item is removed from chatList only; topList is left as it is.
	 */
	private void removeCurrentChat() {
		if (dataManager.currentChat != null) {
			dataManager.chatList.remove(dataManager.currentChat);
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * All three counters go back to the first page, so renderTimeline clears both lists when the
	 * reply arrives.
	 */
	private void resetPaging() {
		pageOffset = 0;
		pageIndex = 1;
		loadedCount = 0;
		loadTimeline(true);	
	}

	/**
	 * Passes the item's current sync flag along with its id; the presenter's reply comes back in
	 * onSyncResult or onSyncCancelResult.
	 */
	private void syncTimelineRemote(boolean isSync, String kindergartenId, String timelineId) {
		String entry = null;
		if (dataManager.style > 0 && dataManager.style <= 5) {
			entry = String.valueOf(dataManager.style);
		} else if (dataManager.style == 10) {// 类别传0
			entry = "0";
		}
		
		dataManager.syncTimeline(isSync, timelineId);
	}
	/**
	 * Does nothing without a class. The page URL carries the host from manifest metadata, the
	 * stored openid and token, the app version and remove=1. Style 10 uses the recipes path; every
	 * other style uses the timeline path.
	 */
	private void openWebPage() {
		if (dataManager.checkinClass == null) return;
		String host = AppUtils2.getMetaData(self, "kinder_host");
		String openId = SharedPrefs.getString("openid", "");
		String token = SharedPrefs.getString("accesstoken", "");
		String versionName = AppUtils2.getVersionName(self);
		String kindergartenId = dataManager.checkinClass.kindergartenid;
		String url = "";
		if (dataManager.style == 10) {
			url = String.format("%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1", host, kindergartenId, openId, token, versionName);
		} else {
			url = String.format("%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1", host, kindergartenId, openId, token, versionName);
		}
		TitleBarUtils.openWebUrl(self, url, true);
	}
	/**
	 * A null bean or a nonzero errcode returns quietly with no toast. On success the item is
	 * redrawn, and the toast differs for styles 10 and 11.
	 */
	private void onSyncCancelled(BaseBean baseParseBean) {
		int errCode = -1;
		if (baseParseBean != null) {
			errCode = baseParseBean.errcode;
		}
		String errMsg = null;
		if (baseParseBean != null) {
			errMsg = baseParseBean.errmsg;
		}
		if (errCode != 0) {
			return;
		}
		if (null != dataManager.currentChat) {
			// Sync is reset to 0 only after the server accepts the cancel.
			dataManager.currentChat.setSync(0);
		}
		listAdapter.notifyDataSetChanged();
		ToastUtils.showToast(this, dataManager.style == 10 || dataManager.style == 11 ? getString(R.string.webDelSuccess) : getString(R.string.webSyncCancelSuccess));
	}
	@Override
	public void onDestroy() {
		// 隐藏
		ViewUtils.setLoadingVisible(loadingImage, false);
		super.onDestroy();
	}
}
