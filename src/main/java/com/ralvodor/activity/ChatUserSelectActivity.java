/*
 * Lets the user search chat contacts and open a chat with one. processBiz fetches the
 * ChatUserStore cache, builds two adapters for one ListView, and starts LoadChatUsersTask. That
 * task fills items with a header row plus up to 20 saved selections from PublicMessageCache. A
 * search action with text runs SearchRemoteTask against the store and swaps in the search adapter;
 * empty text reloads the saved list. Opening a chat starts ChattingActivity and saves the user
 * through saveChatHomeSelect, so the next load of the saved list can include it.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralvodor.adapter.ContactAdapter2;
import com.ralvodor.adapter.SearchResultAdapter;
import com.ralvodor.bean.ChatHomeSelectBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.DensityUtils;

import easemob.ext.activity.ChattingActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatUserSelectActivity extends FrameBaseActivity implements ContactAdapter2.ItemClickListener {

    private View rootView;
    private View cancelButton;
    private EditText searchInput;
    private View clearButton;
    private ListView listView;

    /**
     * Set in processBiz; search() falls back to the saved list while it is null.
     */
    private ChatUserStore searchHelper;

    /**
     * Backs searchAdapter and is replaced wholesale by each search result.
     */
    private List<ChatUser> chatUsers = new ArrayList<>();
    /**
     * Backs chatAdapter: index 0 is a header string, followed by one ChatUser per entry in
     * chatHomeBeans.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Runs parallel to items shifted by one, so item i+1 matches bean i; onItemClick reads from
     * here, not from items.
     */
    private List<ChatHomeSelectBean> chatHomeBeans = new ArrayList<>();

    private SearchResultAdapter searchAdapter;
    private ContactAdapter2 chatAdapter;

    @Override
    public void loadLayout() {
        // Turning off the transition here and in closeActivity makes the screen appear and leave
        // without animation.
        overridePendingTransition(0, 0);
        rootView = getLayoutInflater().inflate(R.layout.activity_chatuser_select, null);
        rootView.setBackgroundResource(R.color.white);
        setContentView(rootView);
    }

    @Override
    public void findViewById() {
        cancelButton = findViewById(R.id.tv_cancel);
        searchInput = (EditText) findViewById(R.id.edit_content);
        clearButton = findViewById(R.id.btn_cancel);
        listView = (ListView) findViewById(R.id.list_select);

        clearButton.setVisibility(View.GONE);
        // The background is a rounded rectangle with 4dp corners, filled with the _f8f8f8 colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dip2px(this, 4.0F));
        drawable.setColor(getColorById(R.color._f8f8f8));
        searchInput.setBackgroundDrawable(drawable);
        searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chathome_find_local, 0, 0, 0);
        searchInput.setHint(R.string.search);
        // Left padding is 4dp; top, right and bottom become 0, replacing any layout padding.
        searchInput.setPadding(DensityUtils.dip2px(this, 4.0F), 0, 0, 0);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED shares its value with IME_NULL, which an Enter key press
                // reports, so Enter also searches. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    String name = view.getText().toString();
                    search(name);
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button once there is text. This watcher and the one added in
                // setListener both hide it when the text is empty.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setListener() {
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void processBiz() {
        searchHelper = AppConfig.getChatUserCache(this);
        // Both adapters report clicks to this activity's onItemClick. They are built before the
        // first load because LoadChatUsersTask attaches chatAdapter.
        searchAdapter = new SearchResultAdapter(this, chatUsers, this);
        chatAdapter = new ContactAdapter2(this, items, this);
        loadChatUsers();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:// 退出
                ActionTracker.getInstance().trackEvent(ChatUserSelectActivity.this, 2);
                closeActivity();
                break;
            case R.id.btn_cancel:// 清空输入框
                searchInput.setText("");
                break;
            // The clicked view's tag must be a ChatUser; it opens directly, without going through
            // list positions.
            case R.id.rel_select_item:
                openChat((ChatUser) v.getTag());
                break;
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 is the header row and has no bean, so it is ignored, as is any click before
        // the list loads. Example: position 3 opens chatHomeBeans[2].
        if (chatHomeBeans == null || chatHomeBeans.isEmpty() || position <= 0) {
            return;
        }
        ChatUser chatUser = chatHomeBeans.get(position - 1).toChatUser();
        openChat(chatUser);
    }

    private void openChat(ChatUser chatUser) {
        Intent mIntent = new Intent(this, ChattingActivity.class);
        mIntent.putExtra(IntentKeys.CHAT_TARGET_ID, chatUser.getUserId());
        mIntent.putExtra("userId", chatUser.getImid());
        mIntent.putExtra("showName", chatUser.getNick());
        mIntent.putExtra("toAvatar", chatUser.getHeadIcon());
        startActivity(mIntent);
        // Saving after the launch records this user among the saved selections that
        // LoadChatUsersTask reads.
        PublicMessageCache.getInstance().saveChatHomeSelect(new ChatHomeSelectBean(chatUser));
    }

    public void onEvent(CloseEvent event) {
        finish();
    }

    private void loadChatUsers() {
        new LoadChatUsersTask(this).execute();
    }

    private void search(String text) {
        // Empty text returns the list to the saved selections. Example: searching "" reloads them,
        // while searching "li" sets the adapter keyword and queries the store.
        if (TextUtils.isEmpty(text) || searchHelper == null) {
            loadChatUsers();
            return;
        }
        searchAdapter.setKeyword(text);
        searchRemote(text);
    }

    private void searchRemote(String text) {
        new SearchRemoteTask(this, text).execute();
    }

    /** Loads the users chatted with from here before (newest first) into the list, after a header row. */
    private static class LoadChatUsersTask extends android.os.AsyncTask<Void, Void, List<ChatHomeSelectBean>> {
        /**
         * Holds the activity strongly; onPostExecute runs on the main thread and writes the
         * activity's lists and views directly.
         */
        private final ChatUserSelectActivity activity;

        LoadChatUsersTask(ChatUserSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<ChatHomeSelectBean> doInBackground(Void... params) {
            // At most 20 saved selections are fetched, off the main thread.
            return PublicMessageCache.getInstance().getChatHomeSelects(20);
        }

        @Override
        protected void onPostExecute(List<ChatHomeSelectBean> beans) {
            // Both lists are cleared together so the offset of one between them holds; a null
            // result leaves only the header row.
            activity.chatHomeBeans.clear();
            activity.items.clear();
            activity.items.add(activity.getString(R.string.search));
            if (beans != null) {
                activity.chatHomeBeans.addAll(beans);
                for (ChatHomeSelectBean bean : beans) {
                    activity.items.add(bean.toChatUser());
                }
            }
            // The adapter is set again on every load, since a search may have left searchAdapter
            // attached.
            activity.listView.setAdapter(activity.chatAdapter);
            activity.chatAdapter.notifyDataSetChanged();
        }
    }

    /** Finds the stored users whose name contains text and lists them. */
    private static class SearchRemoteTask extends android.os.AsyncTask<Void, Void, List<ChatUser>> {
        /**
         * Keeps the activity and the query; doInBackground reads activity.searchHelper off the
         * main thread.
         */
        private final ChatUserSelectActivity activity;
        private final String text;

        SearchRemoteTask(ChatUserSelectActivity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        @Override
        protected List<ChatUser> doInBackground(Void... params) {
            return activity.searchHelper.search(text);
        }

        @Override
        protected void onPostExecute(List<ChatUser> users) {
            // Old results are always dropped, and a null result shows an empty search list.
            activity.chatUsers.clear();
            if (users != null) {
                activity.chatUsers.addAll(users);
            }
            // Swaps the ListView over to the search adapter until the saved list is reloaded.
            activity.listView.setAdapter(activity.searchAdapter);
            activity.searchAdapter.notifyDataSetChanged();
        }
    }
}
