/*
 * Shows a paged, pull-to-refresh list of class messages (type "1") or community messages (type
 * "2"), chosen by the "type" intent extra, and lets the user open, reply to, delete or report a
 * row. The lifecycle hooks loadLayout, findViewById, setListener and processBiz build the views
 * and start the load tasks. The static accessors expose the page index, list, adapter, handler and
 * selected message to the listener, task and callback objects. A tapped row is stored in
 * selectedBean and a menu is picked by its data type; delete and report requests share one HTTP
 * callback that removes selectedBean on success and asks the handler to redraw. Each method except
 * the handler's constructor first checks its class's static $blinject and, when it is set, passes
 * a signature string and its arguments to it instead of running its own body.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.adapter.MessageListAdapter2;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushManager2;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.dialog.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends FrameBaseActivity {

    /**
     * When non-null, every method of this class sends its call here with a signature string and
     * arguments, and returns what comes back. When it is null, the local bodies run. Being
     * volatile, a value set on one thread is seen by the next call on another.
     */
    public static volatile BLRalvoDorInject $blinject;
    private View backView;
    /**
     * Messages on screen, exposed through f so the delete callback can remove the deleted row
     * before the redraw.
     */
    private List<ClassAndCommunityMessageBean> messageList = new ArrayList<>();
    private RefreshListView listView;
    private MessageListAdapter2 adapter;
    /**
     * Replaced in processBiz by the "type" extra. If that extra is missing, neither "1" nor "2"
     * matches, so no title is set and a(List) builds no adapter.
     */
    private String messageType = "1";

    private TextView titleView;
    private static final int PAGE_SIZE = 20;
    /**
     * The what code the handler answers by redrawing the adapter. Both onClick and the delete
     * callback post it.
     */
    private static final int MSG_REFRESH_ADAPTER = 9527;

    /**
     * Built lazily in a(bean, menuType), one per menu shape, and then reused.
     */
    private ListDialog replyMenu, detailMenu, deleteMenu;

    /**
     * The row last tapped. The delete callback removes this exact object, so it must still be the
     * deleted message when the server answers.
     */
    private ClassAndCommunityMessageBean selectedBean = null;
    /**
     * Reused confirm config. Its content is set once; its listener is replaced on each delete.
     */
    private ConfirmDialog.Config confirmDialog;
    /**
     * One callback shared by delete and report requests; it tells them apart by the request id.
     */
    private HttpCallback requestCallback = new MessageRequestCallback();

    /**
     * Page to load next. It starts at 1, and b(activity) returns it and then moves it on by one.
     */
    private int pageIndex = 1;
    private Handler handler;

    private View emptyView;
    /**
     * Only written through a(activity, id) and read through d(activity).
     */
    private String cachedId;

    /**
     * Four report reasons built in processBiz. Their order matches the item index the report
     * dialog hands back.
     */
    private String[] reportReasons;

    // Accessors used by the listener and task classes of this screen
    public static int a(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MessageListActivity;)I", activity))
                    .intValue();
        }
        return activity.pageIndex;
    }

    /**
     * Sets the page and returns it, so a(activity, 3) leaves pageIndex at 3 and yields 3.
     */
    public static int a(MessageListActivity activity, int page) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MessageListActivity;I)I", activity,
                    Integer.valueOf(page))).intValue();
        }
        activity.pageIndex = page;
        return page;
    }

    /**
     * Stores the id in cachedId and echoes it back, like the page setter above.
     */
    public static String a(MessageListActivity activity, String id) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MessageListActivity;Ljava/lang/String;)Ljava/lang/String;",
                    activity, id);
        }
        activity.cachedId = id;
        return id;
    }

    /**
     * Reaches the private a(int, bean), which logs an event and opens the class or topic detail
     * screen.
     */
    public static void a(MessageListActivity activity, int menuType, ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MessageListActivity;ILcom/ralvodor/bean/ClassAndCommunityMessageBean;)V",
                    activity, Integer.valueOf(menuType), bean);
            return;
        }
        activity.a(menuType, bean);
    }

    /**
     * Reaches the private reply method a(bean).
     */
    public static void a(MessageListActivity activity, ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MessageListActivity;Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V",
                    activity, bean);
            return;
        }
        activity.a(bean);
    }

    /**
     * Reaches the private report sender b(bean, index).
     */
    public static void a(MessageListActivity activity, ClassAndCommunityMessageBean bean, int selectedIndex) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MessageListActivity;Lcom/ralvodor/bean/ClassAndCommunityMessageBean;I)V",
                    activity, bean, Integer.valueOf(selectedIndex));
            return;
        }
        activity.b(bean, selectedIndex);
    }

    /**
     * Reaches a(List), which builds or refreshes the adapter.
     */
    public static void a(MessageListActivity activity, List list) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/MessageListActivity;Ljava/util/List;)V", activity, list);
            return;
        }
        activity.a(list);
    }

    // Returns the current page and moves to the next one
    public static int b(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject.ralvodor$inject("b.(Lcom/ralvodor/activity/MessageListActivity;)I", activity))
                    .intValue();
        }
        // Post-increment: with pageIndex 2 this returns 2 and leaves 3 for the next load.
        int page = activity.pageIndex;
        activity.pageIndex = page + 1;
        return page;
    }

    /**
     * Starts LoadPageTask2 for the given page through a(int).
     */
    public static void b(MessageListActivity activity, int page) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/activity/MessageListActivity;I)V", activity, Integer.valueOf(page));
            return;
        }
        activity.a(page);
    }

    /**
     * Shows the delete confirmation through private b(bean).
     */
    public static void b(MessageListActivity activity, ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/activity/MessageListActivity;Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V",
                    activity, bean);
            return;
        }
        activity.b(bean);
    }

    public static String c(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("c.(Lcom/ralvodor/activity/MessageListActivity;)Ljava/lang/String;",
                    activity);
        }
        return activity.messageType;
    }

    /**
     * Static c opens the report dialog through private d, while static d below deletes through
     * private c; the letters do not line up.
     */
    public static void c(MessageListActivity activity, ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.(Lcom/ralvodor/activity/MessageListActivity;Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V",
                    activity, bean);
            return;
        }
        activity.d(bean);
    }

    public static String d(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("d.(Lcom/ralvodor/activity/MessageListActivity;)Ljava/lang/String;",
                    activity);
        }
        return activity.cachedId;
    }

    public static void d(MessageListActivity activity, ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.(Lcom/ralvodor/activity/MessageListActivity;Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V",
                    activity, bean);
            return;
        }
        activity.c(bean);
    }

    /**
     * Stops both the refresh and the load-more indicators of the list.
     */
    public static void e(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("e.(Lcom/ralvodor/activity/MessageListActivity;)V", activity);
            return;
        }
        activity.a();
    }

    /**
     * Returns the live list, not a copy, so callers change what the screen holds.
     */
    public static List f(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (List) inject.ralvodor$inject("f.(Lcom/ralvodor/activity/MessageListActivity;)Ljava/util/List;",
                    activity);
        }
        return activity.messageList;
    }

    public static RefreshListView g(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (RefreshListView) inject.ralvodor$inject("g.(Lcom/ralvodor/activity/MessageListActivity;)Lcom/ralvodor/view/RefreshListView;",
                    activity);
        }
        return activity.listView;
    }

    public static View h(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (View) inject.ralvodor$inject("h.(Lcom/ralvodor/activity/MessageListActivity;)Landroid/view/View;",
                    activity);
        }
        return activity.emptyView;
    }

    /**
     * Returns the row last tapped, or null before any tap.
     */
    public static ClassAndCommunityMessageBean i(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (ClassAndCommunityMessageBean) inject.ralvodor$inject("i.(Lcom/ralvodor/activity/MessageListActivity;)Lcom/ralvodor/bean/ClassAndCommunityMessageBean;",
                    activity);
        }
        return activity.selectedBean;
    }

    public static Handler j(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (Handler) inject.ralvodor$inject("j.(Lcom/ralvodor/activity/MessageListActivity;)Landroid/os/Handler;",
                    activity);
        }
        return activity.handler;
    }

    public static MessageListAdapter2 k(MessageListActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (MessageListAdapter2) inject.ralvodor$inject("k.(Lcom/ralvodor/activity/MessageListActivity;)Lcom/ralvodor/adapter/bo;",
                    activity);
        }
        return activity.adapter;
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        // Inflates the screen layout before findViewById looks up its views.
        setContentView(R.layout.home_message_activity);
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        backView = findViewById(R.id.imgBack);
        // The back control is made visible here; its label is set just below.
        backView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.text_title);
        listView = (RefreshListView) findViewById(R.id.listMessages);
        emptyView = findViewById(R.id.rel_empty);
        TextView backText = (TextView) backView.findViewById(R.id.text_back);
        backText.setText(R.string.classguide3);
        // Enables both the pull-to-refresh header and the load-more footer; setListener wires the
        // listener that handles them.
        listView.setFooterDividersEnabled(false);
        listView.setLoadMoreEnabled(true);
        listView.setRefreshEnabled(true);
        // Links the title bar view to the list through TitleBarUtils.
        TitleBarUtils.attachListView(findViewById(R.id.fl_title_bar), listView);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        // Back clicks go to onClick in this activity, which routes imgBack to onBackPressed.
        backView.setOnClickListener(this);
        // One listener object, given this activity, handles both refresh and load more.
        listView.setOnRefreshListener(new PullRefreshListener(this));
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // Created before anything can post to it; onClick and the delete callback call handler
        // without a null check.
        handler = new MessageHandler(this);
        // May yield null when the caller sent no "type" extra.
        messageType = getIntent().getStringExtra("type");
        b.a.a.g.b("UNRENADMESS", "0");
        if ("1".equals(messageType)) {
            titleView.setText(R.string.class_news);
        } else if ("2".equals(messageType)) {
            titleView.setText(R.string.community_news);
        }

        listView.setAdapter(adapter);
        // Starts LoadPageTask2 for the current page, which is 1 on first entry.
        a(pageIndex);
        // Must be filled before any report, because b(bean, index) reads its length and entries.
        reportReasons = new String[]{getString(R.string.huatidetail_jubao_1), getString(R.string.huatidetail_jubao_2),
                getString(R.string.huatidetail_jubao_3), getString(R.string.huatidetail_jubao_4)};
        // Starts the message list task, passing this activity.
        new LoadMessageListTask(this).execute();
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
            return;
        }
        super.onDestroy();
        if (handler != null) {
            // Drops any pending delayed redraw so it cannot run after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", this);
            return;
        }
        // Result code 5001 tells the caller that this screen was left through back.
        setResult(5001);
        finish();
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.bg_layout:
                // The row view's tag is expected to hold its message; a null tag does nothing.
                selectedBean = (ClassAndCommunityMessageBean) v.getTag();
                if (selectedBean != null) {
                    // Opens the menu chosen by data type before the row is marked.
                    e(selectedBean);
                    if ("1".equals(messageType)) {
                        UmengUtils.onEvent(this, getString(R.string.event_message_class_msg_item_click));
                    } else if ("2".equals(messageType)) {
                        UmengUtils.onEvent(this, getString(R.string.event_message_community_msg_item_click));
                    }
                    // Marks the message locally with status "2". The redraw 200 ms later shows the
                    // change.
                    selectedBean.status = "2";
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_ADAPTER, 200);
                }
                break;
            case R.id.textTitle:
                // The title view keeps its message under the R.id.image key rather than the plain
                // tag.
                selectedBean = (ClassAndCommunityMessageBean) v.getTag(R.id.image);
                if (selectedBean != null) {
                    int dataType = selectedBean.dataType;
                    // && binds tighter than ||, so dataType 29 opens the profile even with an
                    // empty memberid. dataType 1 or 11 needs a memberid; dataType 1 with an empty
                    // memberid opens nothing.
                    if (!TextUtils.isEmpty(selectedBean.memberid) && (1 == dataType || 11 == dataType)
                            || 29 == dataType) {
                        Intent intent = new Intent(this, UserHomeShowAty.class);
                        intent.putExtra("targetid", selectedBean.memberid);
                        intent.putExtra("showName", selectedBean.nick);
                        intent.putExtra("showIconUrl", selectedBean.photo);
                        IntentUtils.startActivity(this, intent);
                    }
                }

                break;
            default:
                break;
        }
    }

    private void a(int page) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, Integer.valueOf(page));
            return;
        }
        // Each call runs a new LoadPageTask2 for the given page.
        new LoadPageTask2(this, page).execute();
    }

    private void a(List<ClassAndCommunityMessageBean> messages) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/util/List;)V", this, messages);
            return;
        }
        // The adapter is built once, mode 0 for class and mode 1 for community. Later calls only
        // notify the existing adapter, which keeps the list it was built with. A null list or an
        // unknown type does nothing.
        if ("1".equals(messageType) && messages != null) {
            if (adapter == null) {
                adapter = new MessageListAdapter2(this, messages, 0);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else if ("2".equals(messageType) && messages != null) {
            if (adapter == null) {
                adapter = new MessageListAdapter2(this, messages, 1);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void a() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
            return;
        }
        // Called after each server answer, so whichever indicator is spinning stops.
        listView.stopRefresh();
        listView.stopLoadMore();
    }


    // Menu types 1 and 2 offer reply, detail, delete and report; 3 and 4 offer detail and delete; others only delete
    private void a(final ClassAndCommunityMessageBean replyMessageBean, final int menuType) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;I)V", this, replyMessageBean,
                    Integer.valueOf(menuType));
            return;
        }
        // Each menu is built on first use, cached in its field and registered with addDialog.
        // Its listener is set on every call, so the items act on the message passed now.
        if (menuType == 1 || menuType == 2) {
            if (replyMenu == null) {
                replyMenu = new ListDialog(this);
                ArrayList<String> menuItems = new ArrayList<>(4);
                menuItems.add(getString(R.string.homemes_dailog_reply));
                menuItems.add(getString(R.string.homemes_dailog_detail));
                menuItems.add(getString(R.string.homemes_dailog_del));
                menuItems.add(getString(R.string.homemes_dailog_jubao));
                replyMenu.setItems(menuItems);
                addDialog(replyMenu);
            }
            // The listener gets the message and menu type of this call, not those of the first
            // call.
            replyMenu.setOnItemClickListener(new ReplyMenuListener(this, replyMessageBean, menuType));
            replyMenu.show();

        } else if (menuType == 4 || menuType == 3) {
            if (detailMenu == null) {
                detailMenu = new ListDialog(this);
                ArrayList<String> menuItems = new ArrayList<>(2);
                menuItems.add(getString(R.string.homemes_dailog_detail));
                menuItems.add(getString(R.string.homemes_dailog_del));
                detailMenu.setItems(menuItems);
                addDialog(detailMenu);
            }
            // The detail menu listener gets the menu type first and then the message.
            detailMenu.setOnItemClickListener(new DetailMenuListener(this, menuType, replyMessageBean));
            detailMenu.show();

        } else {
            if (deleteMenu == null) {
                deleteMenu = new ListDialog(this);
                ArrayList<String> menuItems = new ArrayList<>(1);
                menuItems.add(getString(R.string.homemes_dailog_del));
                deleteMenu.setItems(menuItems);
                addDialog(deleteMenu);
            }
            deleteMenu.setOnItemClickListener(new DeleteMenuListener(this, replyMessageBean));
            deleteMenu.show();
        }
    }

    private void a(int menuType, ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(ILcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this,
                    Integer.valueOf(menuType), bean);
            return;
        }
        // Any type other than "1" logs the community event.
        if ("1".equals(messageType)) {
            UmengUtils.onEvent(this, getString(R.string.event_message_class_msg_item_click_detail));
        } else {
            UmengUtils.onEvent(this, getString(R.string.event_message_community_msg_item_click_detail));
        }
        // Types 1 and 3 open the class chat detail and types 2 and 4 open the topic detail. Any
        // other type only logs the event.
        if (menuType == 3 || menuType == 1) {
            f(bean);
        }
        if (menuType == 2 || menuType == 4) {
            g(bean);
        }
    }

    private void a(ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this, bean);
            return;
        }
        // Without a message there is nothing to reply to, so no screen opens.
        if (bean == null)
            return;
        Intent intent = new Intent();
        intent.setClass(this, ClassChatDetailReplyAcitivity.class);
        intent.putExtra("checkinid", "");
        // Numeric ids go out as strings, so the reply screen reads them with getStringExtra.
        intent.putExtra("timelineid", String.valueOf(bean.timelineid));
        intent.putExtra("huatiReplyName", bean.nick);
        intent.putExtra("huatiReplyContent", bean.content);
        intent.putExtra("replyid", String.valueOf(bean.replyid));
        if(TextUtils.equals("1", messageType)){
        	UmengUtils.onEvent(this, getString(R.string.event_message_class_msg_item_click_reply));
        }else{
        	UmengUtils.onEvent(this, getString(R.string.event_message_community_msg_item_click_reply));
        	// Only community replies add the topic flag and post id. Class replies carry an empty
        	// checkinid and the timeline id only.
        	intent.putExtra("isReplyHuati", true);
        	intent.putExtra("post_id", bean.postid);
        }
        // Request code 888 marks the reply result; onActivityResult only passes it to the
        // superclass.
        IntentUtils.startActivityForResult(this, intent, 888);
    }



    private void b(final ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this, bean);
            return;
        }
        // The config and its text are created once; later deletes reuse it.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog.Config();
            confirmDialog.content = getString(R.string.homemes_msg_del);
        }
        // The listener is replaced on every call so confirming acts on the current message.
        confirmDialog.listener = new ConfirmDeleteListener(this, bean);
        showDialogConfirm(confirmDialog);
    }

    private void c(ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this, bean);
            return;
        }
        RequestParams params = new RequestParams();
        // Shows a loading indicator for this request.
        params.showLoading(this, true);
        // Class messages are deleted by timelineid through request. Community messages are deleted
        // by plateid through requestApi. The callback accepts both request ids.
        if ("1".equals(messageType)) {
            params.put("id", "" + bean.timelineid);
            RequestManager.getInstance().request(R.string.teacher_notice_delete, params, requestCallback);
        } else {
            params.put("id", "" + bean.plateid);
            RequestManager.getInstance().requestApi(R.string.api_teacher_notice_remove, params, requestCallback);
        }
        // Drops the local push entry right away, before the server answers and whether or not the
        // delete succeeds.
        PushManager2.getInstance().removeMessage(bean.id);
    }

    private void d(ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this, bean);
            return;
        }
        // The item index the user picks goes to ReportItemListener along with the message.
        new AlertDialog.Builder(this).setTitle(getString(R.string.usershow_jubao_tip))
                .setItems(reportReasons, new ReportItemListener( this, bean))
                .create().show();
    }

    private void b(ClassAndCommunityMessageBean timeline, int selectedIndex) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;I)V", this, timeline,
                    Integer.valueOf(selectedIndex));
            return;
        }
        // Community messages are never reported here, so type "2" sends nothing.
        if ("2".equals(messageType)) {
            return;
        }
        if (timeline == null)
            return;
        RequestParams params = new RequestParams();
        if (timeline != null) {
            params.put("timelineid", Integer.valueOf(timeline.timelineid));
        }
        // An index past the reasons sends the report without a reason; with four reasons, index 4
        // sends only timelineid.
        if (selectedIndex < reportReasons.length) {
            params.put("reason", reportReasons[selectedIndex]);
        }
        // The answer reaches the shared callback, which only stops the list indicators for this
        // request id.
        RequestManager.getInstance().request(R.string.teacher_timeline_report, params, requestCallback);
    }


    // Chooses the item menu from the message data type
    private void e(ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("e.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this, bean);
            return;
        }
        // Logs before the null check; "" + null gives the text "null".
        LogUtil.debug(currentPageName, "" + bean, new Object[0]);
        if (bean == null)
            return;
        // Known types map to menus 1 to 4, and types 3 to 9 in the list get no menu. Any other
        // type is passed as the menu type itself: dataType 2 opens the reply menu, and 7 or 10
        // open the delete-only menu.
        switch (bean.dataType) {
            case 1:
                a(bean, 1);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                break;
            case 11:
            case 20:
            case 22:
            case 23:
                a(bean, 2);
                break;
            case 26:
                a(bean, 3);
                break;
            case 29:
                // For dataType 29 only style "5" gives menu 4, so topic detail; any other style
                // gives menu 3, so class chat detail.
                if ("5".equals(bean.style)) {
                    a(bean, 4);
                } else {
                    a(bean, 3);
                }
                break;
            default:
                a(bean, bean.dataType);
        }
    }

    private void f(ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("f.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this, bean);
            return;
        }
        CheckinClassBean info = new CheckinClassBean();
        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        // With a null message the info goes out with no timeline id.
        if (bean != null)
            info.timelineid = String.valueOf(bean.timelineid);
        intent.putExtra("classInfo", info);
        intent.putExtra("backString", getString(R.string.class_news));
        IntentUtils.startActivity(this, intent);
    }

    private void g(ClassAndCommunityMessageBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("g.(Lcom/ralvodor/bean/ClassAndCommunityMessageBean;)V", this, bean);
            return;
        }
        Intent intent = new Intent(this, TopicDetailActivity.class);
        // Joins post and plate ids with "___", so postid 12 and plateid 5 give "12___5".
        intent.putExtra("id", bean.postid + "___" + bean.plateid);
        intent.putExtra("COMMUNITY_IS_NEW", true);
        intent.putExtra("backString", getString(R.string.community_news));
        IntentUtils.startActivity(this, intent);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, Integer.valueOf(requestCode),Integer.valueOf(resultCode),data);
			return;
		}
		// No request code is handled here; every result goes to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * A non-static inner class, so it reaches the activity's state through
     * MessageListActivity.this and the static accessors.
     */
    private class MessageRequestCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;
        @Override
        public void a(int what, String response) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, Integer.valueOf(what), response);
                return;
            }
            // what is the string resource id the request was sent with, which tells delete from
            // report.
            switch (what) {
                case R.string.api_teacher_notice_remove:
                case R.string.teacher_notice_delete:
                    BaseBean bean = JsonUtils.fromJson(response, BaseBean.class);
                    // Only a parsed body with errcode 0 counts as success. A parse failure or
                    // nonzero code leaves the list as it was.
                    if (bean != null && bean.errcode == 0) {
                        ToastUtils.show( MessageListActivity.this, MessageListActivity.this.getString(R.string.chatdetail_tip3));
                        // Removes the row last tapped, so a second tap before this answer would
                        // remove the wrong message.
                        MessageListActivity.f(MessageListActivity.this).remove(MessageListActivity.i(MessageListActivity.this));
                        MessageListActivity.j(MessageListActivity.this).sendEmptyMessage(MSG_REFRESH_ADAPTER);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every success answer, including reports and failed deletes, so the
            // indicators always stop.
            MessageListActivity.e(MessageListActivity.this);
        }

        @Override
        public void a(int index, Throwable throwable) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, Integer.valueOf(index), throwable);
                return;
            }
            // Network failures also stop the indicators; nothing is removed and no toast is shown.
            MessageListActivity.e(MessageListActivity.this);
        }
    }

    /**
     * Non-static, so it reaches the adapter through MessageListActivity.this; the weak context
     * reference only gates the work.
     */
    private class MessageHandler extends Handler {
        public static volatile BLRalvoDorInject $blinject;
        private WeakReference<Context> contextRef;
        public MessageHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("handleMessage.(Landroid/os/Message;)V", this, msg);
                return;
            }
            super.handleMessage(msg);
            // Skips the redraw once the context has been collected.
            if (contextRef.get() == null)
                return;
            switch (msg.what) {
                case MSG_REFRESH_ADAPTER:
                    // Redraws the rows after a local status change or a removal from the list.
                    MessageListActivity.k(MessageListActivity.this).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
