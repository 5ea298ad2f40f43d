/*
 * Runs a keyword search over timeline entries: it keeps a history of past keywords, shows matches
 * in an expandable list, and offers menus for managing entries and replies. A search starts when
 * the keyboard's search action or a tap on a history row reaches submitSearch. submitSearch stores
 * the keyword, hides the history and calls refreshData. searchMode starts as TIMELINE_MINE and is
 * not reassigned, so refreshData and loadMoreData both go to requestTimelineList, which posts the
 * checkin id, cursor, page size and keyword. The parsed feed then goes through showFeedList into
 * classPresenter. classPresenter is a ClassChatModel created in processBiz; it holds the shared
 * paging state and the current item and reply, and calls back into this activity through
 * TimelineContract.ClassHomeView. Kindergarten and class selection events rebuild the list adapter
 * and reset that paging state before requesting a first page.
 */
package com.ralvodor.module.timeline_search;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.bean.TimelineKeywordBean;
import com.ralvodor.event.ClassTimelineEvent;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.event.KindergartenExpandEvent;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.fragment.classchat.TimelineContract;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TeacherTimelineMineParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.TopListAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.ralvodor.viewopt.ClassChatListAdapter;
import com.ralvodor.viewopt.ExpandableListAdapterBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pull.pullableview.RefreshLayout;

/**
 * Serves as the view that classPresenter calls back into and as the listener for the keyword
 * history rows, so both the model's responses and taps on history items land in methods of this
 * class.
 */
public class TimelineKeywordSearchActivity extends FrameBaseActivity implements TimelineContract.ClassHomeView, KeywordAdapter.KeywordActionListener {
    /**
     * Search modes compared against searchMode. Only TIMELINE_DEFAULT takes the class or
     * kindergarten paging path in refreshData and loadMoreData; any other value goes straight to
     * requestTimelineList.
     */
    public static final int TIMELINE_DEFAULT = 0;
    public static final int TIMELINE_HIM = 1;
    public static final int TIMELINE_MINE = 2;
    public static final String Timeline_Style_Key = "Timeline_Style_Key";

    private ArrayList<String> labels;
    private AlertDialog deleteDialog;
    private AlertDialog hideDialog;
    /**
     * Teachers of the class whose item has its manager menu open. loadTeachers resets and refills
     * this on every showManagerMenu, and addCallTeacherItems and dialTeacher both index it in the
     * same order, so menu positions map back to list entries.
     */
    private ArrayList<Info> teachers;
    /**
     * Model shared by every list path. It holds the paging cursors, the current item and reply,
     * and the lists the adapters render. It is null until processBiz, which is why refreshData,
     * loadMoreData and requestTimelineList return early on null.
     */
    ClassChatModel classPresenter;

    ExpandableListAdapterBase adapter;
    TopListAdapter topListAdapter;

    /**
     * Dialogs registered through addDialog so releaseDialog can dismiss them on destroy; the list
     * is created lazily and set back to null after a release.
     */
    protected ArrayList<Dialog> dialogs;
    public DatePickerDialog datePickerDialog;

    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;
    private XExpandableListView listView;
    private RefreshLayout refreshLayout;

    private View failView;
    private EditText searchEdit;
    private View cancelButton;
    private View footerView;
    /**
     * Created on the first non-empty history load and reused afterwards; each load clears and
     * refills it.
     */
    private KeywordAdapter historyAdapter;
    /**
     * Last non-empty submitted text, sent as the keyword parameter. Clearing the box does not
     * reset it, so a later refresh or retry still filters by the previous keyword.
     */
    private String keyword;

    private View backView;

