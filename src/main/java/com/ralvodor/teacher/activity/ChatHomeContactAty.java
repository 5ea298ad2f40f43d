/*
 * Shows the contact picker home. The list holds role entries (teacher, parent unless forwarding,
 * and manager when showGLT is set), a header entry that opens ChatUserSelectActivity, and a
 * recommended section of locally stored type-1 users. On start it requests the user list from the
 * server at most once an hour per openid, keeping the time in SharedPrefs. A fresh cache, a
 * success, a failure and a ChatContactEvent all end in loadRecommended, which syncs any fetched
 * list into the local store off the main thread and rebuilds items. A tapped user either opens a
 * forward chat or, when forwardExtras has a title, content and url, shows a share dialog that
 * sends a link. A long press asks to delete the user, and the delete and user-list requests use
 * ContactCallback, which branches on the request code.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.ChatUserSelectActivity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.ImUserListParseBean;
import com.ralvodor.sharelibrary.event.ClosePageEvent;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.dialog.ShareDialog;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatSelectAdapter;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.data.prefs.SharedPrefs;

/**
 * <b>功能描述：</b> 本地联系人<br/>
 * <b>注意事项：</b> 下一级页面：ChatUserSelectActivity 选择联系人<br/>
 */
public class ChatHomeContactAty extends FrameBaseActivity implements View.OnLongClickListener, ChatSelectAdapter.ItemClickListener {

    private View navBackButton;
    private TextView titleView;
    private RefreshListView listView;
    private ChatSelectAdapter adapter;
    /**
     * Mixes role label strings, Bean section rows and ChatUser entries. clickItem tells them apart
     * by equals and instanceof.
     */
    private List<Object> items = new ArrayList<>();
    private ChatUser selectedUser;
    /**
     * Set when deletion is confirmed and read by ContactCallback when the delete succeeds.
     */
    private ChatUser deletedUser;
    private ChatUserStore chatContactHelper;
    private View headerView;
    /**
     * The last parsed server list. It stays null until a response arrives, and after that every
     * loadRecommended syncs it again.
     */
    private ImUserListParseBean userListBean;
    private View selectContainer;
    private boolean showGLT;
    /**
     * Set from the "H5_MANAGER_FORWARD_CONTENT" extra. In this mode the parent entry is hidden.
     */
    private boolean forwardMode;
    /**
     * In forward mode it holds only the CONTENT_KEY entry; otherwise it is the map passed under
     * MAP_PARAMS_KEY.
     */
    private HashMap<String, String> forwardExtras;

