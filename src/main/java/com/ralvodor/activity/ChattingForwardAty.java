/*
 * Lets the user pick a contact to receive a forwarded message or a share, then opens a chat with
 * that contact and passes the forward and share data along. The screen starts with a local friend
 * list. Typing in the header search box posts a delayed filter message, and the handler swaps the
 * list between the full contact adapter and a search adapter. Tapping a class entry opens a class
 * contact picker; tapping any other contact opens a confirm dialog. Both return through
 * onActivityResult, which starts the chat. When the static $blinject hook is set, each method
 * hands its call to the hook and skips its own body.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.adapter.ContactListAdapter;
import com.ralvodor.adapter.SearchResultAdapter;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.QuickAlphabeticBar;

import easemob.ext.activity.ChattingActivity;
import easemob.ext.activity.ChattingAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChattingForwardAty extends FrameBaseActivity {
    /**
     * Static hook checked at the top of every method; when non-null, the method's own logic does
     * not run.
     */
    public static volatile BLRalvoDorInject $blinject;

    private View leftButton;// 返回按钮
    private TextView titleText;// 标题
    private ListView contactList;// 通讯录
    private QuickAlphabeticBar alphabetBar;// 快速滚动字母条
    private EditText searchInput;// 输入框
    private View searchView;// 搜索
    private View cancelButton;// 取消

    private ChatUserStore dataSource;// 数据源
    private ChatUser selectedUser;// 选择的联系人
    private ArrayList<ChatUser> contacts = new ArrayList<ChatUser>();// 联系人列表
    private ContactListAdapter contactAdapter;// 联系人适配器
    private SearchResultAdapter searchAdapter;// 搜索结果适配器

    private View headerView;// 顶端视图
    /**
     * Message code for reloading the local friend list on the main thread.
     */
    private final int refreshWhat = 100;// 查询本地好友列表
    /**
     * Message code for a debounced search; msg.obj carries the query string.
     */
    private final int filterWhat = 101;// 过滤好友
    /**
     * Read from the launching intent and passed unchanged to the chat screen.
     */
    private String forwardMsgId;// 转发消息ID
    /**
     * Share parameters from the intent; when non-null the screen is in share mode, which changes
     * the title and the confirm text.
     */
    private HashMap<String, String> params;
    private String extUrl;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 刷新联系人列表
                case refreshWhat:
                    a(2);
                    // The returned list replaces the field, so the adapter is handed the new
                    // reference rather than the old list.
                    contacts = ChatFriendController.getLocalFriends(dataSource, contacts);
                    if (contacts != null) {
                        if(contactAdapter != null){
                            contactAdapter.clearData(contacts);
                        }
                    }
                    break;
                // 筛选联系人
                case filterWhat:
                    String filterString = (String) msg.obj;
                    // Runs the search with the text captured when the message was posted.
                    a(filterString);
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:// 返回
                finish();
                break;
            case R.id.relContact:// 好友
                // Each contact row's tag holds its ChatUser; it can be a class header or a single
                // contact.
                a((ChatUser) v.getTag());// 处理点击事件
                break;
            case R.id.btn_cancel:
                // Clearing the text also fires the text watcher, which posts an empty filter 350
                // ms later; that filter puts the full contact adapter back.
                searchInput.setText("");
                // Switches the bar and cancel button right away instead of waiting for the delayed
                // filter.
                a(2);
                break;
        }
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        setContentView(R.layout.activity_chatting_forward);
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        // 标题栏
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        // 主界面
        contactList = (ListView) findViewById(R.id.listChatHomeContact);
        alphabetBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

        // ListView头部视图
        headerView = getLayoutInflater().inflate(R.layout.activity_chat_forward_head, null);
        searchInput = (EditText) headerView.findViewById(R.id.input_text);
        searchView = headerView.findViewById(R.id.text_search);
        cancelButton = headerView.findViewById(R.id.btn_cancel);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        // Requires findViewById to have run first; every view used here comes from it.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // 输入框获得焦点时状态
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    a(searchInput.getText().toString());
                }
            }
        });

        // 自动搜索
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Debounce: any pending filter is dropped and one new filter is posted 350 ms
                // later. Typing "a", "ab", "abc" within that window runs a single search for
                // "abc".
                messageHandler.removeMessages(filterWhat);
                Message filterMessage = messageHandler.obtainMessage(filterWhat);
                filterMessage.obj = searchInput.getText().toString();
                messageHandler.sendMessageDelayed(filterMessage, 350);
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 初始化本地缓存
        dataSource = AppConfig.getChatUserCache(this);

        forwardMsgId = getIntent().getStringExtra("forward_msg_id");
        extUrl = getIntent().getStringExtra("extUrl");
        params = (HashMap<String, String>) getIntent().getSerializableExtra(IntentKeys.SHARE_PARAMS);
        if (params != null) {
            titleText.setText(R.string.shareto_frends);
        }

        // 设置头部
        contactList.addHeaderView(headerView);

        // 设置Adapter
        contactAdapter = new ContactListAdapter(this, contacts, this, null);
        contactList.setAdapter(contactAdapter);

        // 查询一次联系人
        a();

        LogUtil.log("forward_msg_id=" + forwardMsgId + ",params=" + params);
    }

    @Override
    public void refresh(Object... obj) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, obj);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode),
                    new Integer(resultCode), data);
            return;
        }
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ChattingActivity.class);
            if (data != null) {
                ChatUser tempuser = (ChatUser) data.getSerializableExtra("ChatUser");
                if (tempuser != null) {
                    selectedUser = tempuser;
                }
            }
            LogUtil.log(currentPageName, "转发操作，currentChatUser=" + selectedUser + ",forward_msg_id=" + forwardMsgId);

            // A contact without a Huanxin id cannot be chatted with, so nothing happens for it.
            if (selectedUser != null && !TextUtils.isEmpty(selectedUser.getHuanxinId())) {
                try {
                    // Closes an open chat screen so only the new one stays; any exception, such as
                    // a null instance, is ignored.
                    ChattingActivity.activityInstance.finish();
                } catch (Exception e) {
                }

                intent.putExtra("userId", selectedUser.getHuanxinId());
                intent.putExtra("showName", selectedUser.getNick());
                intent.putExtra("forward_msg_id", forwardMsgId);
                intent.putExtra("toAvatar", selectedUser.getHeadIcon());
                intent.putExtra("targetid", selectedUser.getMemberid());
                intent.putExtra("extUrl", extUrl);
                intent.putExtra(IntentKeys.SHARE_PARAMS, params);
                IntentUtils.startActivity(this, intent);
                // Keeps the contact in the local store after the forward starts.
                if (dataSource != null) {
                    dataSource.save(selectedUser);
                }
            }
        }
    }

    /**
     * 查询联系人
     */
    private void a() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
            return;
        }
        // Friend loading happens inside the handler's refreshWhat case.
        messageHandler.sendEmptyMessage(refreshWhat);
    }

    /**
     * 处理点击事件
     *
     * @param contactUser 被点击的联系人
     */
    private void a(ChatUser contactUser) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/bean/ChatUser;)V", this, contactUser);
            return;
        }
        LogUtil.log(currentPageName + " clickChatContactItem()", contactUser + "");
        // Kept so onActivityResult knows the target once the confirm dialog returns.
        selectedUser = contactUser;
        if (contactUser != null) {
            // A class header has no chat of its own; the user must first pick a member from
            // ChatClassContactAty.
            if (contactUser.isClassItem()) {
                // 如果是班级头
                Intent intent = new Intent(this, ChatClassContactAty.class);
                intent.putExtra("classid", contactUser.getClassid());
                intent.putExtra("classname", contactUser.getClassname());
                // Extra handed to the class contact screen with value 1.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 888);
            } else {
                Intent intent = new Intent(this, ChattingAlertDialog.class);
                intent.putExtra("cancel", true);
                intent.putExtra("titleIsCancel", true);
                // In share mode the dialog asks to confirm a share; otherwise it asks to confirm a
                // forward. Either way the text uses the contact's nickname.
                intent.putExtra("msg", params != null ? getString(R.string.confirm_share_to, selectedUser.getNick()) : getString(R.string.confirm_forward_to, selectedUser.getNick()));
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * 筛选联系人
     *
     * @param queryString 输入字符串
     */
    private void a(String queryString) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;)V", this, queryString);
            return;
        }
        // Empty text, null text or no store all mean the full list. The contact adapter goes back
        // on the list view, and mode 2 shows the bar.
        if (queryString == null || queryString.length() <= 0 || dataSource == null) {
            contactList.setAdapter(contactAdapter);
            a(2);
        } else {
            List<ChatUser> searchResultUsers = dataSource.search(queryString);
            // Merges a second search source into the store results. Users already in the list, as
            // judged by ChatUser.equals, are skipped, so each match appears once.
            List<ChatUser> nfcIcrUsers = AppConfig.searchUsers(queryString);
            for (ChatUser nfcIcrUser : nfcIcrUsers) {
                if (!searchResultUsers.contains(nfcIcrUser)) {
                    searchResultUsers.add(nfcIcrUser);
                }
            }
            // A new adapter for every query; setKeyword receives the query string.
            searchAdapter = new SearchResultAdapter(this, searchResultUsers, this);
            searchAdapter.setKeyword(queryString);
            contactList.setAdapter(searchAdapter);
            a(3);

            // 把光标位置换到最终位置
            searchInput.setSelection(queryString.length());
        }
        // Keeps focus in the search box after either branch.
        searchInput.requestFocus();
    }

    /**
     * 设置视图
     */
    private void a(int mode) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, new Integer(mode));
            return;
        }
        // Mode 2 is the full list: alphabet bar shown, cancel hidden. Mode 3 is search: bar
        // hidden, cancel shown. Other values change nothing.
        switch (mode) {
            case 2:
                alphabetBar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                break;
            case 3:
                // 搜索
                alphabetBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
        }
    }
}
