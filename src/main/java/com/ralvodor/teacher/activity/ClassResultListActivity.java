/*
 * Shows an expandable list of timeline posts for a class or kindergarten. The integer "style"
 * intent extra, kept as dataManager.listType, picks the title, whether the write button and unread
 * text appear, which ClassChatModel loader requestData calls, and which empty-state text is shown.
 * The model is created with this activity as its view, and its two list responses go into
 * handleTimelineList, which replaces or appends to the model's chattingList and expands the new
 * groups. Paging state in pageIndex, lastListId and pageOffset is reset by pull-to-refresh and
 * advanced by load-more and by each received page. The menus act on the model's currentListBean
 * and currentReply, while child screens started with request code 888 report back through
 * onActivityResult, which patches the in-memory list for result codes 1003 and 999.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.event.FnEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.fragment.classchat.TimelineContract;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.viewopt.ClassChatAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * The setup hooks depend on each other: setListener uses the views found by findViewById and
 * creates dataManager, which processBiz then reads, so they must run in that order or these fields
 * are still null.
 */
public class ClassResultListActivity extends FrameBaseActivity implements TimelineContract.ClassHomeView {
    /**
     * Request code tested in onActivityResult: a result with this request code goes to the reload
     * branch, unless its result code is 1012. The screens started in this class use request code
     * 888.
     */
    private final int requestCodeDetail = 1011;
    /**
     * Result code that makes onActivityResult remove the current post from chattingList, whatever
     * the request code was; it is checked before any other branch.
     */
    private final int resultCodeRefresh = 1012;
    /**
     * Set to this in processBiz; the anonymous listeners use it as the Context for dialogs, web
     * views and events, so it is null until processBiz has run.
     */
    private ClassResultListActivity contextActivity;
    /**列表主体*/
    private XExpandableListView listView;
    private ClassChatAdapter adapter;
    /**返回箭头*/
    private View homeButton;
    /**写入按钮*/
    private View writeButton;
    /**返回箭头旁边的标题*/
    private TextView classNameView;
    /**数据管理对象*/
    private ClassChatModel dataManager;
    /**
     * Page number passed to updateCount (type 0) and to loadPageWithSize (the last branch of
     * requestData). It only takes the values 1, initially and after reloadFirstPage, and 2, after
     * any load-more; the position of later pages comes from lastListId.
     */
    private int pageIndex = 1;

    /**
     * Null until processBiz reads the "classInfo" extra, and it stays null when that extra is
     * absent; handleTimelineList later replaces it with the server's first check-in entry.
     */
    public CheckinClassBean getCheckinClassBean() {
        return dataManager.classCheckin;
    }

    /**
     * Holds the "style" intent extra, which is 0 when the extra is missing.
     */
    public int getStyle_loadtype() {
        return dataManager.listType;
    }

    /**
     * Anchor for listid-based paging. A value of 0 means the next response starts a fresh list,
     * because handleTimelineList then clears the lists; otherwise it holds the listid of the last
     * loaded post, set in onLoadMore.
     */
    private int lastListId = 0;
    /**
     * Requested page size. A first page with fewer posts than this turns pull-to-load-more off,
     * for example 7 posts against 10.
     */
    private int pageSize = 10;
    /**
     * Count of pages received since the last reset, used as the offset by the loaders for types
     * -1, 7, -2, 10 and 11. onLoadMore leaves it alone: the increment in handleTimelineList is
     * what moves those loaders forward, and a value of 0 also makes the next response replace the
     * list.
     */
    private int pageOffset = 0;
    /**
     * Date string from the "ymdString" extra, sent together with the check-in id by the type 6
     * request.
     */
    private String ymdString;
    private Dialog confirmDialog;
    private Dialog loadingDialog;
    /**
     * Error layout handed to ViewUtils.showLoadFail together with a retry callback.
     */
    private View loadingFailView;
    /**
     * Starts as the class name and is replaced by a fixed resource string for the types handled in
     * processBiz.
     */
    private String titleText;
    private ArrayList<String> spareItems;
    /**
     * Entries of the reply menu, in the order reply, open link, delete. Kept in a field so each
     * call to showDeleteReplyMenuWeb can add or remove the delete entry; since delete is last,
     * removing it leaves the positions of the first two unchanged.
     */
    private ArrayList<String> replyMenuItems;
    /**
     * Entries of the management menu, cleared and rebuilt before every show in this order: delete,
     * up to three call-teacher entries, hide or unhide, and for type -2 an ignore entry. The click
     * handler reads position 0 as delete and matches the later entries by their text.
     */
    private ArrayList<String> managerMenuItems;
    private ListDialog replyMenuDialog;
    private ListDialog deleteMenuDialog;
    private ListDialog managerMenuDialog;
    private ListDialog spareMenuDialog;
    /**
     * Together with expandedCount, bounds the group indices expanded in handleTimelineList:
     * expandedCount is the list size before the page is appended, and this field is that size plus
     * the page length.
     */
    private int groupLimit = 10;
    private int expandedCount = 0;
    /**
     * Holds the delete-confirmation dialog so that its own OK listener can dismiss it before
     * updateStatus runs.
     */
    private AlertDialog syncDialog;
    /**
     * Notice shown when a sync request fails with errcode 5134; its listener opens the removal web
     * page.
     */
    private AlertDialog syncLimitDialog;

    /**
     * Teachers of the current post's class, parsed in loadTeachers, or null when there is no
     * entry. Index i corresponds to management menu position i + 1, because position 0 is delete.
     */
    private ArrayList<Info> teacherInfos;