    private DeleteDialogListener deleteListener;
    private DialogConfirmBean confirmDialog;
    /**
     * Two instances of one callback class. Responses are told apart by request code, not by
     * instance.
     */
    private HttpCallback deleteCallback = new ContactCallback();
    private HttpCallback userListCallback = new ContactCallback();
    /**
     * processBiz adds the openid to this key, so each account keeps its own fetch time.
     */
    private String cacheKey = "im_user_list_string";
    // 联系人列表缓存一小时
    private long cacheDuration = 1000 * 60 * 60;


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chathome_contact);
    }

    @Override
    protected void findViewById() {
        navBackButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.listChatHomeContact);
        // Pull gestures are off; only loadRecommended fills the list.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        headerView = getLayoutInflater().inflate(R.layout.activity_chathome_contact_head, null);
        // The header is added here, before processBiz sets the adapter.
        listView.addHeaderView(headerView);
    }

    @Override
    protected void setListener() {
        navBackButton.setVisibility(View.VISIBLE);
        navBackButton.setOnClickListener(this);
        mSwipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onSwipeBack() {
                // Swiping back takes the same path as the back key.
                onBackPressed();
            }
        });
        selectContainer = headerView.findViewById(R.id.rel_select_container);
        // Gives the header entry a white background with 4 dp rounded corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dp2px(this, 4.0F));
        drawable.setColor(getColorById(R.color._ffffff));
        selectContainer.setBackgroundDrawable(drawable);
        selectContainer.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        showGLT = intent.getBooleanExtra("showGLT", false);
        forwardMode = intent.getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false);
        if (forwardMode) {
            forwardExtras = new HashMap<>();
            forwardExtras.put(AppConstants.CONTENT_KEY, getIntent().getStringExtra(AppConstants.CONTENT_KEY));
        } else {
            forwardExtras = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY);
        }

        titleView.setText(R.string.chatcontact_title);
        chatContactHelper = ChatHelper.getUserDb(this);
        // The role entries are shown at once, before the first load finishes.
        addRoleItems();
        adapter = new ChatSelectAdapter(this, items, this);
        listView.setAdapter(adapter);

        // Example: with openid "x", the key becomes "im_user_list_stringx".
        cacheKey = cacheKey + SharedPrefs.getString("openid", "");
        refreshUserList();
    }

    /**
     * Fixed order: teacher, then parent, then manager. Each loadRecommended clears items and calls
     * this again.
     */
    private void addRoleItems() {
        items.add(getString(R.string.select_teacher));
        if (!forwardMode) {
            items.add(getString(R.string.select_parent));
        }
        if (showGLT) {
            items.add(getString(R.string.select_manage_contact));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_bar_leftbtn:
                UmengEventTracker.getInstance().trackContacts(this, 0);
                onBackPressed();
                break;
            case R.id.rel_select_container:
                startActivity(new Intent(this, ChatUserSelectActivity.class));
                UmengEventTracker.getInstance().trackContacts(this, 1);
                break;
            case R.id.relContact:
            case R.id.rel_select_item:
                // Both views carry the ChatUser in their tag.
                openChat((ChatUser) view.getTag());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.relContact:
                // Only contact rows can be long-pressed for deletion. Returning true consumes
                // every long press.
                confirmDelete((ChatUser) view.getTag());
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // ImmsgEvent(0) is posted only when forwarding with showGLT set. The FinishEvent path
        // clears showGLT first, so it posts nothing.
        if (forwardMode && showGLT) {
            EventBus.post(new com.manager_app.ImmsgEvent(0));
        }
        super.onDestroy();
    }

    public void onEvent(ChatContactEvent event) {
        // Rebuilds the recommended section from the local store.
        loadRecommended();
    }

    public void onEvent(FinishEvent event) {
        // Cleared before finishing so that onDestroy skips ImmsgEvent.
        showGLT = false;
        finish();
    }

    public void onEvent(ClosePageEvent event) {
        finish();
    }

    private void loadRecommended() {
        new AsyncTask<Object, Void, List<ChatUser>>() {

            @Override
            protected List<ChatUser> doInBackground(Object... params) {
                // Syncing before the store is read means the store reflects the latest fetched
                // list.
                if (userListBean != null) {
                    ChatHelper.syncImUserList(getApplicationContext(), userListBean);
                }

                List<ChatUser> contacts = new ArrayList<>();
                if (null != chatContactHelper) {
                    // Only type-1 users that have both a userId and a HuanxinId are kept, sorted
                    // in ChatUser's natural order.
                    List<ChatUser> contactRelation = chatContactHelper.getUsersByType(1);
                    for (ChatUser user : contactRelation) {
                        if (!TextUtils.isEmpty(user.getUserId())
                                && !TextUtils.isEmpty(user.getHuanxinId())) {
                            contacts.add(user);
                        }
                    }
                    Collections.sort(contacts);
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(List<ChatUser> o) {
                // Runs on the main thread and rebuilds the whole list: roles, the recommended
                // header, then the users or an empty-state Bean(1, ...).
                items.clear();
                addRoleItems();
                items.add(new Bean(getString(R.string.select_recommened)));
                if (!o.isEmpty()) {
                    items.addAll(o);
                } else {
                    items.add(new Bean(1, getString(R.string.select_recommened_empty)));
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void openChat(ChatUser bean) {
        // Recorded even when the tapped user is null.
        selectedUser = bean;
        if (bean == null) {
            return;
        }

        String title = forwardExtras.get("title");
        String content = forwardExtras.get("content");
        String imgUrl = forwardExtras.get("image");
        String jump = forwardExtras.get("url");
        // If any of title, content or url is empty, a forward chat is opened; the image may be
        // empty either way.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(jump)) {
            Intent intent = new Intent();
            IntentHelper.prepareForwardChat(this, intent);

            intent.putExtra("targetid", bean.getUserId());
            intent.putExtra("userId", bean.getImid());
            intent.putExtra("showName", bean.getNick());
            intent.putExtra("toAvatar", bean.getPhoto());
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, forwardExtras);
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", forwardMode);

            // Started with request code 888, but this activity does not override onActivityResult.
            startActivityForResult(intent, 888);
        } else {
            new ShareDialog.Builder(this).setTitle(title)
                    .setAvatar(bean.getPhoto())
                    .setName(bean.getNick())
                    .setListener(new ShareDialog.OnShareListener() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onShare(final String shareChannel) {
                            // Sends the link, then sends shareChannel as a text when it is not
                            // empty. ClosePageEvent then also reaches this page's own handler,
                            // which finishes it.
                            MessageSender.sendLink(bean.getImid(), title, content, imgUrl, jump);
                            if (!TextUtils.isEmpty(shareChannel)) {
                                MessageSender.sendText(bean.getImid(), shareChannel);
                            }
                            ToastUtils.showRes(R.string.share_success);
                            EventBus.post(new ClosePageEvent());
                        }
                    })
                    .create().show();
        }
    }

    private void confirmDelete(ChatUser bean) {
        selectedUser = bean;
        // Class entries cannot be deleted.
        if (null != bean && !bean.isClassItem()) {
            // The dialog and its listener are built once and reused. Only the text, the target
            // userId and user change per call.
            if (confirmDialog == null) {
                deleteListener = new DeleteDialogListener();
                confirmDialog = new DialogConfirmBean();
                confirmDialog.mOnClickBtn = deleteListener;
            }
            // The user's nick is placed into the confirmation text.
            confirmDialog.mContent = String.format(getString(R.string.chathome_delete_or_not), bean.getNick());
            deleteListener.userId = bean.getUserId();
            deleteListener.user = bean;
            showDialogConfirm(confirmDialog);
        }
    }

    @Override
    public void clickItem(int position) {
        Object item = items.get(position);
        // Role entries are matched by their label text against the current string resources.
        if (getString(R.string.select_teacher).equals(item)) {
            Intent intent = new Intent(this, ChatHomeSelectKindergartenActivity.class);
            intent.putExtra("selectMode", 0);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, forwardExtras);
            // All three role screens get the forward flag set to true, whatever forwardMode is.
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
            startActivity(intent);
            UmengEventTracker.getInstance().trackContacts(this, 3);
        } else if (getString(R.string.select_parent).equals(item)) {
            Intent intent = new Intent(this, ChatHomeSelectKindergartenActivity.class);
            intent.putExtra("selectMode", 1);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, forwardExtras);
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
            startActivity(intent);
            UmengEventTracker.getInstance().trackContacts(this, 4);
        } else if (getString(R.string.select_manage_contact).equals(item)) {
            Intent intent = new Intent(this, ChatHomeSelectKindergartenActivity.class);
            intent.putExtra("selectMode", 2);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, forwardExtras);
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
            startActivity(intent);
        } else if (item instanceof ChatUser) {
            openChat((ChatUser) item);
            UmengEventTracker.getInstance().trackContacts(this, 10);
        }
    }

    private class ContactCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestCode, String responseString) {
            if (requestCode == R.string.teacher_userdelete) {
                ErrorBean data = GsonUtil.fromJson(responseString, ErrorBean.class);
                // An unparseable body becomes code -1 with no message and goes to the error
                // handler.
                int errorCode = data == null ? -1 : data.errcode;
                String errorMsg = data == null ? null : data.errmsg;
                if (errorCode == 0) {
                    // deletedUser is the user whose deletion was confirmed. Both the list entry
                    // and the local record are removed.
                    items.remove(deletedUser);
                    adapter.notifyDataSetChanged();
                    if (chatContactHelper != null) {
                        chatContactHelper.deleteUser(deletedUser);
                    }
                } else {
                    HttpErrorHandler.showError(getApplicationContext(), errorCode, errorMsg);
                }
            } else if (requestCode == R.string.teacher_userlist) {
                // The fetch time is stored on any successful response, so the next request waits
                // at least an hour.
                userListBean = GsonUtil.fromJson(responseString, ImUserListParseBean.class);
                SharedPrefs.putString(cacheKey, String.valueOf(System.currentTimeMillis()));
                loadRecommended();
            }
        }

        @Override
        public void onFailure(int requestCode, Throwable outime) {
            // A failure of either request still reloads the list from the local store.
            loadRecommended();
        }
    }

    private void refreshUserList() {
        long current = System.currentTimeMillis();
        long cacheTime;
        try {
            // A bad stored value falls back to 0, which forces a fetch. Example: stored 1000 and
            // now 3,601,001 gives a difference of 3,600,001, which is above 3,600,000, so a
            // request is sent.
            cacheTime = ColorUtils.toLong(SharedPrefs.getString(cacheKey, "0"));
        } catch (Exception e) {
            LogUtil.printException("", e);
            cacheTime = 0;
        }

        // The cache expires only when strictly older than cacheDuration.
        if (current - cacheTime > cacheDuration) {
            RequestParams params = new RequestParams(true);
            HttpManager.getInstance().requestServer3Get(R.string.teacher_userlist, params, userListCallback);
        }
        // The local list loads at once without waiting for the request; a successful request loads
        // it again.
        loadRecommended();
    }

    private class DeleteDialogListener extends DialogClickListener {
        public String userId;
        public ChatUser user;

        @Override
        public void onClickBtn(View v, int newWho) {
            // Only button 1 confirms the deletion; any other button does nothing.
            if (newWho == 1) {
                deletedUser = user;
                RequestParams params = new RequestParams();
                params.put("targetid", userId);
                // The delete request runs without a loading indicator.
                params.setShowLoading(false);
                HttpManager.getInstance().requestServer3Get(R.string.teacher_userdelete, params, deleteCallback);
            }
        }
    }

    @Override
    public void refresh(Object... param) {

    }

}