    private View emptyView;
    private ListDialog replyMenu;
    private ListDialog deleteMenu;
    /**
     * Backing list for replyMenu. showDeleteReplyMenuWeb adds or removes its last (delete) entry
     * on each call instead of rebuilding the dialog.
     */
    private ArrayList<String> replyMenuItems;
    private ListDialog managerMenu;
    private ListDialog confirmMenu;
    /**
     * Backing list for managerMenu. It is handed to setItems only once; later calls clear and
     * refill this same list, and itemClickListener reads labels from it by the tapped position.
     */
    private ArrayList<String> managerMenuItems;
    /**
     * Not reassigned anywhere here, so the keyword request through requestTimelineList is the path
     * refreshData and loadMoreData take.
     */
    private int searchMode = TIMELINE_MINE;
    /**
     * Class beans that onActivityResult patches in place for result code 1003, matched by classid.
     */
    public ArrayList<CheckinClassBean> classes = new ArrayList<>();
    public List<CheckinKindergarten> kindergartens = new ArrayList<>();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_timelinelist_keyword_search);
    }

    @Override
    protected void findViewById() {
        listView = findViewById(R.id.listClassList);
        refreshLayout = findViewById(R.id.lv_keyword_history);
        emptyView = findViewById(R.id.view_search_empty);
        backView = findViewById(R.id.tf_back);
        titleView = findViewById(R.id.textClassName);
        // Pull gestures are turned off on this container; here it is only given the keyword
        // history adapter, never paged results.
        refreshLayout.setPullDownEnabled(false);
        refreshLayout.setPullUpEnabled(false);
        // The search bar, fail view and footer come from com.ralvodor.wallet.R, while the list,
        // title and back button use this app's R.
        failView = findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
        // initFooter must run before any updateHistoryVisibility call, because that method adds
        // footerView to the history container.
        initSearchViews();
        initFooter();
    }

    private void initSearchViews() {
        searchEdit = findViewById(com.ralvodor.wallet.R.id.edit_content);
        cancelButton = findViewById(com.ralvodor.wallet.R.id.btn_cancel);
        // Stays hidden until the text watcher sees at least one character.
        cancelButton.setVisibility(View.GONE);
        GradientDrawable drawable = new GradientDrawable();
        // Background is a rounded rectangle with a 4dp radius, filled with the _f8f8f8 colour and
        // converted to pixels for the screen density.
        drawable.setCornerRadius(DensityUtils.dip2px(this, 4.0F));
        drawable.setColor(getResources().getColor(com.ralvodor.wallet.R.color._f8f8f8));
        searchEdit.setBackgroundDrawable(drawable);
        searchEdit.setHint(com.ralvodor.wallet.R.string.search);
        searchEdit.setPadding(DensityUtils.dip2px(this, 4.0F), 0, 0, 0);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts both the keyboard's search action and an Enter key event. Returning true
                // consumes the action; empty text still reaches submitSearch, which then just
                // shows the history.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitSearch(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Switches between the keyword history and the results. With true, it hides the list, fail and
     * empty views and reloads stored keywords; if none remain, the history container is hidden as
     * well and the screen stays blank. With false, it only hides the history and leaves showing
     * results to the caller.
     */
    private void updateHistoryVisibility(boolean visible) {
        // The footer is detached on every call, so re-adding it below can never attach it twice;
        // it is re-added only when the history has items.
        refreshLayout.removeFooterView(footerView);
        if (visible) {
            listView.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // The helper's List result is cast to ArrayList, so the helper must return that type
            // for this cast to succeed.
            ArrayList<TimelineKeywordBean> list = (ArrayList<TimelineKeywordBean>) KeywordHistoryHelper.queryKeywords(this, true);
            // An empty history returns here before the adapter is touched, so the footer stays
            // detached.
            if (ClickGuard.isEmpty(list)) {
                refreshLayout.setVisibility(View.GONE);
                return;
            }
            if (historyAdapter == null) {
                historyAdapter = new KeywordAdapter(this, this);
            }
            // Clearing and re-adding on every call makes deletions from onDeleteItem and the
            // footer's clear action show immediately.
            historyAdapter.clearItems();
            historyAdapter.addItems(list);
            refreshLayout.setAdapter(historyAdapter);
            refreshLayout.addFooterView(footerView);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated with a null parent because it is attached later as a list footer. A click clears
     * every stored keyword and reruns updateHistoryVisibility(true), which then finds an empty
     * list and hides the history.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(com.ralvodor.wallet.R.layout.bm_layout_keyword_item_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeywordHistoryHelper.clearKeywords(TimelineKeywordSearchActivity.this);
                updateHistoryVisibility(true);
            }
        });
    }

    /**
     * Common entry for typed and history-picked searches. Empty text shows the history and returns
     * before keyword is touched; for example, submitting an empty box after searching for abc
     * leaves keyword as abc. Otherwise the text is saved, the history hidden, keyword recorded,
     * and refreshData requests the first page.
     */
    private void submitSearch(String text) {
        if (TextUtils.isEmpty(text)) {
            updateHistoryVisibility(true);
            return;
        }
        // The keyword is stored before the request runs, so it enters the history whether or not
        // the search succeeds.
        KeywordHistoryHelper.saveKeyword(this, text);
        updateHistoryVisibility(false);
        keyword = text;
        refreshData();
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        // Pull-to-refresh and load-more on the results list reuse the same refreshData and
        // loadMoreData that retries and submitSearch call.
        listView.setExpandListener(new XExpandableListView.ExpandListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel button tracks whether the box holds any text.
                cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Emptying the box goes back to the history. Typing anything hides the results,
                // failure and empty views until the next submit, so old results are not left
                // beside new text.
                if (s.length() == 0) {
                    updateHistoryVisibility(true);
                } else {
                    listView.setVisibility(View.GONE);
                    failView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Restarts paging from the first page. In keyword modes it zeroes pendingCount, sets startPage
     * and pageIndex to 1, and sets the cursor to "0" before requestTimelineList. In
     * TIMELINE_DEFAULT, is_manager 1 or a fallback class selects the kindergarten-wide list
     * starting at pageIndex 0; otherwise the class list starting at pageIndex 1.
     */
    public void refreshData() {
        if (classPresenter == null) return;
        if (searchMode != TIMELINE_DEFAULT) {
            classPresenter.pendingCount = 0;
            classPresenter.startPage = 1;
            classPresenter.pageIndex = 1;
            // lastCreateTime is sent as lasttime. loadMoreData changes no field in this mode, so
            // moving to later pages relies on classPresenter advancing this cursor when it handles
            // a response.
            classPresenter.lastCreateTime = "0";
            requestTimelineList();
            return;
        }
        if (is_manager == 1 || isFallbackClass) {
            // kinderMode is set for the tracker before each request: 0 on the kindergarten-wide
            // path, 1 on the class path.
            UmengEventTracker.getInstance().kinderMode = 0;
            classPresenter.pendingCount = 0;
            classPresenter.startPage = 1;
            classPresenter.pageIndex = 0;
            classPresenter.lastCreateTime = "0";
            classPresenter.requestList(false, is_manager, classPresenter.pageSize, classPresenter.pageIndex, classPresenter.lastCreateTime);
        } else {
            UmengEventTracker.getInstance().kinderMode = 1;
            classPresenter.listType = 0;
            classPresenter.pageIndex = 1;
            classPresenter.lastCreateTime = "0";
            classPresenter.requestClassList(true, classPresenter.pageSize, classPresenter.pageIndex, classPresenter.lastCreateTime);
        }
    }

    /**
     * Enables load-more only when the page just received is the first one and it was full. For
     * example, with pageSize 20, a first page of 20 items enables it and a first page of 7
     * disables it. Responses for later pages leave the flag as it was.
     */
    private void updateLoadMoreState(int position) {
        // class lists start at page 1, kindergarten lists at page 0
        int expectedPage = is_manager != 1 && !isFallbackClass ? 1 : 0;
        if (null != classPresenter && classPresenter.pageIndex == expectedPage) {
            listView.setPullLoadEnable(position >= classPresenter.pageSize);
        }
    }

    /**
     * Requests the next page without resetting the cursors. On the manager or fallback path,
     * startPage becomes 2 and pageIndex is left unchanged. On the class path, pageIndex is
     * incremented before requestClassList.
     */
    public void loadMoreData() {
        if (classPresenter == null) return;
        if (searchMode != TIMELINE_DEFAULT) {
            requestTimelineList();
            return;
        }
        if (is_manager == 1 || isFallbackClass) {
            UmengEventTracker.getInstance().kinderMode = 0;

            if (classPresenter.chattingList != null && classPresenter.chattingList.size() > 0) {
                // pendingCount comes from the listid of the last loaded item, parsed with
                // Integer.valueOf, so a non-numeric listid throws NumberFormatException; an empty
                // or null list uses 0.
                classPresenter.pendingCount = Integer.valueOf(classPresenter.chattingList.get(classPresenter.chattingList.size() - 1).listid);
            } else {
                classPresenter.pendingCount = 0;
            }
            classPresenter.startPage = 2;
            classPresenter.requestList(false, is_manager, classPresenter.pageSize, classPresenter.pageIndex, classPresenter.lastCreateTime);
        } else {
            UmengEventTracker.getInstance().kinderMode = 1;
            classPresenter.pageIndex += 1;
            LogUtil.error("isPageAdd", "=====currpage======>" + classPresenter.pageIndex);
            classPresenter.requestClassList(false, classPresenter.pageSize, classPresenter.pageIndex, classPresenter.lastCreateTime);
        }

    }


    @Override
    protected void processBiz() {
        // The model must exist before the next two calls, and loadCheckinFromIntent binds
        // listView, so this depends on findViewById having already run.
        classPresenter = new ClassChatModel(this);
        updateHistoryVisibility(true);
        loadCheckinFromIntent();
    }

    /**
     * Seeds the model from the "checkin" parcelable extra: own-checkin mode, list type 0, page 1
     * and the newest cursor. Without the extra, classCheckin is null and checkinId and isManager
     * keep whatever the model already holds.
     */
    private void loadCheckinFromIntent() {
        CheckinClassBean initialCheckin = getIntent().getParcelableExtra("checkin");
        classPresenter.isMyCheckin = true;
        classPresenter.isAllPublish = false;
        classPresenter.listType = 0;
        classPresenter.pageIndex = 1;
        classPresenter.lastCreateTime = "0";
        classPresenter.classCheckin = initialCheckin;
        if (classPresenter.classCheckin != null) {
            classPresenter.checkinId = classPresenter.classCheckin.checkinid;
            classPresenter.isManager = classPresenter.classCheckin.is_manager;
        }
        // The list starts with ClassChatListAdapter. Selection events may later replace it with
        // ClassChatAdapter, and onListBound is called on each new adapter after it is set.
        adapter = new ClassChatListAdapter(this, classPresenter);
        listView.setAdapter(adapter);
        setListPullRefresh(false);
        adapter.onListBound(listView);
    }

    private void setListPullRefresh(boolean enable) {
        if (listView != null) {
            listView.setPullRefreshEnable(enable);
        }
    }


    /**
     * The title is the kindergarten name when the event has no class, otherwise the class name. A
     * nonzero errcode shows the failure view; otherwise the selection is applied. Any Throwable,
     * such as a null kindergarten when no class is given, finishes the activity.
     */
    private void applyKindergartenEvent() {
        try {
            if (kindergartenListEvent.kindergartenClass == null) {
                titleView.setText(kindergartenListEvent.kindergarten.name);
            } else {
                titleView.setText(kindergartenListEvent.kindergartenClass.className);
            }

            if (kindergartenListEvent.errcode != 0) {
                showOnFailView();
            } else {
                applyKindergartenSelection(kindergartenListEvent);
            }
        } catch (Throwable t) {
            finish();
        }
    }

    /**
     * Ignores null and duplicate dialogs, so a menu registered once when it is built is tracked
     * only once.
     */
    @Override
    public void addDialog(Dialog dialog) {
        if (dialog == null)
            return;
        if (dialogs == null) {
            dialogs = new ArrayList<Dialog>();
        }
        if (!dialogs.contains(dialog))
            dialogs.add(dialog);
    }

    /**
     * Dismisses each registered dialog that is still showing, then clears the list and nulls it,
     * so the next addDialog starts a new list. An empty list is left allocated.
     */
    @Override
    public void releaseDialog() {
        if (dialogs == null) {
            return;
        }
        int size = dialogs.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Dialog dialog = dialogs.get(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
            dialogs = null;
        }
    }

    @Override
    public void onDestroy() {
        // Tracked dialogs are dismissed before the activity is destroyed, which avoids Android's
        // leaked-window error for dialogs still showing.
        releaseDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void closePage() {
        finish();
    }

    /**
     * The cancel button empties the box, and the text watcher then shows the history; the back
     * view finishes the activity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.ralvodor.wallet.R.id.btn_cancel) {
            searchEdit.setText("");
        } else if (id == R.id.tf_back) {
            closePage();
        }
    }

    /**
     * Dispatches mainly on resultCode; requestCode is checked only for 1013. Code 999 goes to the
     * model, with is_manager choosing which handler runs. Code 1003 copies edited fields into the
     * matching entry of classes. Code 1012 removes the current item. Code 5001, or request 1013,
     * reloads the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 999) {
            if (is_manager == 1) {
                LogUtil.error("ClassModel", " onActivityResult is_manager  " + is_manager);
                classPresenter.handleIntentResult(resultCode, data);
            } else {
                LogUtil.error("ClassModel", " onActivityResult is_manager  " + is_manager);
                classPresenter.handleActivityResult(resultCode, data);
            }
        } else if (resultCode == 1003) {
            if (data != null) {
                // imgBean is dereferenced without a null check below, so a 1003 result with data
                // must carry a "checkin" extra.
                CheckinClassBean imgBean = data.getParcelableExtra("checkin");
                int style = data.getIntExtra("style", 0);
                int keywordNum = data.getIntExtra("keywordNum", 0);
                if (style == -2) {
                    String kindergartenid = imgBean.kindergartenid;
                    LogUtil.debug("style=" + style + ",keywordNum=" + keywordNum);
                }
                for (int j = 0; j < classes.size(); j++) {
                    CheckinClassBean bean = classes.get(j);

                    // Entries are matched on classid; a match receives the returned memo, nick,
                    // photo, class name and class photo, and its unread becomes "0". With style
                    // -1, every entry visited by the loop gets unread "0", matched or not.
                    if (bean.classid.equals(imgBean.classid)) {
                        bean.memo = imgBean.memo;
                        bean.nick = imgBean.nick;
                        bean.photo = imgBean.photo;
                        bean.classname = imgBean.classname;
                        bean.classphoto = imgBean.classphoto;
                        bean.unread = "0";
                        classes.set(j, bean);
                    }
                    if (style == -1) {
                        bean.unread = "0";
                    }
                }
            }
        } else if (resultCode == 1012) {
            removeCurrentReply();
        } else if (resultCode == 5001 || requestCode == 1013) {
            refreshData();
        }

        LogUtil.info("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
    }

    /**
     * Refreshes the main adapter. The top list is refreshed only in the class's own view, meaning
     * not manager and not a fallback class.
     */
    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (topListAdapter != null) {
            if (is_manager != 1 && !isFallbackClass) {
                LogUtil.error("selectClassData", " classHomePresent.topList.size();-->" + classPresenter.topList.size());
                topListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With a network connection and a bean, the error is passed to HttpErrorHandler by errcode and
     * errmsg; a null bean or no connection shows the retry view instead.
     */
    @Override
    public void responseError(BaseBean bean) {
        if (NetworkUtil.isConnected(this) && bean != null) {
            LogUtil.error("responseError", "=====basisBean" + bean.toString());
            HttpErrorHandler.handle(this, bean.errcode, bean.errmsg);
        } else {
            showOnFailView();
        }
    }

    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    /**
     * Last selection event received. When it is set, the failure view's retry reapplies that
     * selection instead of calling refreshData.
     */
    public KindergartenListEvent kindergartenListEvent = null;

    /**
     * Stores the event before applying it, because applyKindergartenEvent and later retries read
     * the field rather than a parameter.
     */
    public void onEvent(ClassTimelineEvent event) {
        kindergartenListEvent = event.kindergartenListEvent;
        applyKindergartenEvent();
    }

    /**
     * Makes the list visible first, then lets ViewUtils show the failure state. Its retry
     * reapplies the last selection if one exists, otherwise it restarts from the first page.
     */
    @Override
    public void showOnFailView() {
        removeEmptyView();
        ViewUtils.showLoadFail(adapter, failView, new ViewUtils.LoadingRetryCallback() {
            @Override
            public void onRetry() {
                if (kindergartenListEvent != null) {
                    applyKindergartenSelection(kindergartenListEvent);
                } else {
                    refreshData();
                }
            }
        });
    }

    /**
     * Kindergarten-wide and style responses both go through showListV2; feed responses go through
     * showFeedList.
     */
    @Override
    public void responseKindergartenAllData(TimelineListV2ParseBean parseBean) {
        showListV2(parseBean);
    }

    public void onEventMainThread(RefreshClassChatEvent event) {
        LogUtil.info("RefleshClassChatListEvent", "\u5237\u65b0\u73ed\u7ea7\u52a8\u6001\u754c\u9762");
        refreshData();
    }

    @Override
    public void responseClassTimeLineList(TimelineFeedParseBean parseBean) {
        showFeedList(parseBean);
    }

    /**
     * Load-more is decided from the size of parseBean.main before the model merges it, with a null
     * bean counting as 0. If the device is offline, the failure view is shown after the data is
     * handed on.
     */
    private void showFeedList(TimelineFeedParseBean parseBean) {
        updateLoadMoreState(parseBean != null ? ClickGuard.getCount(parseBean.main) : 0);
        classPresenter.handleFeedToList(parseBean, listView);
        LogUtil.error("classchatlist", "adapter count " + adapter.getGroupCount());
        if (!NetworkUtil.isConnected(this)) {
            showOnFailView();
        }
    }

    @Override
    public void responseClassTimelineStyle(TimelineListV2ParseBean parseBean) {
        showListV2(parseBean);
    }

    /**
     * Banners are not shown on this screen, so this callback does nothing.
     */
    @Override
    public void setBannerData(TeacherBannersParseBean parseBean) {

    }

    /**
     * Same steps as showFeedList, except that isFallbackClass is passed so the model can treat an
     * automatically chosen class differently.
     */
    private void showListV2(TimelineListV2ParseBean parseBean) {
        updateLoadMoreState(parseBean != null ? ClickGuard.getCount(parseBean.main) : 0);
        classPresenter.handleListToView(parseBean, listView, isFallbackClass);
        if (!NetworkUtil.isConnected(this)) {
            showOnFailView();
        }
    }

    /**
     * Only logs. On this screen, the empty state is switched by requestTimelineList through
     * emptyView.
     */
    @Override
    public void setEmptyView() {
        LogUtil.error("EmptyView", " setEmptyView ----->1");
        LogUtil.error("EmptyView", " setEmptyView ----->2");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Makes the results list visible; any exception from the view is logged and swallowed.
     */
    @Override
    public void removeEmptyView() {
        try {
            listView.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            LogUtil.error("e" + e.getMessage());
        }
    }

    /**
     * Stops both the refresh and load-more indicators. Each response path calls this first.
     */
    @Override
    public void listViewReset() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Fetches one page from the teacher_timeline_mine request using the model's checkinid,
     * lasttime cursor and pagesize, adding keyword only when one was submitted. The JSON reply is
     * parsed into TeacherTimelineMineParseBean and converted to the feed form that
     * responseClassTimeLineList expects.
     */
    public void requestTimelineList() {
        if (classPresenter == null) return;
        String checkinId = classPresenter.checkinId;
        String lastCreateTime = classPresenter.lastCreateTime;
        int pageSize = classPresenter.pageSize;
        RequestParams params = new RequestParams(false).put("checkinid", checkinId).put("lasttime", lastCreateTime)
                .put("pagesize", Integer.valueOf(pageSize));
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        HttpManager.getInstance().request(R.string.teacher_timeline_mine, params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String response) {
                // Indicators are stopped first in both outcomes, so a failed or unparsable reply
                // does not leave them spinning.
                listViewReset();
                TeacherTimelineMineParseBean bean = GsonUtil.fromJson(response, TeacherTimelineMineParseBean.class);
                if (bean != null && bean.isSuccess()) {
                    // Empty and list visibility change only when firstDate is positive; otherwise
                    // they keep their previous state. With a positive firstDate and no timelines,
                    // the empty view replaces the list.
                    if (bean.firstDate > 0L) {
                        emptyView.setVisibility(ClickGuard.isEmpty(bean.timelines) ? View.VISIBLE : View.GONE);
                        listView.setVisibility(ClickGuard.isEmpty(bean.timelines) ? View.GONE : View.VISIBLE);
                    }
                    // The feed is passed on even when it is empty, so load-more state and the
                    // model are still updated.
                    responseClassTimeLineList(bean.getTimelineFeedBean());
                } else {
                    // A null parse result or an unsuccessful bean is handled the same way as a
                    // transport failure.
                    showRetryView();
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                listViewReset();
                showRetryView();
            }

            // Unlike showOnFailView, this retry always calls refreshData, restarting the keyword
            // search from the first page.
            private void showRetryView() {
                removeEmptyView();
                ViewUtils.showLoadFail(adapter, failView, new ViewUtils.LoadingRetryCallback() {
                    @Override
                    public void onRetry() {
                        refreshData();
                    }
                });
            }
        });
    }

    /**
     * Removes the entry by its keyword text, then reloads the history; removing the last entry
     * hides the history container.
     */
    @Override
    public void onDeleteItem(TimelineKeywordBean bean) {
        KeywordHistoryHelper.removeKeyword(this, bean.keyword);
        updateHistoryVisibility(true);
    }

    /**
     * Fills the box and moves the cursor to the end. setText also fires the text watcher, which
     * shows the cancel button and hides results before submitSearch runs the search.
     */
    @Override
    public void onItemClick(TimelineKeywordBean bean) {
        searchEdit.setText(bean.keyword);
        searchEdit.setSelection(bean.keyword.length());
        submitSearch(bean.keyword);
    }

    @Override
    public void refresh(Object... os) {
    }

    /**
     * Builds no header; it only reports whether a style bean was supplied.
     */
    @Override
    public boolean setTimelineHomeHeader(KindergartenStyleBean bean, boolean enabled) {
        return bean != null;
    }


    /**
     * Handles taps on managerMenu. The flag is a position in managerMenuItems: 0 is delete and -1
     * does nothing. Every other position is dispatched by its label text rather than its number,
     * so the teacher items, the hide toggle and the last item for listType -2 are told apart by
     * string matching.
     */
    private ListDialog.ItemClickListener itemClickListener = new ListDialog.ItemClickListener() {
        @Override
        public void onItemClick(View view, int flag) {
            // classCheckin and currentListBean.data are read before the switch, so both must be
            // set whenever this menu can be tapped.
            String kindergartenId = classPresenter.classCheckin.kindergartenid;
            String timelineId = classPresenter.currentListBean.data.timelineid;
            boolean hasSync = classPresenter.currentListBean.hasSync();
            switch (flag) {
                case 0: {
                    String del_msg = getString(R.string.home_manage_del_dongtai);
                    deleteDialog = DialogUtils.showConfirmDialog(TimelineKeywordSearchActivity.this, del_msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            // Confirming sends status 2 through updateTimelineStatus, which first
                            // writes it into the item so responseTimelineReView can choose its
                            // toast from it.
                            updateTimelineStatus(kindergartenId, timelineId, 2);
                        }
                    }, null);

                    // The analytics event fires when the confirm dialog opens, not when the user
                    // confirms. It fires only for listType -2, records only the kindergarten id,
                    // and prints and ignores a JSONException.
                    if (classPresenter.listType == -2) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("kid", kindergartenId);
                            UmengUtils.onEvent(TimelineKeywordSearchActivity.this, getString(R.string.event_info_monitor_delete_moment), json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case -1:
                    break;
                default: {
                    // Labels are looked up by position, but branching depends on their text, so
                    // changing a label string or the item order changes which branch runs.
                    String text = managerMenuItems.get(flag);
                    if (text.startsWith("\u6253\u7535\u8bdd")) {
                        // call items follow the delete item, so the teacher index is one less
                        dialTeacher(flag - 1);
                        if (classPresenter.listType == -2) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("kid", kindergartenId);
                                UmengUtils.onEvent(TimelineKeywordSearchActivity.this, getString(R.string.event_info_monitor_call_teacher_click), json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (text.contains("\u9690\u85cf")) {
                        // A missing or unparsable status leaves 0. Status 1 targets 3 and shows
                        // the hide message; any other value, including 3, targets 1 and shows the
                        // cancel message. For example, status "3" produces target 1.
                        int status = 0;
                        try {
                            status = Integer.parseInt(classPresenter.currentListBean.data.status);
                        } catch (Exception e) {
                        }
                        final int targetStatus = status == 1 ? 3 : 1;
                        String hide_msg = status == 1 ? getString(R.string.home_manage_hide_dongtai) :
                                getString(R.string.home_manage_hide_dongtai_cancel);
                        hideDialog = DialogUtils.showConfirmDialog(TimelineKeywordSearchActivity.this, hide_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideDialog.dismiss();
                                updateTimelineStatus(kindergartenId, timelineId, targetStatus);
                            }
                        }, null);

                        if (classPresenter.listType == -2) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("kid", kindergartenId);
                                UmengUtils.onEvent(TimelineKeywordSearchActivity.this, getString(R.string.event_info_monitor_hide_click), json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (TextUtils.equals("\u5ffd\u7565", text)) {
                        // This item is added only for listType -2. hasSync and the timeline id are
                        // passed to the model's requestKindergartenList.
                        requestListForKeyword(hasSync, kindergartenId, timelineId);
                        if (classPresenter.listType == -2) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("kid", kindergartenId);
                                UmengUtils.onEvent(TimelineKeywordSearchActivity.this, getString(R.string.event_info_monitor_ignore_click), json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * The dialog is built once; later calls clear and refill managerMenuItems. Order matters
     * because itemClickListener treats position 0 as delete and maps teacher items with flag - 1.
     * The order is delete, up to three teacher items, the hide or unhide label, and the extra item
     * when listType is -2.
     */
    @Override
    public void showManagerMenu() {
        if (managerMenu == null) {
            managerMenuItems = new ArrayList<String>();
            managerMenu = new ListDialog(this);
            managerMenu.setItems(managerMenuItems);
            managerMenu.setOnItemClickListener(itemClickListener);
            addDialog(managerMenu);
        } else {
            managerMenuItems.clear();
        }

        // The label is the cancel-hide text when the item's status is "3", otherwise the hide
        // text.
        String status_msg = classPresenter.currentListBean != null && classPresenter.currentListBean.data != null &&
                "3".equals(classPresenter.currentListBean.data.status) ? getString(R.string.cls_hide_cancel) :
                getString(R.string.cls_hide);
        // Unlike the label check above, this reads currentListBean.data.classid without null
        // checks, so showing the menu requires a current item with data.
        loadTeachers(classPresenter.currentListBean.data.classid);
        managerMenuItems.add(getString(R.string.pop_shanchu));
        addCallTeacherItems();
        managerMenuItems.add(status_msg);
        if (classPresenter.listType == -2) {
            managerMenuItems.add("\u5ffd\u7565");
        }
        managerMenu.show();
    }

    /**
     * Adds at most three teachers, each as the escaped prefix followed by the teacher's nick. For
     * example, five teachers produce menu positions 1 to 3 for teachers 0 to 2. When loadTeachers
     * found no entry, teachers is null and nothing is added.
     */
    private void addCallTeacherItems() {
        if (null != teachers) {
            int size = teachers.size();
            if (size > 0) {
                if (size >= 3) {
                    size = 3;
                }
                for (int i = 0; i < size; i++) {
                    managerMenuItems.add("\u6253\u7535\u8bdd\u7ed9" + teachers.get(i).nick);
                }
            }
        }
    }

    /**
     * The position is bounds-checked against teachers. ACTION_DIAL opens the dialer with the
     * number filled in rather than placing the call.
     */
    private void dialTeacher(int position) {
        if (null != teachers && position >= 0 && position < teachers.size()) {
            String phone = teachers.get(position).mobile;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            IntentUtils.startActivity(this, intent);
        }
    }

    /**
     * Codes 1, 2 and 3 choose a toast; any other code shows nothing.
     */
    @Override
    public void toastError(int what) {
        switch (what) {
            case 1:
                ToastUtils.showShort(R.string.classchat_like_fail);
                break;
            case 2:
                ToastUtils.showLong("\u73ed\u7ea7\u5df2\u6bd5\u4e1a");
                break;
            case 3:
                ToastUtils.showLong(R.string.check_net_error);
                break;
        }
    }

    @Override
    public void responseLikeData(TimelineLikeParseBean likeBean) {
        // A toast appears only when the like changed the points. For example, a delta of 5 shows
        // "+5" followed by the points text.
        if (likeBean.delta != 0) {
            ToastUtils.showShort("+" + likeBean.delta + " " + getString(R.string.beiliao_point_text1));
        }
    }

    private void requestListForKeyword(boolean hasSync, String kindergartenId, String timelineId) {
        classPresenter.requestKindergartenList(hasSync, timelineId);
    }

    /**
     * Reads the teachers map from the model's last list response, keyed by class id. Gson turns
     * the JSON array into Info objects, and the TypeToken supplies the generic ArrayList<Info>
     * type that a plain class literal cannot carry.
     */
    private void loadTeachers(String classId) {
        teachers = null;
        if (classPresenter.listParseBean != null && classPresenter.listParseBean.teachers != null) {
            LogUtil.info("", "timelineListParseBean.teachers=" + classPresenter.listParseBean.teachers);
            JsonElement teachersJson = classPresenter.listParseBean.teachers.get(classId);
            // teachers is assigned only when an entry exists for classId. Otherwise it stays
            // null.
            if (teachersJson != null) {
                teachers = new Gson().fromJson(teachersJson, new TypeToken<ArrayList<Info>>() {
                }.getType());
                LogUtil.info("", "teachearsInfo=" + teachers);
            }
        }
    }

    /**
     * The item's local status is set to the requested value before the request is sent.
     * responseTimelineReView and the next showManagerMenu read that field.
     */
    private void updateTimelineStatus(String kindergartenId, String timelineId, int status) {
        if (classPresenter.currentListBean != null && classPresenter.currentListBean.data != null) {
            classPresenter.currentListBean.data.status = "" + status;
        }
        classPresenter.requestLikeStatus(kindergartenId, timelineId, status);
    }

    @Override
    public void responseSyncTimelineWeb(BaseBean baseBean) {
        // A null bean is treated as errcode -1, which matches neither branch, so nothing happens.
        int status = baseBean != null ? baseBean.errcode : -1;
        // On success, the item is marked synced and the toast depends on listType: 10 or 11 choose
        // the add message, other types the sync message.
        if (status == 0) {
            if (classPresenter.currentListBean != null) {
                classPresenter.currentListBean.setSync(1);
            }
            notifyDataSetChanged();
            ToastUtils.show(getString(classPresenter.listType == 10 || classPresenter.listType == 11 ? R.string.webAddSuccess : R.string.webSyncSuccess));
        } else if (status == 5134) {
            DialogUtils.showDialog(this, getString(R.string.sync_limit), "", 0, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSyncWeb();
                }
            }, getString(R.string.dialogutil_btn_cancel), getString(R.string.sync_remove), 4);
        }
    }

    /**
     * Returns without a checkin, because the URL needs its kindergarten id. The page URL combines
     * the configured kinder_host, the stored openid and accesstoken, and the app version name;
     * listType 10 uses the recipes path and any other type uses the timeline path.
     */
    private void openSyncWeb() {
        if (classPresenter.classCheckin == null) {
            return;
        }
        String host = AppUtils2.getConfigUrl(TimelineKeywordSearchActivity.this, "kinder_host");
        String openid = SharedPrefs.getString("openid", "");
        String token = SharedPrefs.getString("accesstoken", "");
        String versionCode = AppUtils2.getVersionName(TimelineKeywordSearchActivity.this);
        String kindergartenId = classPresenter.classCheckin.kindergartenid;
        String url;
        if (classPresenter.listType == 10) {
            url = String.format("%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1",
                    host, kindergartenId, openid, token, versionCode);
        } else {
            url = String.format("%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1",
                    host, kindergartenId, openid, token, versionCode);
        }
        AppUtils.openWebViewHideBar(TimelineKeywordSearchActivity.this, url, true);
    }

    @Override
    public void responseSyncWebCancelSuccess(BaseBean bean) {
        onSyncCancelled(bean);
    }

    /**
     * Marks the item unsynced and refreshes whatever errcode the bean carries. The toast depends
     * only on whether listType is 10 or 11.
     */
    private void onSyncCancelled(BaseBean bean) {
        int errCode = bean != null ? bean.errcode : -1;
        String errMsg = bean != null ? bean.errmsg : "";
        // update sync status
        if (classPresenter.currentListBean != null) {
            classPresenter.currentListBean.setSync(0);
        }
        notifyDataSetChanged();
        ToastUtils.show(getString(classPresenter.listType == 10 || classPresenter.listType == 11 ? R.string.webDelSuccess : R.string.webSyncCancelSuccess));
    }

    /**
     * Reads the status that updateTimelineStatus wrote before the request, defaulting to 0 if it
     * cannot be parsed. For listType -2, the item is always removed and statuses 2, 1 and 3 choose
     * the toast. For -1, only status 2 removes it. Other list types or statuses leave toast null.
     */
    @Override
    public void responseTimelineReView() {
        int statusCode = 0;
        try {
            statusCode = Integer.parseInt(classPresenter.currentListBean.data.status);
        } catch (Exception e) {
        }
        String toast = null;
        if (classPresenter.listType == -2) {
            removeCurrentReply();
            if (statusCode == 2) {
                toast = getString(R.string.chatdetail_tip3);
            } else if (statusCode == 1) {
                toast = getString(R.string.classchat_yihulve);
            } else if (statusCode == 3) {
                toast = getString(R.string.chatdetail_tip4);
            }
        } else if (classPresenter.listType == -1) {
            if (statusCode == 2) {
                toast = getString(R.string.chatdetail_tip3);
                removeCurrentReply();
            } else if (statusCode == 1) {
                toast = getString(R.string.chatdetail_tip_yincangcancel);
            } else if (statusCode == 3) {
                toast = getString(R.string.chatdetail_tip4);
            }
        }
        ToastUtils.show(toast);
    }

    /**
     * Removes the current item object from the model's chattingList and refreshes the adapters;
     * with no current item, it only refreshes.
     */
    private void removeCurrentReply() {
        if (classPresenter.currentListBean != null) {
            classPresenter.chattingList.remove(classPresenter.currentListBean);
        }
        notifyDataSetChanged();
    }

    /**
     * The delete menu has a single item, so only position 0 triggers the reply deletion request.
     */
    private ListDialog.ItemClickListener deleteListener = new ListDialog.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position == 0) {
                classPresenter.requestReply(classPresenter.currentReply.checkinid, classPresenter.currentReply.replyid);
            }
        }
    };

    /**
     * Built and registered once; later calls just show it again.
     */
    @Override
    public void showDeleteReplyMenu() {
        if (deleteMenu == null) {
            deleteMenu = new ListDialog(this);
            ArrayList<String> deleteMenuItems = new ArrayList<String>();
            deleteMenuItems.add(getString(com.ralvodor.wallet.R.string.delete));
            deleteMenu.setItems(deleteMenuItems);
            deleteMenu.setOnItemClickListener(deleteListener);
            addDialog(deleteMenu);
        }
        deleteMenu.show();
    }

    @Override
    public void responseDeleteReply() {
        ToastUtils.show(getString(com.ralvodor.wallet.R.string.delete_success));
    }

    /**
     * Reply menu with reply, open link and delete, in that order. The delete entry is added or
     * removed on every call depending on whether the stored openid equals the reply's memberid.
     * Because it is last, removing it leaves positions 0 and 1 unchanged.
     */
    @Override
    public void showDeleteReplyMenuWeb() {
        String sync_msg = getString(R.string.pop_shanchu);
        if (replyMenu == null) {
            replyMenu = new ListDialog(this);
            replyMenuItems = new ArrayList<String>(3);
            replyMenuItems.add(getString(com.ralvodor.wallet.R.string.reply));
            replyMenuItems.add(getString(com.ralvodor.wallet.R.string.webview_openurl));
            replyMenuItems.add(sync_msg);
            replyMenu.setItems(replyMenuItems);
            replyMenu.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int flag) {
                    switch (flag) {
                        case 0: {
                            // Replies to the selected reply, using its id and nick along with the
                            // checkin and the timeline id of the item being replied to.
                            classPresenter.sendReply(
                                    classPresenter.currentReply.replyid,
                                    classPresenter.checkinId,
                                    classPresenter.currentReply.nick,
                                    classPresenter.replyItem.timelineid,
                                    classPresenter.currentReply);
                        }
                        break;
                        case 1: {
                            IntentUtils.openUrl(TimelineKeywordSearchActivity.this, classPresenter.contentText);
                        }
                        break;
                        case 2: {
                            if (classPresenter.currentReply != null) {
                                classPresenter.requestReply(classPresenter.currentReply.checkinid, classPresenter.currentReply.replyid);
                            }
                        }
                        break;
                    }
                }
            });
            addDialog(replyMenu);
        }
        String ownOpenId = SharedPrefs.getString("openid", "");
        // only the author of the reply may delete it
        if (ownOpenId.equals(classPresenter.currentReply.memberid)) {
            // The contains check keeps the delete item from being added twice across repeated
            // shows.
            if (!replyMenuItems.contains(sync_msg)) {
                replyMenuItems.add(sync_msg);
            }
        } else {
            if (replyMenuItems.contains(sync_msg)) {
                replyMenuItems.remove(sync_msg);
            }
        }

        replyMenu.show();
    }

    /**
     * Both the quick-reply and detail screens are started with request code 888, which
     * onActivityResult does not check; only resultCode decides what happens there.
     */
    @Override
    public void clickToReplyItem(Intent intent) {
        intent.setClass(this, QuickReplyActivity.class);
        startActivityForResult(intent, 888);
    }

    @Override
    public void jumpToClassChatDetail(Intent intent) {
        intent.setClass(this, ClassChatDetailActivity.class);
        IntentUtils.startActivityForResult(this, intent, 888);
    }

    @Override
    public void jumpToUserData(Intent intent) {
        IntentHelper.setUserDataTarget(this, intent);
        IntentUtils.startActivity(this, intent);
    }

    /**
     * Collects the names of installed packages and checks for an exact match; a null name returns
     * false. On newer Android versions, getInstalledPackages only returns packages visible to the
     * app under package visibility rules.
     */
    private boolean isPackageInstalled(Context context, String PackageName) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        List<String> names = new ArrayList<String>();
        if (infos != null) {
            for (PackageInfo info : infos) {
                String name = info.packageName;
                names.add(name);
            }
        }
        if (PackageName != null && names.contains(PackageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens WebviewAct at the configured kindergarten_wahttodo URL, passing isApp "1" in the
     * parameter map and encoded false.
     */
    private void openWebHelp() {
        Intent intent = new Intent(this, WebviewAct.class);
        String url = AppUtils2.getConfigUrl(this, "kindergarten_wahttodo");
        HashMap<String, Object> paraparm = new HashMap<String, Object>();
        paraparm.put("isApp", "1");
        intent.putExtra("WebViewParm", paraparm);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        IntentUtils.startActivity(this, intent);
    }

    /**
     * A value of 1 chooses the kindergarten-wide request path in refreshData and loadMoreData, and
     * the handleIntentResult path in onActivityResult.
     */
    public int is_manager = 0;

    /**
     * Used when a kindergarten has no class to show. It builds a placeholder checkin that carries
     * the kindergarten's type as its id and its name, sets listType -1 at page 0, switches to
     * ClassChatAdapter and requests the first page. checkinId is taken from the new bean, which
     * sets no checkinid here.
     */
    private void applyKindergarten(Kindergarten kindergarten) {
        if (null == kindergarten) return;
        UmengEventTracker.getInstance().kinderMode = 0;
        classPresenter.isAllPublish = true;
        classPresenter.listType = -1;
        classPresenter.pendingCount = 0;
        classPresenter.startPage = 1;
        classPresenter.pageIndex = 0;
        classPresenter.lastCreateTime = "0";
        classPresenter.classCheckin = new CheckinClassBean();
        classPresenter.classCheckin.kindergartenid = String.valueOf(kindergarten.type);
        classPresenter.classCheckin.kindergartenname = kindergarten.name;
        if (classPresenter.classCheckin != null) {
            classPresenter.checkinId = classPresenter.classCheckin.checkinid;
            classPresenter.isManager = classPresenter.classCheckin.is_manager;
        }
        adapter = new ClassChatAdapter(this, classPresenter);
        listView.setAdapter(adapter);
        setListPullRefresh(false);
        adapter.onListBound(listView);
        classPresenter.requestList(true, is_manager, classPresenter.pageSize, classPresenter.pageIndex, classPresenter.lastCreateTime);
        titleView.setText(kindergarten.name);
    }

    /**
     * True when the shown class was picked automatically because the event named none. It sends
     * refreshData, loadMoreData, updateLoadMoreState and notifyDataSetChanged down the
     * kindergarten-wide path.
     */
    private boolean isFallbackClass = false;

    /**
     * Resets the fallback flag on every selection. Without a class, it tries the first taught
     * class, then the first class, then the kindergarten itself. With a class,
     * applyKindergartenClass loads that class's own list.
     */
    private void applyKindergartenSelection(KindergartenListEvent event) {
        isFallbackClass = false;
        Kindergarten kg = event.kindergarten;
        Kindergarten.KindergartenClass kgClass = event.kindergartenClass;
        if (kgClass == null) {
            is_manager = 0;
            // no class chosen: fall back to the first taught class, then to the first class
            if (kg.teachClasses != null && kg.teachClasses.size() != 0) {
                kgClass = kg.teachClasses.get(0);
            } else if (kg.classes != null && !kg.classes.isEmpty()) {
                kgClass = kg.classes.get(0);
            }
            isFallbackClass = true;
            if (kgClass == null) {
                applyKindergarten(kg);
            } else {
                applyClassSelection(kgClass);
            }
            // The class-tracking event with value 2 is sent only on the path where no class was
            // named.
            UmengEventTracker.getInstance().trackKinderClass(this, 2);
        } else {
            is_manager = 1;
            applyKindergartenClass(event.kindergartenClass);
        }
    }

    /**
     * Loads a named class's own list: listType 0, page 1, the newest cursor, ClassChatListAdapter,
     * then a first-page requestClassList. classPresenter.release() is called only after that
     * request has been issued.
     */
    private void applyKindergartenClass(Kindergarten.KindergartenClass kgClass) {
        UmengEventTracker.getInstance().kinderMode = 1;
        is_manager = 0;
        classPresenter.isAllPublish = false;
        classPresenter.listType = 0;
        classPresenter.pageIndex = 1;
        classPresenter.lastCreateTime = "0";
        classPresenter.classCheckin = kgClass.checkinInfo;
        if (classPresenter.classCheckin != null) {
            classPresenter.checkinId = classPresenter.classCheckin.checkinid;
            classPresenter.isManager = classPresenter.classCheckin.is_manager;
        }
        adapter = new ClassChatListAdapter(this, classPresenter);
        listView.setAdapter(adapter);
        setListPullRefresh(false);
        adapter.onListBound(listView);
        classPresenter.requestClassList(true, classPresenter.pageSize, classPresenter.pageIndex, classPresenter.lastCreateTime);
        classPresenter.release();
        titleView.setText(kgClass.className);
    }

    /**
     * Shows an automatically chosen class in kindergarten-wide style, with listType -1, page 0 and
     * pendingCount 0, but uses that class's checkin. The title is the class's kindergarten name,
     * not the class name.
     */
    private void applyClassSelection(Kindergarten.KindergartenClass kgClass) {
        if (kgClass == null) return;
        UmengEventTracker.getInstance().kinderMode = 0;
        classPresenter.isAllPublish = true;
        classPresenter.listType = -1;
        classPresenter.pendingCount = 0;
        classPresenter.startPage = 1;
        classPresenter.pageIndex = 0;
        classPresenter.lastCreateTime = "0";
        classPresenter.classCheckin = kgClass.checkinInfo;
        if (classPresenter.classCheckin != null) {
            classPresenter.checkinId = classPresenter.classCheckin.checkinid;
            classPresenter.isManager = classPresenter.classCheckin.is_manager;
        }
        adapter = new ClassChatAdapter(this, classPresenter);
        listView.setAdapter(adapter);
        setListPullRefresh(false);
        adapter.onListBound(listView);
        classPresenter.requestList(true, is_manager, classPresenter.pageSize, classPresenter.pageIndex, classPresenter.lastCreateTime);
        titleView.setText(kgClass.kindergarten.name);
    }

    /**
     * Toggles the group at the event's position, collapsing it if expanded and expanding it
     * otherwise.
     */
    public void onEvent(KindergartenExpandEvent event) {
        int groupPosition = event.getPosition();
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
        } else {
            listView.expandGroup(groupPosition);
        }
    }
}
