/*
 * Searches for users by a keyword, pages through the results in a pull-to-refresh list, and opens
 * a user's home screen when a result is tapped. The keyword comes from the input field or from an
 * intent extra. b() sends it with the current page number, and SearchCallback merges each response
 * into users, which the adapter and the list display. pageNo is the shared state: a new search and
 * a pull refresh reset it to 0, load-more raises it by one, and a failed response steps it back.
 * Each method other than the constructors first checks the static $blinject hook and, if it is
 * set, hands the call to the hook instead of running its own body; the inner classes read the
 * activity's fields through the static helpers, which check the same hook.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.adapter.o;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.MemberSearchParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;

/**
 * Search screen whose setup runs through loadLayout, findViewById, setListener and processBiz; the
 * search itself starts from the select button, the intent keyword or the list's pull gestures.
 */
public class ChatContactOnlineActivity extends FrameBaseActivity {
    /**
     * When set, each method passes its descriptor string, the instance and its arguments to the
     * hook and skips its own body; when null, the normal code runs. Being volatile, a newly set
     * hook is seen by every thread.
     */
    public static volatile BLRalvoDorInject $blinject;
    private View leftButton;
    private TextView titleText;
    private RefreshListView contactList;
    private View emptyView;

    private EditText inputText;


    private ChatUserStore contactHelper;
    private o adapter;

    /**
     * Page to request next. 0 means the first page, whose response clears users before adding
     * rows.
     */
    private int pageNo;
    /**
     * Search term sent with each request; when null or empty, b() sends nothing.
     */
    private String keyword;

    /**
     * Rows behind the adapter: a first-page response clears this list, and every successful
     * response appends its rows to it.
     */
    private ArrayList<ChatUser> users = new ArrayList<ChatUser>();

    @Override
    public void onClick(View v) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        // The back button finishes the screen, the select button starts a search, and a contact
        // row opens that user's home screen.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn://返回
                finish();
                break;
            case R.id.btn_select:
                //调用接口查询
                keyword = inputText.getText().toString();
                // A new search always starts at page 0 so its response replaces the old rows
                // instead of being appended.
                pageNo = 0;
                b();
                break;
            case R.id.relContact:
                // The clicked view's tag must hold a ChatUser. Its id, nick and head icon are
                // passed on with a flag marking that the user was opened from the chat home.
                ChatUser user = (ChatUser) v.getTag();
                Intent intent = new Intent(this, UserHomeShowAty.class);
                intent.putExtra("targetid", user.getUserId());
                intent.putExtra("showName", user.getNick());
                intent.putExtra("showIconUrl", user.getHeadIcon());
                intent.putExtra("fromChatHome", true);
                IntentUtils.startActivity(this, intent);
                break;

