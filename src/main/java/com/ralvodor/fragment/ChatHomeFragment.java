/*
 * Shows the chat home list: a fixed new-friend entry, a fixed community entry, one entry per
 * public-message sender, then recent chat users sorted by last message time. Every rebuild goes
 * through loadChatList, which is started by bus events, reload and a 5001 activity result. Users
 * are read off the main thread, then merged with the summary items on the main thread into
 * recentUsers, the list the adapter draws. The fixed items are single instances, so clicks and
 * deletes recognise them by identity. Taps open the matching screen, and long presses offer to
 * delete a conversation or a sender's public messages.
 */
package com.ralvodor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChatRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.ChatNameHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.igexin.PushMessageHandler;
import com.ralvodor.module.chatting.leave.LeaveListActivity;
import com.ralvodor.module.friend.NewFriendListTeacherActivity;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.activity.MessageListActivity;
import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.teacher.adapter.ChatAdapter;
import com.ralvodor.tracker.worker.TrackerTask;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.FriendShipApplyDbUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;
import com.easemob.chat.EMChatManager;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeFragment extends FrameBaseFragment {

    private ChatAdapter chatAdapter;
    /**
     * Backing list handed straight to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged. It holds both ChatItemBean summary entries and plain ChatUser rows,
     * which compiles only because ChatItemBean is a ChatUser.
     */
    private List<ChatUser> recentUsers = new ArrayList();
    /**
     * Created once and reused across reloads, so click and delete checks can compare these
     * instances with == instead of by content.
     */
    private ChatItemBean communityItem = new ChatItemBean();
    private ChatItemBean placeholderItem = new ChatItemBean();
    private ChatItemBean newFriendItem = new ChatItemBean();
    /**
     * Rebuilt from the public message cache on each load, with at most one entry per cid.
     */
    private List<ChatItemBean> publicItems = new ArrayList();
    private List<PublicMessageBean> publicMessages;

    private RefreshListView chatList;
    private View emptyView;
    private PopupWindow popupWindow;
    private LinearLayout parentLayout;

    /**
     * Each of these three handlers rebuilds the whole list in the same way; they are registered in
     * setupData and unregistered in onDestroyView.
     */
    public void onEventMainThread(ChatNewMessageEvent event) {
        loadChatList();
    }

    public void onEventMainThread(ChatContactEvent event) {
        loadChatList();
    }

    public void onEventMainThread(ChatRefreshEvent event) {
        loadChatList();
    }

    /**
     * 更新empty view 显示状态
     */
    private void updateEmptyView(int index) {
        // The index argument is not read. Every load adds the two fixed entries, so once a load
        // has finished the list is shown and the empty view stays hidden.
        if (recentUsers.size() > 0) {
            chatList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            chatList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the popup's OK button is handled; taps on any other view do nothing.
        if (view.getId() == R.id.btn_ok) {
            // 点击了popup中的按钮
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    protected void initViews() {
        parentLayout = (LinearLayout) findView(com.ralvodor.teacher.R.id.rel_parent);
        chatList = (RefreshListView) findView(com.ralvodor.teacher.R.id.listChathome);
        emptyView = findView(com.ralvodor.teacher.R.id.listChathome_empty);
        chatList.setLoadMoreEnabled(false);
        // 增加ListView的底部
        FrameLayout lastView = new FrameLayout(getContext());
        // Adds a blank footer 50dp high, converted to pixels for the screen density, as spacing at
        // the end of the list.
        lastView.addView(new View(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 50f));
        chatList.addFooterView(lastView);
        initListeners();
    }

    private void initListeners() {
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    public void reload(Object... args) {
        loadChatList();
    }

    @Override
    protected void setupData() {
        // The adapter wraps recentUsers itself, not a copy, and the bus is registered only after
        // the adapter exists, so the first event can already be drawn.
        setTrackerTask((TrackerTask) null);
        setupFixedItems();
        chatList.setLoadMoreEnabled(false);
        chatList.setRefreshEnabled(false);
        chatAdapter = new ChatAdapter(getContext(), recentUsers, new ChatItemActionListener());
        chatList.setAdapter(chatAdapter);
        EventBus.register(this);
    }

    private void setupFixedItems() {
        // 加载不变的配置
        this.communityItem.itemType = 2;
        this.communityItem.itemName = getResources().getString(com.ralvodor.teacher.R.string.community_news);
        this.communityItem.itemIconRes = com.ralvodor.teacher.R.drawable.icon_chat_home_social;
        this.newFriendItem.itemType = 4;
        this.newFriendItem.itemName = getResources().getString(com.ralvodor.teacher.R.string.new_friend_apply);
        this.newFriendItem.itemIconRes = R.drawable.bm_icon_firend_apply;
    }

    private void loadPublicItems() {
        // Keeps track of the cids already added; the first message for a cid in cache order wins.
        // Messages with cids 7, 7, 9 give two entries, and cid 7 takes its name and text from the
        // first of them.
        List<Integer> tmpSet = new ArrayList<>();
        String openid = SharedPrefs.getString("openid", "");
        publicMessages = PublicMessageCache.getInstance().getPublicMessages(openid);
        // When the cache returns null, publicItems is not cleared and the entries from the
        // previous load stay.
        if (publicMessages != null) {
            publicItems.clear();
            // 去重，每个cid只加一次
            for (int i = 0, size = publicMessages.size(); i < size; i++) {
                ChatItemBean itemBean = new ChatItemBean();
                PublicMessageBean item = publicMessages.get(i);
                if (item != null && !tmpSet.contains(item.cid)) {
                    tmpSet.add(item.cid);
                    itemBean.itemType = 3;
                    itemBean.itemName = item.name;
                    itemBean.itemMsg = item.text;
                    itemBean.cid = item.cid;
                    itemBean.photo = item.photo;
                    // createdatetime is in seconds and the item time in milliseconds, so 1,500
                    // becomes 1,500,000.
                    itemBean.itemTime = item.createdatetime * 1000L;
                    // The unread count covers all messages for this cid, including the duplicates
                    // that were skipped above.
                    itemBean.itemUnread = PublicMessageCache.getInstance().countUnreadPublicMessagesByCid(openid, item.cid);
                    itemBean.customType = item.type;
                    publicItems.add(itemBean);
                }
            }
        }
    }

    public void refreshSummaryItems() {
        String openid = SharedPrefs.getString("openid", "");
        ClassAndCommunityMessageBean community = PublicMessageCache.getInstance().getCommunityMessage(openid);
        int unreadCommunity = PublicMessageCache.getInstance().countUnreadCommunityMessages(openid);
        communityItem.itemUnread = unreadCommunity;
        // With no community message, only the unread count changes; the text and time keep their
        // values from the previous load.
        if (community != null) {
            // With an empty nick only the content is shown; otherwise it reads as the nick, a
            // fixed reply label, then the content.
            communityItem.itemMsg = TextUtils.isEmpty(community.nick) ? community.content : (community.nick + "回复：" + community.content);
            communityItem.itemTime = community.createdatetime * 1000L;
        }
        int unreadFriendApply = FriendShipApplyDbUtil.countUnreadApplies(getActivity(), openid);
        newFriendItem.itemUnread = unreadFriendApply;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info("onActivityResult(" + requestCode + "," + resultCode + "," + data + "), recentUsers=" + recentUsers);
        // Other result codes, including those from the community screen started with request 888,
        // do not reload.
        if (resultCode == 5001) {
            // 收到聊天列表变化消息
            loadChatList();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the push handler's home listener and unregisters from the bus, which undoes the
        // registration made in setupData.
        PushMessageHandler.getInstance().setHomeListener(null);
        super.onDestroyView();
        EventBus.unregister(this);
    }

    private class ChatItemActionListener implements ChatAdapter.OnChatItemListener {
        @Override
        public void onItemClick(int position) {
            // Taps on the footer spacer can give a position past the adapter's items, so those are
            // ignored.
            if (position >= chatAdapter.getCount()) {
                // 若是越界直接返回
                return;
            }
            Object itemObj = chatAdapter.getItem(position);
            if (itemObj instanceof ChatItemBean) {
                ChatItemBean itemClassMsg = (ChatItemBean) itemObj;
                // The checks run in this order: community by identity, then leave messages, then
                // new-friend by identity, then other public senders. An entry matching none of
                // them is only logged.
                if (itemClassMsg == communityItem) {
                    Intent intent = new Intent(getContext(), MessageListActivity.class);
                    intent.putExtra("type", "2");
                    startActivityForResult(intent, 888);
                    UmengUtils.onEvent(getContext(), getString(com.ralvodor.teacher.R.string.event_class_info));// 统计
                } else if (itemClassMsg.isLeaveMsg()) { // 请假消息
                    UmengUtils.onEvent(getContext(), com.ralvodor.teacher.R.string.event_clickvacatemessage);
                    startActivity(new Intent(getContext(), LeaveListActivity.class));
                    PublicMessageCache.getInstance().markPublicMessagesRead(itemClassMsg.cid);
                } else if (itemClassMsg == newFriendItem) {
                    Intent intent = new Intent(getContext(), NewFriendListTeacherActivity.class);
                    IntentUtils.startActivity(getContext(), intent);
                } else if (itemClassMsg.isPublic()) {
                    // Only this one cid also records a counter event; the screen it opens is the
                    // same for every public sender.
                    if (itemClassMsg.cid == 6500000) {
                        UmengUtils.onEventCount(getContext(), getString(com.ralvodor.teacher.R.string.event_contact_notification));
                    }
                    Intent intent = new Intent(getContext(), PublicNewsActivity.class);
                    intent.putExtra("id", itemClassMsg.cid);
                    intent.putExtra("name", itemClassMsg.itemName);
                    startActivity(intent);
                } else {
                    LogUtil.error("item=" + itemClassMsg);
                }
            } else if (itemObj instanceof ChatUser) {
                ChatUser itemChatMsg = (ChatUser) itemObj;
                Intent intent = new Intent();
                IntentHelper.prepareChatIntent(getContext(), intent);
                String targetId = itemChatMsg.getUserId();
                // Passes the total unread count minus this user's own unread messages.
                intent.putExtra("unreadCount", getUnreadExcluding(itemChatMsg.getUnReadMsgCount()));
                intent.putExtra("targetid", targetId);
                intent.putExtra("userId", itemChatMsg.getHuanxinId());
                intent.putExtra("showName", ChatNameHelper.getInstance().getShowName(getContext(), itemChatMsg));
                intent.putExtra("toAvatar", itemChatMsg.getHeadIcon());
                intent.putExtra("intent_imsupport", -1);
                intent.putExtra("intent_mtype", String.valueOf(itemChatMsg.getIsConttacts()));
                IntentUtils.startActivity(getContext(), intent);
                // 统计
                UmengUtils.onEvent(getContext(), getString(com.ralvodor.teacher.R.string.event_chat));
                UmengEventTracker.getInstance().trackChatDetail(getContext(), 0);
            }
            LogUtil.debug("itemObj==itemClassMsg is " + itemObj);
        }

        @Override
        public void onItemLongClick(int position) {
            Object itemObj = chatAdapter.getItem(position);
            // Every element of recentUsers is a ChatUser, so the cast holds; showDeleteMenu sorts
            // out the fixed entries.
            final ChatUser target = (ChatUser) itemObj;
            showDeleteMenu(target);
        }
    }

    /**
     * @return 排除excludeCount之外的未读数
     */
    private int getUnreadExcluding(int excludeCount) {
        // Subtracts this user's unread messages from the total and clamps the result at zero: 12
        // total and 5 excluded gives 7, while 3 total and 5 excluded gives 0.
        int allUnread = EMChatManager.getInstance().getUnreadMsgsCount() - excludeCount;
        if (allUnread <= 0) {
            allUnread = 0;
        }
        return allUnread;
    }

    private void loadChatList() {
        // The context is captured before the task starts so that the background step does not need
        // the fragment to be attached.
        if (getContext() == null) {
            return;
        }
        final Context context = getContext();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadUsers(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                applyResult((List<ChatUser>) result);
            }

            protected List<ChatUser> loadUsers(Object... params) {
                // Runs on a background thread: it fetches the recent chat users and sorts them by
                // last message time before they go back to the main thread.
                List<ChatUser> users = ChatHelper.getRecentChatUsers(context);
                ChatHelper.sortByLastMessageTime(users);
                return users;
            }

            protected void applyResult(List<ChatUser> users) {
                // The fragment may have lost its activity while the background step ran; the lists
                // are then left as they were.
                if (getActivity() == null) {
                    return;
                }
                // These two calls fill the shared fixed items and publicItems on the main
                // thread before they are copied into the list.
                refreshSummaryItems();
                loadPublicItems();
                // 合并详细消息item
                recentUsers.clear();
                // The fixed order is new-friend entry, community entry, public senders, then chat
                // users, which is the order the rows appear in.
                recentUsers.add(newFriendItem);
                recentUsers.add(communityItem);
                recentUsers.addAll(publicItems);
                recentUsers.addAll(users);
                chatAdapter.notifyDataSetChanged();
                updateEmptyView(1);
            }
        }.execute();
    }

    private void showDeleteMenu(final ChatUser target) {
        // The fixed entries and null cannot be deleted; the user only sees a toast.
        if (target == null || target == communityItem || target == placeholderItem || target == newFriendItem) {
            ToastUtils.showToast(com.ralvodor.teacher.R.string.chathome_cannot_delete);
            return;
        }
        DialogUtils.showListDialog(getContext(), getString(com.ralvodor.teacher.R.string.chathome_oper_title),
                new String[]{getString(com.ralvodor.teacher.R.string.chathome_oper_delete)}, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String text = (String) parent.getItemAtPosition(position);
                        // The tapped row's text is compared with the delete label, so any other
                        // option falls through to the refresh below.
                        if (getString(com.ralvodor.teacher.R.string.chathome_oper_delete).equals(text)) {
                            // 删除按钮
                            if (target instanceof ChatItemBean) {
                                // 公用消息
                                ChatItemBean pitem = (ChatItemBean) target;
                                // ChatItemBean has to be tested before ChatUser, because every
                                // ChatItemBean also passes the ChatUser test.
                                PublicMessageCache.getInstance().deleteUserPublicMessagesAsync(pitem.cid);
                                recentUsers.remove(pitem);
                            } else if (target instanceof ChatUser) {
                                // Blacklist conversations return here before the refresh, so the
                                // list is not redrawn and no event is posted.
                                if (ChatHelper.isBlacklistKey(target.getHuanxinId())) {
                                    // 不能删除黑名单消息
                                    ToastUtils.showText(getString(com.ralvodor.teacher.R.string.bl_cannot_delete));
                                    return;
                                }
                                // 联系人消息
                                if (!TextUtils.isEmpty(target.getHuanxinId())) {
                                    // A chat user with an empty id is not removed, but the list is
                                    // still refreshed and the event is still posted.
                                    EMChatManager.getInstance().clearConversation(target.getHuanxinId());
                                    recentUsers.remove(target);
                                }
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                        // This fragment is itself registered for this event, so the post also
                        // starts a full loadChatList.
                        EventBus.post(new ChatNewMessageEvent());
                        updateEmptyView(1);
                    }
                });
    }

    @Override
    public View findChildView(View parent, int id) {
        return parent.findViewById(id);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.ralvodor.teacher.R.layout.activity_chathome, container, false);
    }

    @Override
    protected View findView(int id) {
        // Looks up views under rootView, so it works only after createView has produced the
        // layout.
        return rootView.findViewById(id);
    }
}
