/*
 * Manages the blocked-contacts screen: each show loads the block list from the server into a
 * FriendBlacklistAdapter on the public listView, or shows the empty state. Removing a user goes
 * through a confirm dialog, then takes the user off the chat SDK's blacklist and sends a delete
 * request; its reply, through the shared callback, updates the local user record and reloads.
 * selectedUser carries the chosen user from confirmRemove through the dialog click to that reply.
 * openChat starts a chat screen from a friend bean, and finishWithChanges closes the screen with a
 * result.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.bean.FriendBean;
import com.ralvodor.bean.FriendListBean;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.setting.adapter.FriendBlacklistAdapter;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.chat.EMContactManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlacklistPresenter extends BasePresenter {

    public CusRelativeLayout listView;

    private FriendBlacklistAdapter adapter;
    /**
     * Starts empty; updateEmptyView checks it, and a successful delete removes selectedUser from
     * it.
     */
    private List<ChatUser> blacklist;
    /**
     * Overwritten by each confirmRemove call and read later by the dialog listener and the delete
     * reply.
     */
    private ChatUser selectedUser;

    private DialogConfirmBean confirmDialog;
    private boolean changed = false;

    public BlacklistPresenter(Context context) {
        super(context);
        blacklist = new ArrayList<>();
    }

    // 带结果关闭页面
    public void finishWithChanges() {
        Intent data = new Intent();
        data.putExtra("dataChanged", true);
        // Returns result code 999 with a dataChanged extra of true before finishing.
        activity.setResult(999, data);
        activity.finish();
    }

    @Override
    public void onShow() {
        refresh();
    }

    public void refresh() {
        loadBlacklist();
    }

    // 确认移出黑名单
    public void confirmRemove(ChatUser user) {
        if (user != null) {
            selectedUser = user;
            // The message is rebuilt with the user's nick on every call, while the dialog bean
            // itself is reused.
            String content = appContext.getString(R.string.del_black_list_dialog_text, user.getNick());
            // The listener is created once and reads selectedUser when clicked, so it acts on the
            // most recently chosen user.
            if (confirmDialog == null) {
                confirmDialog = new DialogConfirmBean();
                confirmDialog.mOnClickBtn = new DialogClickListener() {
                    @Override
                    public void onClick(View view, int requestCode) {
                        if (requestCode == 1) {
                            // Chat login is ensured before the SDK call; an SDK exception is only
                            // printed, and the server delete is still sent.
                            ChatHelper.ensureLogin(context);
                            try {
                                EMContactManager.getInstance().deleteUserFromBlackList(selectedUser.getHuanxinId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            removeFromBlacklist(selectedUser.getUserId());
                        }
                    }
                };
            }

            confirmDialog.mContent = content;
            showDialog(confirmDialog);
        }
    }

    // 跟新空列表
    private void updateEmptyView() {
        if (blacklist != null && blacklist.size() > 0) {
            listView.showContent();
        } else {
            listView.showEmpty();
        }
    }

    // 打开聊天界面
    public void openChat(FriendBean bean) {
        if (bean != null) {
            // 设置用户id、名称、聊天id
            Intent intentChat = new Intent();
            // Ids go out as strings, and the member id is also parsed back into a long for the
            // bundle.
            intentChat.putExtra("targetid", bean.memberId + "");
            intentChat.putExtra("showName", bean.nick);
            intentChat.putExtra("showIconUrl", bean.photo);
            intentChat.putExtra("intent_imid", bean.imid + "");
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", bean.nick);
            bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(bean.memberId + ""));
            intentChat.putExtras(bundle);
            IntentHelper.prepareChat(context, intentChat);
            context.startActivity(intentChat);
        }
    }

    public void removeFromBlacklist(String memberId) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // The second call uses the overload that takes the activity and turns loading on.
        params.setShowLoading(activity, true);
        params.put("targetid", memberId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_userdelete, params, callback);
    }

    public void loadBlacklist() {
        // 从服务器获取黑名单列表
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // Uses its own callback instead of the shared one, so the list reply never reaches
        // onSuccess2; the API key comes from the wallet module's R class.
        HttpManager.getInstance().requestServer3Get(com.ralvodor.wallet.R.string.bm_api_contacts_friendship_blocklist, params, new HttpCallback() {
            @Override
            public void onSuccess(int requestCode, String result) {
                FriendListBean bean = GsonUtil.fromJson(result, FriendListBean.class);
                // A list is shown only when the reply succeeds and has entries; otherwise
                // updateEmptyView decides from the local blacklist field.
                if (bean.isSuccess() && !ClickGuard.isEmpty(bean.data)) {
                    // A new adapter is made for each successful load rather than updating the old
                    // one.
                    adapter = new FriendBlacklistAdapter(context, bean.data);
                    listView.listView.setAdapter(adapter);
                    listView.showContent();
                } else {
                    updateEmptyView();
                }
            }

            @Override
            public void onFailure(int requestCode, Throwable error) {

            }
        });
    }

    @Override
    protected void onSuccess2(int requestCode, String response) {
        if (requestCode == R.string.teacher_userdelete) {
            ErrorBean errorBean = GsonUtil.fromJson(response, ErrorBean.class);
            // Only errcode 0 counts as removed; any other reply changes nothing.
            if (errorBean != null && errorBean.errcode == 0) {
                changed = true;
                blacklist.remove(selectedUser);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Reloads the list from the server so that the removed user disappears.
                refresh();

                // 更新本地数据库中被删除用户状态和联系人列表
                ChatUserStore userStore = ChatHelper.getUserDb(context);
                if (userStore != null && selectedUser != null) {
                    // Clears the user's contacts flag and writes the record back to the local
                    // store.
                    selectedUser.setIsConttacts(0);
                    userStore.update(selectedUser);
                }
            }
        }
    }

    @Override
    protected void onFailure(int requestCode, Throwable error) {
        if (requestCode == R.string.teacher_userdelete) {
            // Only a failed delete shows a toast; a failed list load shows nothing.
            ToastUtils.showErrorToast(R.string.del_black_list_fail_text);
        }
    }

    /**
     * Reads users of type 2 from the local store on a background thread and passes them to
     * onBlacklistLoaded, which here does nothing.
     */
    private class LoadBlacklistTask extends AsyncTask {

        private WeakReference<Context> contextRef;

        public LoadBlacklistTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBlacklistFromDb((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBlacklistLoaded((List<ChatUser>) result);
        }

        protected List<ChatUser> loadBlacklistFromDb(Integer... extras) {
            Context context = contextRef.get();
            // Returns null when the context has been collected or the store is unavailable.
            if (context == null) {
                return null;
            }

            ChatUserStore userStore = ChatHelper.getUserDb(context);
            if (userStore != null) {
                return userStore.getUsersByType(2);
            }
            return null;
        }

        protected void onBlacklistLoaded(List<ChatUser> list) {

        }
    }
}