            default:
                break;
        }
    }

    /**
     * Sets pageNo and returns the given value. With the hook set, the hook's result is returned
     * instead and pageNo is not touched here.
     */
    public static int a(ChatContactOnlineActivity chatContactOnlineActivity, int i) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            i = ((Number) blRalvoDorInject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatContactOnlineActivity;I)I", chatContactOnlineActivity, new Integer(i))).intValue();
        } else
            chatContactOnlineActivity.pageNo = i;
        return i;
    }

    /**
     * Runs the search in b() with the current keyword and pageNo.
     */
    public static void a(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("a.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)V", chatContactOnlineActivity);
        } else
            chatContactOnlineActivity.b();
    }

    /**
     * Post-increment: returns the old pageNo and leaves the field one higher.
     */
    public static int b(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            return ((Number) blRalvoDorInject.ralvodor$inject("b.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)I", chatContactOnlineActivity)).intValue();
        } else
            return chatContactOnlineActivity.pageNo++;
    }

    public static RefreshListView c(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            return (RefreshListView) blRalvoDorInject.ralvodor$inject("c.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)Lcom/ralvodor/view/RefreshListView;", chatContactOnlineActivity);
        } else
            return chatContactOnlineActivity.contactList;
    }

    public static int d(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            return ((Number) blRalvoDorInject.ralvodor$inject("d.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)I", chatContactOnlineActivity)).intValue();
        } else
            return chatContactOnlineActivity.pageNo;
    }

    /**
     * Returns the users list itself, so callers that add to it or clear it change the adapter's
     * rows.
     */
    public static ArrayList e(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            return (ArrayList) blRalvoDorInject.ralvodor$inject("e.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)Ljava/util/ArrayList;", chatContactOnlineActivity);
        } else
            return chatContactOnlineActivity.users;
    }

    public static o f(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            return (o) blRalvoDorInject.ralvodor$inject("f.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)Lcom/ralvodor/adapter/o;", chatContactOnlineActivity);
        } else
            return chatContactOnlineActivity.adapter;
    }

    public static View g(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            return (View) blRalvoDorInject.ralvodor$inject("g.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)Landroid/view/View;", chatContactOnlineActivity);
        } else
            return chatContactOnlineActivity.emptyView;
    }

    public static void h(ChatContactOnlineActivity chatContactOnlineActivity) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("h.(Lcom/ralvodor/activity/ChatContactOnlineActivity;)V", chatContactOnlineActivity);
        } else
            chatContactOnlineActivity.a();
    }

    /**
     * Hides the soft keyboard for the window of the view that has focus.
     */
    private void a() {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("a.()V", this);
        } else {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.activity_chatcontact_online);
        }
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("findViewById.()V", this);
        } else {
            leftButton = findViewById(R.id.navi_bar_leftbtn);
            titleText = (TextView) findViewById(R.id.title_bar_center_text);
            contactList = (RefreshListView) findViewById(R.id.listChatHomeContact);
            inputText = (EditText) findViewById(R.id.input_text);
            emptyView = findViewById(R.id.rel_empty);
            // Hidden until a search returns no rows at all.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("setListener.()V", this);
        } else {
            findViewById(R.id.btn_select).setOnClickListener(this);
            leftButton.setOnClickListener(this);
            // Pull refresh and load-more both lead back to b() through RefreshListener.
            contactList.setRefreshListener(new RefreshListener());
        }
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("processBiz.()V", this);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            titleText.setText(R.string.search_online);
            contactHelper = AppConfig.getChatUserCache(this);
            // The adapter is built over users; the callback edits that list and then calls
            // notifyDataSetChanged.
            adapter = new o(this, users, this, null);
            adapter.setSelectMode(false);
            contactList.setAdapter(adapter);

            // Both gestures are on; with no keyword, b() stops their indicators and shows a tip
            // instead.
            contactList.setPullRefreshEnable(true);
            contactList.setPullLoadEnable(true);

            // A keyword passed in the intent starts a search at once, with the cursor placed after
            // the text; pageNo is still 0 at this point.
            keyword = getIntent().getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                inputText.setText(keyword);
                inputText.setSelection(keyword.length());
                b();
            }
        }
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            // Without the hook this method does nothing.
            blRalvoDorInject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    /**
     * 查询
     */
    private void b() {
        BLRalvoDorInject blRalvoDorInject = $blinject;
        if (blRalvoDorInject != null) {
            blRalvoDorInject.ralvodor$inject("b.()V", this);
        } else {
            // With an empty keyword no request is sent. This also applies to pull refresh and
            // load-more, which show the toast and stop their indicators.
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showToast(this, getString(R.string.chat_online_empty_tip));
                contactList.stopRefresh();
                contactList.stopLoadMore();
                return;
            }
            // The request carries the keyword and pageNo and is sent to the endpoint named by
            // R.string.teacher_user_page; SearchCallback matches the response by the same id.
            RequestParams params = new RequestParams();
            params.put("keyword", keyword);
            params.put("pageNo", Integer.valueOf(pageNo));
            RequestManager.getInstance().sendRequest(R.string.teacher_user_page, params, searchCallback);
        }
    }

    private HttpCallback searchCallback = new SearchCallback();

    /**
     * Turns a search response into rows and view state. It reaches the activity's fields only
     * through the static helpers, so every access also goes through the hook.
     */
    class SearchCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        private SearchCallback() {
        }

        @Override
        public void a(int requestId, String responseString) {
            BLRalvoDorInject blRalvoDorInject = $blinject;
            if (blRalvoDorInject != null) {
                blRalvoDorInject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(requestId),
                        responseString);
                return;
            }
            // Only the search id is parsed. For any id, the refresh and load-more indicators are
            // stopped afterwards.
            switch (requestId) {

                case R.string.teacher_user_page://搜索
                    MemberSearchParseBean searchParseBean = JsonUtils.fromJson(responseString, MemberSearchParseBean.class);
                    a(searchParseBean);
                    break;
            }
            ChatContactOnlineActivity.c(ChatContactOnlineActivity.this).stopRefresh();
            ChatContactOnlineActivity.c(ChatContactOnlineActivity.this).stopLoadMore();
        }

        /**
         * Applies a parsed search response to users, the adapter, the list and the empty view.
         */
        private void a(MemberSearchParseBean searchParseBean) {
            BLRalvoDorInject blRalvoDorInject = $blinject;
            if (blRalvoDorInject != null) {
                blRalvoDorInject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/MemberSearchParseBean;)V", this, searchParseBean);
                return;
            }
            // An unparseable response is logged. The list and the visibility of the views stay as
            // they were, and a page number above 0 is stepped back so the page is requested again.
            if (searchParseBean == null) {
                LogUtil.e("搜索结果异常");
                // Stepping back keeps pageNo at the last page that loaded, so the next load-more
                // asks for the failed page again; at page 0, pageNo stays 0.
                if (ChatContactOnlineActivity.d(ChatContactOnlineActivity.this) > 0)
                    ChatContactOnlineActivity.a(ChatContactOnlineActivity.this, ChatContactOnlineActivity.d(ChatContactOnlineActivity.this) - 1);
                return;
            }
            // errcode 0 marks success; any other code takes the error branch below.
            if (searchParseBean.errcode == 0) {
                // Page 0 replaces the rows and later pages append to them. For example, at pageNo
                // 2 with three rows, the three rows are added after those of pages 0 and 1.
                if (ChatContactOnlineActivity.d(ChatContactOnlineActivity.this) == 0) {
                    ChatContactOnlineActivity.e(ChatContactOnlineActivity.this).clear();
                }
                // A null or empty data list counts as an empty page. It adds no rows, but a first
                // page has already cleared the old ones.
                boolean isEmpty = searchParseBean.data == null || searchParseBean.data.isEmpty();
                if (!isEmpty) {
                    //处理数据
                    MemberSearchParseBean.Data data;
                    ChatUser user;
                    for (MemberSearchParseBean.Data data1 : searchParseBean.data) {
                        data = data1;
                        user = new ChatUser();
                        user.setUserId(data.id);
                        user.setNick(data.name);
                        user.setHeadIcon(data.photo);
                        user.setImid(data.imid);
                        ChatContactOnlineActivity.e(ChatContactOnlineActivity.this).add(user);
                    }
                }
                ChatContactOnlineActivity.f(ChatContactOnlineActivity.this).notifyDataSetChanged();
                // Passes true when this page had no rows and false when it had any.
                ChatContactOnlineActivity.c(ChatContactOnlineActivity.this).setLoadMoreFinished(isEmpty);

                // Visibility follows the total row count, not this page alone, so an empty later
                // page still leaves the list shown.
                if (ChatContactOnlineActivity.f(ChatContactOnlineActivity.this).getCount() > 0) {
                    ChatContactOnlineActivity.c(ChatContactOnlineActivity.this).setVisibility(View.VISIBLE);
                    ChatContactOnlineActivity.g(ChatContactOnlineActivity.this).setVisibility(View.GONE);
                    // Once rows are shown, the keyboard is hidden 200 ms later by a task posted on
                    // the empty view.
                    ChatContactOnlineActivity.g(ChatContactOnlineActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChatContactOnlineActivity.h(ChatContactOnlineActivity.this);
                        }
                    }, 200);
                } else {
                    ChatContactOnlineActivity.c(ChatContactOnlineActivity.this).setVisibility(View.GONE);
                    ChatContactOnlineActivity.g(ChatContactOnlineActivity.this).setVisibility(View.VISIBLE);
                }
            } else {
                // A server error steps pageNo back the same way as an unparseable response, then
                // the code and message go to the shared error handler.
                if (ChatContactOnlineActivity.d(ChatContactOnlineActivity.this) > 0)
                    ChatContactOnlineActivity.a(ChatContactOnlineActivity.this, ChatContactOnlineActivity.d(ChatContactOnlineActivity.this) - 1);
                HttpErrorHandler.handleError(ChatContactOnlineActivity.this.getApplication(), searchParseBean.errcode,
                        searchParseBean.errmsg);
            }
        }
    }

    /**
     * Links the list's pull-down and load-more gestures to new searches.
     */
    private class RefreshListener implements com.ralvodor.sharelibrary.view.RefreshListView.RefreshListener {
        public static volatile BLRalvoDorInject $blinject;

        private RefreshListener() {
        }

        @Override
        public void a(RefreshListView listView) {
            BLRalvoDorInject blRalvoDorInject = $blinject;
            if (blRalvoDorInject != null) {
                blRalvoDorInject.ralvodor$inject("a.(Lcom/ralvodor/view/RefreshListView;)V", this, listView);
                return;
            }
            // Pull refresh: return to page 0 and search again with the current keyword, so the
            // response replaces all rows.
            ChatContactOnlineActivity.a(ChatContactOnlineActivity.this, 0);
            ChatContactOnlineActivity.a(ChatContactOnlineActivity.this);
        }

        @Override
        public void b(RefreshListView listView) {
            BLRalvoDorInject blRalvoDorInject = $blinject;
            if (blRalvoDorInject != null) {
                blRalvoDorInject.ralvodor$inject("b.(Lcom/ralvodor/view/RefreshListView;)V", this, listView);
                return;
            }
            // Load-more without the hook: b() returns pageNo and raises it, then a() sets pageNo
            // to that old value plus one, so pageNo rises by exactly one. From 2, the request asks
            // for page 3.
            ChatContactOnlineActivity.a(ChatContactOnlineActivity.this, ChatContactOnlineActivity.b(ChatContactOnlineActivity.this) + 1);
            ChatContactOnlineActivity.a(ChatContactOnlineActivity.this);
        }
    }
}