    /**
     * Holds the hide or unhide confirmation so that its listener can dismiss it.
     */
    private AlertDialog hideDialog;
    private View chatContainer;
    /**
     * Shown only for list type 1.
     */
    private TextView unreadMsgView;
    private ImageView loadingImage;
    /**
     * Address opened by the second entry of the reply menu.
     */
    private String webUrl;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_result_list_activity);
    }

    /**
     * Looks up every view this class uses; setListener and processBiz rely on these fields, so
     * this must run first.
     */
    @Override
    protected void findViewById() {
        loadingFailView = findViewById(R.id.ly_loading_fail);
        chatContainer = findViewById(R.id.class_chat_container);
        homeButton = findViewById(R.id.imgToHome);
        classNameView = findViewById(R.id.textClassName);
        listView = findViewById(R.id.listClassList);
        unreadMsgView = findViewById(R.id.textUnreadMsg);
        writeButton = findViewById(R.id.imgWrite);
        loadingImage = findViewById(R.id.iv_loading);
    }

    /**
     * Creates the model with this activity as its view and sets isAllPublish, then wires both
     * buttons to onClick and the list's pull gestures. processBiz reads dataManager, so this has
     * to run before it.
     */
    @Override
    protected void setListener() {
        dataManager = new ClassChatModel(this);
        dataManager.isAllPublish = true;
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        // Pull-down restarts from the first page through reloadFirstPage; pull-up continues after
        // the last loaded post.
        listView.setExpandListener(new XExpandableListView.ExpandListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage();
            }

            @Override
            public void onLoadMore() {
                // Without class info no request can be built, so load-more is ignored.
                if (dataManager.classCheckin == null)
                    return;
                // The last post's listid becomes the anchor, so it must be a decimal integer
                // string, or Integer.valueOf throws NumberFormatException. An empty list falls
                // back to 0, which makes the response replace the list.
                if (dataManager.chattingList != null && dataManager.chattingList.size() > 0) {
                    lastListId = Integer.valueOf(dataManager.chattingList.get(dataManager.chattingList.size() - 1).listid);
                } else {
                    lastListId = 0;
                }
                // 2 marks a follow-up page for the page-index loaders; the same value is used for
                // the third and later pages.
                pageIndex = 2;
                loadData(false);
            }
        });
    }

    /**
     * Shows the spinner and hides the list until the first page arrives. It then reads
     * "backString" for the back title, "classInfo" for the class, "style" for the list type and
     * "ymdString" for type 6, builds the adapter over the shared model, and requests the first
     * page only when class info is present.
     */
    @Override
    protected void processBiz() {
        ViewUtils.setLoadingVisible(loadingImage, true);
        contextActivity = this;
        listView.setVisibility(View.GONE);

        // A missing "backString" extra falls back to the localized back label.
        String backString = getIntent().getStringExtra("backString");
        NetworkUtil.setBackTitle(this,
                backString == null ? getString(R.string.back) : backString);

        // checkinId is copied out because replies, detail screens and the type 6 request use it
        // even after handleTimelineList swaps classCheckin for the server's entry.
        dataManager.classCheckin = getIntent().getParcelableExtra("classInfo");
        if (dataManager.classCheckin != null)
            dataManager.checkinId = dataManager.classCheckin.checkinid;
        // A role id of "3" shows the write button, but the type branches below hide it again for
        // types 2, 3, 4, 6, -1, 7 and 11. For example, role "3" with type 2 ends up invisible.
        if (dataManager.classCheckin != null && "3".equals(dataManager.classCheckin.roleid)) {
            writeButton.setVisibility(View.VISIBLE);
        } else {
            writeButton.setVisibility(View.INVISIBLE);
        }

        dataManager.listType = getIntent().getIntExtra("style", 0);
        ymdString = getIntent().getStringExtra("ymdString");
        if (dataManager.classCheckin != null) {
            titleText = dataManager.classCheckin.classname;
        }

        // Each listed type gets a fixed title; any other type, such as 0, 1 or 10, keeps the class
        // name. Type -2 shows the write button even without role "3".
        if (dataManager.listType != 0) {
            if (dataManager.listType == 2) {
                titleText = getString(R.string.publish_notice);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.listType == 3) {
                titleText = getString(R.string.publish_homework);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.listType == 4) {
                titleText = getString(R.string.publish_mealPlan);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.listType == 6) {
                titleText = getString(R.string.calender_select_result);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.listType == -1
                    || dataManager.listType == 7
                    || dataManager.listType == 11) {
                titleText = getString(R.string.home_oper3);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (dataManager.listType == -2) {
                titleText = getString(R.string.home_oper4);
                writeButton.setVisibility(View.VISIBLE);
                ((Button) writeButton).setText(R.string.classchat_editkeyword);
            }
        }

        setLodingTitle(classNameView, titleText);

        if (dataManager.listType == 1) {
            unreadMsgView.setVisibility(View.VISIBLE);
        } else {
            unreadMsgView.setVisibility(View.GONE);
        }

        // The adapter gets the same model object, so the list changes in this class are made on
        // dataManager's lists and followed by adapter.notifyDataSetChanged.
        adapter = new ClassChatAdapter(this, dataManager);
        listView.setAdapter(adapter);
        adapter.onListBound(listView);
        LogUtil.info(currentPageName + " process()", "style_loadtype=" + dataManager.listType + ",classCheckin=" + dataManager.classCheckin);

        AppUtils.bindScrollToTop(findViewById(R.id.viewTitle), listView);
        // isLoading stays true until requestData reaches its last branch (types 1 to 5, 8, 9 and
        // any other type not named there) and sets it false. While it is true, a reply added
        // through onActivityResult takes its nick from replyItem.mynick.
        dataManager.isLoading = true;
        // Without class info no request is sent.
        if (dataManager.classCheckin != null) {
            loadData(true);
        }
    }

    /**
     * Only the back arrow and the write button are wired to this listener. The write button has an
     * action only for type -2, where it opens the kindergarten keyword editor in a web view and
     * records an event.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        switch (id) {

            // 点击返回
            case R.id.imgToHome:
                exitWithResult();
                break;
            // 点击写入
            case R.id.imgWrite:
                if (dataManager.listType == -2) {
                    //编辑关键字
                    HashMap<String, String> map = new HashMap<>();
                    // Login values come from shared preferences with empty defaults, except
                    // clientid, which defaults to "1"; the kindergarten id is empty when there is
                    // no class info.
                    map.put("openid", SharedPrefs.getString("openid", ""));
                    map.put("accesstoken", SharedPrefs.getString("accesstoken", ""));
                    map.put("clientid", SharedPrefs.getString("clientid", "1"));
                    map.put("kindergartenid", dataManager.classCheckin != null ? dataManager.classCheckin.kindergartenid : "");

                    String url = HttpManager.getInstance().buildMashupUrl(R.string.front_kindergarten_keyword, map);
                    AppUtils.openWebViewHideBar(contextActivity, url, true);
                    // 地址含登录凭据，不写入日志
                    LogUtil.debug("编辑关键词");
                    // The event carries the kindergarten id as "kid", or an empty object without
                    // class info; a JSONException is only printed.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (dataManager.classCheckin != null) {
                            jsonObject.put("kid", dataManager.classCheckin.kindergartenid);
                        }
                        UmengUtils.onEvent(contextActivity, getString(R.string.event_info_monitor_manage_keyword), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared exit path for the back arrow and the back key. If the caller passed an "fn" extra, an
     * FnEvent with that value is posted first; the result then carries the class check-in when
     * present, the list type, and a keywordNum of 0.
     */
    private void exitWithResult() {
        String fn = getIntent().getStringExtra("fn");
        if (fn != null) {
            EventBus.post(new FnEvent(fn));
        }

        Intent intent = new Intent();
        if (dataManager.classCheckin != null)
            intent.putExtra("checkin", dataManager.classCheckin);
        intent.putExtra("style", dataManager.listType);
        intent.putExtra("keywordNum", 0);
        // 1003 is also the result code from which this class's own onActivityResult reads a
        // "checkin" extra.
        this.setResult(1003, intent);
        this.finish();
    }


    /**
     * The back key takes the same exit as the arrow; super is not called, so finish() in
     * exitWithResult is what closes the screen.
     */
    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    /**
     * Builds the reply menu once, then before each show adds or drops the delete entry depending
     * on whether the stored openid owns the reply. dataManager.currentReply must be set before
     * this is called, since the ownership check dereferences it.
     */
    @Override
    public void showDeleteReplyMenuWeb() {
        String strDel = getString(R.string.pop_shanchu);
        if (replyMenuDialog == null) {
            replyMenuDialog = new ListDialog(this);
            replyMenuItems = new ArrayList<>(3);
            replyMenuItems.add(getString(R.string.reply));
            replyMenuItems.add(getString(R.string.webview_openurl));
            replyMenuItems.add(strDel);

            replyMenuDialog.setItems(replyMenuItems);
            replyMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 opens the quick reply screen for the current reply, 1 opens
                    // webUrl, and 2 asks the model to delete the reply.
                    switch (position) {
                        case 0:
                            // Uses the timeline id of replyItem, the post holding the reply, and
                            // passes the reply itself so the reply screen can quote it.
                            startQuickReply(dataManager.currentReply.replyid, dataManager.checkinId, dataManager.currentReply.nick
                                    , dataManager.replyItem.timelineid, dataManager.currentReply);
                            break;
                        case 1:
                            IntentUtils.openUrl(view.getContext(), webUrl);
                            break;
                        case 2:
                            if (dataManager.currentReply != null)
                                dataManager.requestReply(dataManager.currentReply.checkinid, dataManager.currentReply.replyid);
                            break;
                        default:
                            break;
                    }
                }
            });
            addDialog(replyMenuDialog);
        }
        // Example: openid "a" with memberid "a" keeps delete, while a different memberid removes
        // it. With no stored openid, the default "" is compared, which matches only an empty
        // memberid.
        boolean isReplyOwner = SharedPrefs.getString("openid", "")
                .equals(dataManager.currentReply.memberid);
        if (isReplyOwner) {
            if (!replyMenuItems.contains(strDel)) {
                replyMenuItems.add(strDel);
            }
        } else {
            if (replyMenuItems.contains(strDel)) {
                replyMenuItems.remove(strDel);
            }
        }
        replyMenuDialog.show();
    }

    /**
     * One-entry menu built on first use. Choosing the entry passes the current reply's check-in
     * and reply ids to requestReply, so currentReply must be set when it is clicked; the success
     * toast comes from responseDeleteReply.
     */
    @Override
    public void showDeleteReplyMenu() {
        if (deleteMenuDialog == null) {
            deleteMenuDialog = new ListDialog(this);
            ArrayList<String> items = new ArrayList<String>();
            items.add(getString(R.string.delete));
            deleteMenuDialog.setItems(items);
            deleteMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position == 0) {
                        dataManager.requestReply(dataManager.currentReply.checkinid, dataManager.currentReply.replyid);
                    }
                }
            });
            addDialog(deleteMenuDialog);
        }
        deleteMenuDialog.show();
    }

    /**
     * False when there is no class info.
     */
    private boolean isClassGraduated() {
        return dataManager.classCheckin != null && dataManager.classCheckin.isGraduated();
    }

    // 网站同步类列表切换同步状态，动态管理列表弹出管理菜单
    private void handleItemMenu(ClassChatListBean listBean) {
        // Since && binds tighter than ||, the sync path is taken only for types 7, 10 or 11 with a
        // parsed list whose syncOnoff is true; every other case falls back. Example: type -2 opens
        // the management menu, while type 7 with syncOnoff false does nothing.
        if (dataManager.listType != 7 && dataManager.listType != 10 && dataManager.listType != 11
                || dataManager.listParseBean == null || !dataManager.listParseBean.syncOnoff) {
            if (dataManager.listType == -1 || dataManager.listType == -2) {
                showManagerMenu();
            }
            return;
        }
        // The sync path needs class info for the kindergarten id and a post with non-null data.
        String kindergartenid = dataManager.classCheckin.kindergartenid;
        setSyncState(listBean.hasSync(), kindergartenid, listBean.data.timelineid);
    }


    /**
     * Branches in order: result 1012 removes the current post. Otherwise, unless the request code
     * is 1011 or the result code is 5001, result 1003 refreshes the class info and 999 patches the
     * current post. Request 1011 or result 5001 reloads. Results from the 888 screens with any
     * other code change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.info(currentPageName + ",onActivityResult()", "requestCode=" + requestCode
                + " , resultCode=" + resultCode);

        if (resultCode == resultCodeRefresh) {
            // 删除成功
            removeCurrentItem();
        } else if (requestCode != requestCodeDetail && resultCode != 5001) {
            if (resultCode == 1003) {
                // Requires a non-null intent carrying "checkin"; the new class name is shown and
                // then pushed into the loaded posts by updateCheckinInfo.
                dataManager.classCheckin = data.getParcelableExtra("checkin");
                classNameView.setText(dataManager.classCheckin.classname);
                updateCheckinInfo();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 999) {
                // Result 999 updates replyItem, the post last opened. A returned
                // ClassChatDetailBean replaces its replies, status and like fields; otherwise a
                // single new reply built from "replyContent" is appended.
                if (data != null && dataManager.replyItem != null) {
                    ClassChatDetailBean detailBean = data.getParcelableExtra("ClassChatDetailBean");
                    ClassChatItemDataBean.ReplyData curChatItemDataBean = data.getParcelableExtra("ReplyData");
                    String replyContent = data.getStringExtra("replyContent");
                    String replyId = data.getStringExtra("replyid");
                    ClassChatItemDataBean.ReplyData newReply;
                    if (detailBean != null) {
                        LogUtil.debug(this.getClass().getSimpleName(), "resultCode=" + resultCode
                                + ",curChatItemDataBean=" + dataManager.replyItem + ",detailBean=" + detailBean);
                        dataManager.replyItem.status = detailBean.status;
                        // If the post has no reply list, the detail's replies are not copied,
                        // though the count and like fields below are still taken.
                        if (dataManager.replyItem.reply_data != null) {
                            dataManager.replyItem.reply_data.clear();
                            for (ClassDetailMessageReplyBean replyBean : detailBean.reply) {
                                ClassChatItemDataBean.ReplyData replyData = new ClassChatItemDataBean.ReplyData();
                                replyData.checkinid = replyBean.checkinid;
                                replyData.content = replyBean.content;
                                replyData.memberid = replyBean.memberid;
                                replyData.mobile = replyBean.mobile;
                                replyData.nick = replyBean.nick;
                                replyData.replyid = replyBean.replyid;
                                replyData.status = replyBean.status;
                                // A reply with an image path gets the "[图片]" marker appended to
                                // its text, so "ok" becomes "ok[图片]".
                                if (!TextUtils.isEmpty(replyBean.vpic)) {
                                    replyData.content = replyBean.content + "[图片]";
                                }
                                if (replyBean.quote != null) {
                                    replyData.quoteid = replyBean.quote.quoteid;
                                    replyData.quotename = replyBean.quote.nick;
                                }
                                dataManager.replyItem.reply_data.add(replyData);
                            }
                        }
                        dataManager.replyItem.reply_data_count = detailBean.reply_count;
                        dataManager.replyItem.like = detailBean.like;
                        dataManager.replyItem.liked = detailBean.liked;
                    } else {
                        // With neither a detail nor content there is nothing to add, and returning
                        // here also skips the pinned-list update below.
                        if (replyContent == null) {
                            return;
                        }
                        // The placeholder text for an image-only reply gets the same picture
                        // marker.
                        if (getString(R.string.chatreply_emptyimg).equals(replyContent)) {
                            replyContent += "[图片]";
                        }
                        // The new reply is attributed to the stored openid, with status "1" and
                        // the screen's check-in id.
                        newReply = new ClassChatItemDataBean.ReplyData();
                        newReply.checkinid = dataManager.checkinId;
                        newReply.memberid = SharedPrefs.getString("openid", "");
                        newReply.content = replyContent;
                        newReply.replyid = replyId;
                        newReply.status = "1";
                        // The nick comes from replyItem.mynick while a load is still marked
                        // running or when there is no class info, and from the class check-in's
                        // nick otherwise. The finally block falls back to the stored "userName"
                        // whenever the chosen nick is empty.
                        try {
                            if (dataManager.isLoading || dataManager.classCheckin == null) {
                                newReply.nick = dataManager.replyItem.mynick;
                            } else {
                                newReply.nick = dataManager.classCheckin.nick;
                            }
                        } catch (NullPointerException ne) {
                            if (!TextUtils.isEmpty(dataManager.replyItem.mynick)) {
                                newReply.nick = dataManager.replyItem.mynick;
                            } else {
                                newReply.nick = dataManager.classCheckin.nick;
                            }
                        } finally {
                            if (TextUtils.isEmpty(newReply.nick)) {
                                newReply.nick = SharedPrefs.getString("userName", "");
                            }
                        }
                        // When the reply answered another reply, the quoted member and name are
                        // copied from it.
                        if (curChatItemDataBean != null) {
                            newReply.quotememberid = curChatItemDataBean.memberid;
                            newReply.quotename = curChatItemDataBean.nick;
                        }

                        // Posts without replies have no list yet, so one is created before
                        // appending.
                        if (dataManager.replyItem.reply_data == null)
                            dataManager.replyItem.reply_data = new ArrayList<>();
                        dataManager.replyItem.reply_data.add(newReply);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Syncs the pinned list with the detail's top flag. A post found by timelineid is
                // removed when top is "0"; a post not found is inserted at the front when top is
                // "1", as a stub holding id, content and style. Example: top "1" for a post
                // already pinned leaves the list unchanged.
                if (data != null) {
                    //置顶数据刷新
                    ClassChatDetailBean chatDetailBean = data.getParcelableExtra("ClassChatDetailBean");
                    if (chatDetailBean != null) {
                        int deletePos = -1;
                        for (int i = 0; i < dataManager.topList.size(); i++) {
                            ClassChatListBean topBean = dataManager.topList.get(i);
                            if (topBean.data != null && topBean.data.timelineid != null && topBean.data.timelineid.equals(chatDetailBean.timelineid)) {
                                deletePos = i;
                                break;
                            }
                        }

                        if (deletePos >= 0) {
                            if ("0".equals(chatDetailBean.top))
                                dataManager.topList.remove(deletePos);
                        } else if ("1".equals(chatDetailBean.top)) {
                            ClassChatListBean t = new ClassChatListBean();
                            t.data = new ClassChatItemDataBean();
                            t.data.timelineid = chatDetailBean.timelineid;
                            t.data.content = chatDetailBean.content;
                            t.data.style = chatDetailBean.style;
                            dataManager.topList.add(0, t);
                        }
                    }
                }
            }
        } else {
            // lastListId 0 makes handleTimelineList clear both lists when the response arrives;
            // pageIndex and pageOffset keep their values.
            lastListId = 0;
            loadData(false);
        }

    }

    //用当前签到信息刷新列表中对应的昵称、备注和头像
    private void updateCheckinInfo() {
        // The user's own entry is the first item of the parsed checkin list; its checkinid and
        // memberid identify their posts, replies and quotes.
        CheckinClassBean tempCheckinBean = null;
        String checkinid = null, memberid = null;
        if (dataManager.listParseBean != null && dataManager.listParseBean.checkin != null && dataManager.listParseBean.checkin.size() > 0) {
            tempCheckinBean = dataManager.listParseBean.checkin.get(0);
            if (tempCheckinBean != null) {
                checkinid = tempCheckinBean.checkinid;
                memberid = tempCheckinBean.memberid;
            }
        }
        // The parsed entry also takes the edited nick and memo.
        if (dataManager.classCheckin != null && tempCheckinBean != null) {
            tempCheckinBean.nick = dataManager.classCheckin.nick;
            tempCheckinBean.memo = dataManager.classCheckin.memo;
        }

        // Every item must have non-null data, and classCheckin must be set once any id matches.
        for (int i = 0; i < dataManager.chattingList.size(); i++) {
            ClassChatListBean listBean = dataManager.chattingList.get(i);
            ArrayList<ClassChatItemDataBean.ReplyData> likeData = listBean.data.reply_data;
            for (int j = 0; likeData != null && j < likeData.size(); j++) {
                ClassChatItemDataBean.ReplyData replyData = likeData.get(j);
                // Display name rule used here: the memo when it is not empty, otherwise the nick.
                // For example, memo "" and nick "N" give "N".
                if (replyData.checkinid != null && replyData.checkinid.equals(checkinid))
                    replyData.nick = !TextUtils.isEmpty(dataManager.classCheckin.memo) ? dataManager.classCheckin.memo : dataManager.classCheckin.nick;
                // Quotes are matched by member id rather than by check-in id.
                if (memberid != null && memberid.equals(replyData.quotememberid)) {
                    replyData.quotename = !TextUtils.isEmpty(dataManager.classCheckin.memo) ? dataManager.classCheckin.memo : dataManager.classCheckin.nick;
                }
                likeData.set(j, replyData);
            }
            listBean.data.reply_data = likeData;
            // Posts written by this check-in get the new name and photo.
            if (listBean.data.checkinid != null && listBean.data.checkinid
                    .equals(checkinid)) {
                listBean.data.nick = !TextUtils.isEmpty(dataManager.classCheckin.memo) ? dataManager.classCheckin.memo : dataManager.classCheckin.nick;
                listBean.data.photo = dataManager.classCheckin.photo;
                dataManager.chattingList.set(i, listBean);
            }
        }
    }

    /**
     * Only shows a toast; the reply stays in the list.
     */
    @Override
    public void responseDeleteReply() {
        ToastUtils.show(getString(R.string.delete_success));
    }

    /**
     * Both list responses share handleTimelineList.
     */
    @Override
    public void responseClassTimelineStyle(TimelineListV2ParseBean parseBean) {
        handleTimelineList(parseBean);
    }

    @Override
    public void responseKindergartenAllData(TimelineListV2ParseBean parseBean) {
        handleTimelineList(parseBean);
    }

    /**
     * Being offline, or online with no parsed response, shows the failure view with retry. An
     * online failure with a parsed body is passed to HttpErrorHandler with its errcode and errmsg,
     * and the list is left as it is.
     */
    @Override
    public void responseError(BaseBean parseBase) {
        if (!NetworkUtil.isConnected(this)) {
            showOnFailView();
        } else {
            if (parseBase != null) {
                HttpErrorHandler.handle(getApplication(), parseBase.errcode, parseBase.errmsg);
            } else {
                showOnFailView();
            }
        }
    }

    /**
     * The status read here was written by updateStatus just before the request, so it is the
     * requested state: 2 for delete, 3 for hide, 1 for unhide. An unparsable status counts as 0
     * and leaves message null, as do types other than -1 and -2.
     */
    @Override
    public void responseTimelineReView() {
        int timelineStatus = 0;
        try {
            timelineStatus = Integer.parseInt(dataManager.currentListBean.data.status);
        } catch (Exception e) {
        }
        String message = null;
        // Type -2 removes the post whatever the status; type -1 removes it only when deleted, and
        // there a status of 1 reads as hiding cancelled.
        if (dataManager.listType == -2) {
            removeCurrentItem();
            if (timelineStatus == 2) {
                message = getString(R.string.chatdetail_tip3);
            } else if (timelineStatus == 1) {
                message = getString(R.string.classchat_yihulve);
            } else if (timelineStatus == 3) {
                message = getString(R.string.chatdetail_tip4);
            }
        } else if (dataManager.listType == -1) {
            if (timelineStatus == 2) {
                message = getString(R.string.chatdetail_tip3);
                removeCurrentItem();
            } else if (timelineStatus == 1) {
                message = getString(R.string.chatdetail_tip_yincangcancel);
            } else if (timelineStatus == 3) {
                message = getString(R.string.chatdetail_tip4);
            }
        }
        ToastUtils.show(message);
    }

    /**
     * A non-zero delta is shown as a points toast; for example, delta 5 gives "+5 " followed by
     * the points label, and zero shows nothing.
     */
    @Override
    public void responseLikeData(TimelineLikeParseBean parseBean) {
        if (parseBean.delta != 0) {
            ToastUtils.showMessage("+" + parseBean.delta + " " + getString(R.string.beiliao_point_text1));
        }
    }

    /**
     * Hides the list and shows the failure view, whose retry re-shows the spinner and requests
     * again with the current paging values; then stops both pull indicators.
     */
    @Override
    public void showOnFailView() {
        listView.setVisibility(View.GONE);
        ViewUtils.showLoadFail(adapter, loadingFailView, new ViewUtils.LoadingRetryCallback() {
            @Override
            public void onRetry() {
                ViewUtils.setLoadingVisible(loadingImage, true);
                loadData(true);
            }
        });
        listViewReset();
    }

    /**
     * Needs the adapter created in processBiz.
     */
    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Request code 888 sends the result through the middle branch of onActivityResult, where 999
     * patches replyItem.
     */
    @Override
    public void clickToReplyItem(Intent intent) {
        intent.setClass(this, QuickReplyActivity.class);
        startActivityForResult(intent, 888);
    }

    @Override
    public void jumpToClassChatDetail(Intent intent) {
        intent.setClass(this, ClassChatDetailActivity.class);
        startActivityForResult(intent, 888);
    }

    /**
     * The same intent object is first passed to IntentHelper.route and then started.
     */
    @Override
    public void jumpToUserData(Intent intent) {
        IntentHelper.route(this,intent);
        IntentUtils.startIntent(this,intent);
    }

    /**
     * Ends both pull indicators and hides the spinner; called after a failure.
     */
    @Override
    public void listViewReset() {
        listView.stopRefresh();
        listView.stopLoadMore();
        ViewUtils.setLoadingVisible(loadingImage, false);
    }

    /**
     * This and the following contract members have no effect on this screen.
     */
    @Override
    public void toastError(int errcodeResId) {

    }

    @Override
    public void refresh(Object... args) {

    }

    /**
     * Returns false for every input; this screen sets no header.
     */
    @Override
    public boolean setTimelineHomeHeader(KindergartenStyleBean parseBean, boolean isFirstPage) {
        return false;
    }

    @Override
    public void removeEmptyView() {

    }

    @Override
    public void setBannerData(TeacherBannersParseBean parseBean) {

    }

    @Override
    public void setEmptyView() {

    }

    @Override
    public void responseClassTimeLineList(TimelineFeedParseBean parseBean) {

    }

    /**
     * Adds at most three call entries, one per teacher; for example, five teachers give entries at
     * menu positions 1 to 3. managerMenuItems must already exist, which showManagerMenu ensures.
     */
    private void addCallTeacherItems() {
        if (teacherInfos != null) {
            int len = teacherInfos.size();
            if (len > 0) {
                if (len >= 3)
                    len = 3;
                for (int i = 0; i < len; i++) {
                    managerMenuItems.add("打电话给" + teacherInfos.get(i).nick);
                }
            }
        }
    }

    /**
     * Ignores positions outside the parsed teacher list, then opens the dialer (ACTION_DIAL) with
     * that teacher's number filled in.
     */
    private void dialTeacher(int position) {
        if (teacherInfos == null || position < 0 || position >= teacherInfos.size()) {
            return;
        }
        String mobile = teacherInfos.get(position).mobile;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        IntentUtils.startIntent(this, intent);
    }

    /**
     * Resets teacherInfos first so that a previous post's teachers never show for a class without
     * an entry.
     */
    private void loadTeachers(String classid) {
        teacherInfos = null;
        if (dataManager.listParseBean == null || dataManager.listParseBean.teachers == null) return;
        LogUtil.info(currentPageName, "timelineListParseBean.teachers=" + dataManager.listParseBean.teachers);
        // teachers is keyed by class id; the value found is parsed by Gson into a list of Info.
        com.google.gson.JsonElement element = dataManager.listParseBean.teachers.get(classid);
        // When no entry is found, teacherInfos stays null.
        if (element != null) {
            teacherInfos = new Gson().fromJson(element, new TypeToken<ArrayList<Info>>() {
            }.getType());
            LogUtil.info(currentPageName, "teachearsInfo=" + teacherInfos);
        }
    }

    /**
     * The dialog and its listener are created once; later calls clear and refill the item list.
     * dataManager.currentListBean and its data must be set, since the class id for the teacher
     * lookup is read without a check.
     */
    @Override
    public void showManagerMenu() {
        if (managerMenuDialog == null) {
            managerMenuItems = new ArrayList<>();
            managerMenuDialog = new ListDialog(this);
            managerMenuDialog.setItems(managerMenuItems);
            managerMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Read at click time, so the values belong to the post that is current when
                    // the item is chosen; class info is required.
                    final String kindergartenid = dataManager.classCheckin.kindergartenid;
                    final String timelineid = dataManager.currentListBean.data.timelineid;
                    boolean isHaveSync = dataManager.currentListBean.hasSync();
                    switch (position) {
                        case 0:
                            final String strDel = getString(R.string.home_manage_del_dongtai);
                            // After confirmation, the post's status is set to 2 and sent; type -2
                            // also records a delete event.
                            syncDialog = DialogUtils.showConfirmDialog(contextActivity, strDel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    syncDialog.dismiss();
                                    updateStatus(kindergartenid, timelineid, 2);
                                }
                            }, null);
                            if (dataManager.listType == -2) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("kid", kindergartenid);
                                    UmengUtils.onEvent(ClassResultListActivity.this, getString(R.string.event_info_monitor_delete_moment), jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                        // -1 is handled as no selection.
                        case -1:
                            break;
                        default:
                            // Entries past position 0 are matched by label, so the hide labels
                            // from cls_hide and cls_hide_cancel must contain "隐藏" for the hide
                            // branch to run.
                            String item = managerMenuItems.get(position);
                            if (item.startsWith("打电话")) {
                                // Subtracts 1 because delete holds position 0; position 2 dials
                                // teacherInfos[1].
                                dialTeacher(position - 1);
                                if (dataManager.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindergartenid);
                                        UmengUtils.onEvent(ClassResultListActivity.this, getString(R.string.event_info_monitor_call_teacher_click), jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (item.contains("隐藏")) {
                                // Toggle: status 1 asks for 3 with the hide prompt, and any other
                                // value, including an unparsable one read as 0, asks for 1 with
                                // the unhide prompt. Example: "3" gives 1.
                                int csType = 0;
                                try {
                                    csType = Integer.parseInt(dataManager.currentListBean.data.status);
                                } catch (Exception e) {
                                }
                                final int status = (csType == 1) ? 3 : 1;
                                final String tips = (csType == 1) ? getString(R.string.home_manage_hide_dongtai) : getString(R.string.home_manage_hide_dongtai_cancel);
                                hideDialog = DialogUtils.showConfirmDialog(contextActivity, tips, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideDialog.dismiss();
                                        updateStatus(kindergartenid, timelineid, status);
                                    }
                                }, null);
                                if (dataManager.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindergartenid);
                                        UmengUtils.onEvent(ClassResultListActivity.this, getString(R.string.event_info_monitor_hide_click), jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (TextUtils.equals("忽略", item)) {
                                // Ignore sends the post's current sync flag through setSyncState.
                                setSyncState(isHaveSync, kindergartenid, timelineid);
                                if (dataManager.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindergartenid);
                                        UmengUtils.onEvent(ClassResultListActivity.this, getString(R.string.event_info_monitor_ignore_click), jsonObject);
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
            // Reuse path: the entries are rebuilt below for the current post.
            managerMenuItems.clear();

        }

        String strHide;
        // A status of "3" shows the unhide label, matching the toggle in the click handler.
        if (dataManager.currentListBean != null && dataManager.currentListBean.data != null && "3".equals(dataManager.currentListBean.data.status)) {
            strHide = getString(R.string.cls_hide_cancel);
        } else {
            strHide = getString(R.string.cls_hide);
        }

        //加载老师信息
        loadTeachers(dataManager.currentListBean.data.classid);
        // Delete must stay at position 0, with the call entries right after it, for the position
        // arithmetic in the click handler to hold.
        managerMenuItems.add(getString(R.string.pop_shanchu));
        addCallTeacherItems();
        managerMenuItems.add(strHide);
        if (dataManager.listType == -2) {
            managerMenuItems.add("忽略");
        }
        managerMenuDialog.show();
    }

    /**
     * Writes the new status into the current post before sending it, so responseTimelineReView
     * reads the requested value; the request uses the ids captured when the menu item was chosen.
     */
    private void updateStatus(final String kindergartenid, final String timelineid, final int status) {
        if (dataManager.currentListBean != null) {
            if (dataManager.currentListBean.data != null) {
                dataManager.currentListBean.data.status = "" + status;
            }
        }
        dataManager.requestLikeStatus(kindergartenid, timelineid, status);
    }

    /**
     * A graduated class gets a notice and no reply screen. Otherwise the reply screen receives the
     * ids, the nick, the reply being answered and the class check-in, and its result returns
     * through onActivityResult with request code 888.
     */
    private void startQuickReply(String replyId, String checkinid, String nick
            , String timelineid, ClassChatItemDataBean.ReplyData replyBean) {
        if (isClassGraduated()) {
            DialogUtils.showNotice(this,
                    getString(R.string.classchat_tips_graduate)
                    , ""
                    , 0
                    , null
                    , null
                    , getString(R.string.btn_sure)
                    , null, 6);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, QuickReplyActivity.class);
        intent.putExtra("replyid", replyId);
        intent.putExtra("checkinid", checkinid);
        intent.putExtra("nick", nick);
        intent.putExtra("timelineid", timelineid);
        intent.putExtra("ReplyData", (android.os.Parcelable) replyBean);
        intent.putExtra("checkinBean", dataManager.classCheckin);//传递签到实体
        startActivityForResult(intent, 888);
    }

    /**
     * Makes the post current so that onActivityResult can patch it, marks it read, and opens the
     * detail screen with a minimal check-in bean holding only checkinId and the post's timeline
     * id. hideResult must hold a Boolean as its first element; an empty array or another type
     * throws.
     */
    public void gotoClassChatDetail(ClassChatListBean listData, Object... hideResult) {
        LogUtil.info("gotoClassChatDetail()," + listData);
        dataManager.currentListBean = listData;
        dataManager.replyItem = listData.data;
        listData.unread = "0";
        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        CheckinClassBean tempBean = new CheckinClassBean();
        tempBean.checkinid = dataManager.checkinId;
        tempBean.timelineid = listData.data.timelineid;
        intent.putExtra("classInfo", tempBean);
        intent.putExtra("setHideResult", ((Boolean) hideResult[0]).booleanValue());
        intent.putExtra("ClassChatListBean", (android.os.Parcelable) listData);
        startActivityForResult(intent, 888);
    }

    /**
     * The hide-result flag is true for types -1 and -2.
     */
    public void gotoClassChatDetail(ClassChatListBean listData) {
        gotoClassChatDetail(listData
                , dataManager.listType == -1 || dataManager.listType == -2);
    }

    /**
     * Opens the poster's profile from currentListBean; class info must be present for the class id
     * and name.
     */
    private void jumpToUserDataPage() {
        if (dataManager.currentListBean != null) {
            Intent userIntent = new Intent();
            userIntent.putExtra("targetid", dataManager.currentListBean.data.memberid);
            userIntent.putExtra("showName", dataManager.currentListBean.data.nick);
            userIntent.putExtra("showIconUrl", dataManager.currentListBean.data.photo);
            userIntent.putExtra("intent_imid", dataManager.currentListBean.data.imid);
            userIntent.putExtra("intent_mtype", dataManager.currentListBean.data.mtype);
            userIntent.putExtra("checkinid", dataManager.checkinId);
            userIntent.putExtra("classid", dataManager.classCheckin.classid);
            userIntent.putExtra("classname", dataManager.classCheckin.classname);
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", dataManager.currentListBean.data.nick);
            bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(dataManager.currentListBean.data.memberid));
            userIntent.putExtras(bundle);
            IntentHelper.route(this,userIntent);
            IntentUtils.startIntent(this,userIntent);
        }
    }

    /**
     * The flag is handed on to requestData.
     */
    private void loadData(boolean isReload) {
        requestData(isReload);
    }

    /**
     * Offset-based loaders (types -1, 7, -2, 10, 11) page by pageOffset, while type 0 and the
     * final branch page by pageIndex plus the lastListId anchor. Type 6 sends the check-in id and
     * date instead, and type -2 is requested only with class info.
     */
    private void requestData(boolean isReload) {
        RequestParams params = new RequestParams();
        params.setCacheable(true);
        if (dataManager.listType == -1 || dataManager.listType == 7) {
            dataManager.requestList(true, 1, pageSize, pageOffset, "0");
        } else if (dataManager.listType == -2) {
            if (dataManager.classCheckin != null) {
                dataManager.loadPageRange(pageSize, pageOffset);
            }
        } else if (dataManager.listType == 0) {
            dataManager.updateCount(pageIndex, lastListId, pageSize);
        } else if (dataManager.listType == 6) {
            dataManager.requestUnlike(dataManager.checkinId, ymdString);
        } else if (dataManager.listType == 10) {
            dataManager.updateStatus(pageSize, pageOffset);
        } else if (dataManager.listType == 11) {
            dataManager.changeCount(pageSize, pageOffset);
        } else {
            dataManager.loadPageWithSize(pageIndex, lastListId, pageSize);
            dataManager.isLoading = false;
        }
    }

    /**
     * Inflated once by showEmptyView and kept attached to the list's parent.
     */
    private View emptyView;

    /**
     * Hides the spinner, attaches the empty view on first use and registers it with the list, then
     * sets its text by type. Type 0 shows the tip, types 2 to 4 a shared no-content text, 6 a
     * search text, and -2 a keyword hint with a tappable link; other types keep the layout's text
     * with the tip hidden.
     */
    private void showEmptyView() {
        ViewUtils.setLoadingVisible(loadingImage, false);
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.class_chat_list_nocontent, null);
            // The list's parent must be a ViewGroup; because of the null check, later empty pages
            // reuse the view already attached.
            ViewGroup group = (ViewGroup) listView.getParent();
            group.addView(emptyView);
        }
        TextView textEmpty = emptyView.findViewById(R.id.text_empty);
        TextView textEmptyTip = emptyView.findViewById(R.id.text_empty_tip);
        ImageView imgCheckEmpty = emptyView.findViewById(R.id.img_check_empty);
        listView.setEmptyView(emptyView);
        if (dataManager.listType == 0) {
            textEmptyTip.setVisibility(View.VISIBLE);
        } else {
            textEmptyTip.setVisibility(View.GONE);
            if (dataManager.listType == 2) {
                textEmpty.setText(R.string.classchat_nocontent);
            } else if (dataManager.listType == 3) {
                textEmpty.setText(R.string.classchat_nocontent);
            } else if (dataManager.listType == 4) {
                textEmpty.setText(R.string.classchat_nocontent);
            } else if (dataManager.listType == 6) {
                textEmpty.setText(R.string.classsearch_nocontent6);
            } else if (dataManager.listType == -2) {
                //编辑关键词
                textEmptyTip.setVisibility(View.VISIBLE);
                imgCheckEmpty.setVisibility(View.VISIBLE);
                textEmpty.setText(R.string.classchat_emptykeyword);
                SpannableString keywordSpan = new SpannableString(getString(R.string.classchat_keyword_url));
                keywordSpan.setSpan(new ClickableCustomSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the configured "class_keywords_tip" page, passing kid, openid,
                        // token and host as a parameter map; class info is required.
                        String kid = dataManager.classCheckin.kindergartenid;
                        String openId = SharedPrefs.getString("openid", "");
                        String token = SharedPrefs.getString("accesstoken", "");
                        String Url1 = AppUtils2.getConfig(contextActivity, "class_keywords_tip");
                        String HTML = AppUtils2.getConfig(contextActivity, "HTML_HOST");
                        String Url2 = Url1 + "?kid=" + kid + "&openid=" + openId + "&token=" + token + "&host=" + HTML;
                        HashMap<String, String> urlParams = new HashMap<>();
                        urlParams.put("kid", kid + "");
                        urlParams.put("openid", openId);
                        urlParams.put("token", token);
                        urlParams.put("host", HTML);
                        AppUtils.openWebView(contextActivity, Url1, false, true, urlParams);
                    }
                }), 0, keywordSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what lets the clickable span receive taps.
                textEmptyTip.setMovementMethod(LinkMovementMethod.getInstance());
                textEmptyTip.setText(keywordSpan);
            }
        }
    }

    /**
     * Ignores a null response. Otherwise it stores the parse bean, takes the server's first
     * check-in as the class info and clears its unread mark, so classCheckin must be non-null by
     * then. On a fresh start, when lastListId or pageOffset is 0, both lists are cleared; the page
     * is then appended and expanded, or the empty view is shown.
     */
    private void handleTimelineList(TimelineListV2ParseBean parseBean) {
        if (parseBean == null)
            return;
        dataManager.listParseBean = parseBean;
        LogUtil.info("classCheckinmynick" + parseBean);
        if (parseBean != null && parseBean.checkin != null && parseBean.checkin.size() > 0) {
            dataManager.classCheckin = parseBean.checkin.get(0);
        }
        dataManager.classCheckin.unread = "0";

        int len = parseBean.main != null ? parseBean.main.size() : 0;
        if (lastListId == 0 || pageOffset == 0) {
            dataManager.topList.clear();
            dataManager.chattingList.clear();
            // Only the first page decides load-more: 10 posts enable it and 7 disable it, while
            // later pages leave the setting alone.
            listView.setPullLoadEnable(len >= pageSize);
        }
        // Counted for every non-null response, empty pages included.
        pageOffset++;
        listView.setVisibility(View.VISIBLE);
        if (len > 0) {

            // The last post's createdatetime must be non-null. When it is "0" and there are at
            // least two posts, the one before is used; for example, last two values "A" and "0"
            // give "A".
            dataManager.lastCreateTime = parseBean.main.get(len - 1).createdatetime;
            if (parseBean.main.get(len - 1).createdatetime.equals("0") && len > 1) {
                dataManager.lastCreateTime = parseBean.main.get(len - 2).createdatetime;
                LogUtil.warn("createdatetime", "createdatetime---2--->" + parseBean.main.get(len - 2).createdatetime);
            }
            // This expands only the groups added by this page. With full pages of 10, the first
            // response expands 0 to 9 and the next one 10 to 19; a short page of 4 after them
            // expands 20 to 23.
            expandedCount = dataManager.chattingList.size();
            groupLimit = expandedCount + len;
            dataManager.chattingList.addAll(parseBean.main);
            for (int i = expandedCount; i < groupLimit; i++) {
                listView.expandGroup(i);
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty page turns the container white and shows the empty view; the list displays
            // that view only while the adapter has no rows.
            chatContainer.setBackgroundResource(R.color.white);
            showEmptyView();
        }

        if (listView != null)
            listView.setData(ClickGuard.guard(parseBean.main));
    }

    /**
     * Redraws rows when returning to this screen, so model changes made while it was hidden are
     * shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the current post from chattingList only; topList is left unchanged.
     */
    private void removeCurrentItem() {
        if (dataManager.currentListBean != null)
            dataManager.chattingList.remove(dataManager.currentListBean);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets all paging anchors and the model's lastCreateTime to "0" before requesting, so the
     * response replaces the list; does nothing without class info.
     */
    private void reloadFirstPage() {
        if (dataManager.classCheckin == null)
            return;
        lastListId = 0;
        pageIndex = 1;
        pageOffset = 0;

        dataManager.lastCreateTime = "0";
        loadData(true);
    }

    /**
     * Passes the post's current sync flag and its timeline id to requestKindergartenList; the sync
     * responses below set or clear the flag on currentListBean.
     */
    private void setSyncState(boolean isHaveSync, final String kindergartenid, String timelineid) {
        String type = null;
        if (dataManager.listType > 0 && dataManager.listType <= 5) {
            type = String.valueOf(dataManager.listType);
        }
        dataManager.requestKindergartenList(isHaveSync, timelineid);
    }

    /**
     * Hides the spinner before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        ViewUtils.setLoadingVisible(loadingImage, false);
        super.onDestroy();
    }

    /**
     * Opens the kindergarten's removal page in a web view, built from the "kinder_host" config,
     * the kindergarten id, the stored credentials, the app version and remove=1. Type 10 uses the
     * recipes path and other types the timeline path; nothing opens without class info.
     */
    private void openRemoveWebPage() {
        if (dataManager.classCheckin == null)
            return;
        String host = AppUtils2.getConfig(this.contextActivity, "kinder_host");
        String openId = SharedPrefs.getString("openid", "");
        String accessToken = SharedPrefs.getString("accesstoken", "");
        String version = AppUtils2.getVersion(this.contextActivity);
        String kindergartenId = dataManager.classCheckin.kindergartenid;
        String url = "";
        if (dataManager.listType == 10) {
            url = String.format("%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1",
                    host, kindergartenId
                    , openId
                    , accessToken
                    , version);
        } else {
            url = String.format("%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1",
                    host, kindergartenId
                    , openId
                    , accessToken
                    , version);
        }
        AppUtils.openWebViewHideBar(contextActivity, url, true);
    }


    /**
     * errcode 0 marks the current post as synced and shows a success toast, using the added
     * wording for types 10 and 11, and 5134 opens the limit notice. A null response counts as -1
     * and, like any other code, changes nothing.
     */
    @Override
    public void responseSyncTimelineWeb(BaseBean parseBean) {
        int error = -1;
        error = parseBean != null ? parseBean.errcode : -1;
        //成功
        if (error == 0) {
            if (dataManager.currentListBean != null)
                dataManager.currentListBean.setSync(1);
            adapter.notifyDataSetChanged();
            int addRes = R.string.webSyncSuccess;
            if (dataManager.listType == 10
                    || dataManager.listType == 11) {
                addRes = R.string.webAddSuccess;
            }
            ToastUtils.show(getString(addRes));
        } else if (error == 5134) {
            //限制数量
            syncLimitDialog = DialogUtils.showNotice(this,
                    getString(R.string.sync_limit)
                    , ""
                    , 0
                    , null
                    , new View.OnClickListener() {
                        // The one listener given to the notice opens the removal page.
                        @Override
                        public void onClick(View v) {
                            openRemoveWebPage();
                        }
                    }
                    , getString(R.string.dialogutil_btn_cancel)
                    , getString(R.string.sync_remove), 4);
        }
    }

    @Override
    public void responseSyncWebCancelSuccess(BaseBean parseBean) {
        handleSyncCancelResult(parseBean);
    }

    /**
     * Once the server accepts the cancel, this clears the current item's sync flag and shows the
     * cancel message. Types 10 and 11 use the "deleted" wording.
     */
    private void handleSyncCancelResult(BaseBean parseBean) {

        int error = -1;
        String msg = null;
        if (parseBean != null) {
            error = parseBean.errcode;
        }
        if (parseBean != null) {
            msg = parseBean.errmsg;
        }
        // A null response leaves error at -1, so it returns like any nonzero errcode, without
        // touching the post or showing a toast.
        if (error != 0) {
            return;
        }
        if (dataManager.currentListBean != null)
            dataManager.currentListBean.setSync(0);
        adapter.notifyDataSetChanged();
        int delRes = R.string.webSyncCancelSuccess;
        if (dataManager.listType == 10
                || dataManager.listType == 11) {
            delRes = R.string.webDelSuccess;
        }
        ToastUtils.show(getString(delRes));
    }
}
