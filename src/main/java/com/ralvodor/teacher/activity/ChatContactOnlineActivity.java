/*
 * Searches users online by keyword, page by page, and opens a chat with a tapped result. The
 * keyword comes from the "keyword" extra, which is searched at once, or from the search button.
 * Pull-to-refresh resets pageNo to 0, load-more increments it, and searchUsers sends a GET request
 * carrying both values. Each request gets a fresh SearchResultCallback stored in searchCallback,
 * so only the latest request can change the list. Page 0 replaces the contacts list and later
 * pages append to it, while a failed page steps pageNo back.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.MemberSearchParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatContactAdapter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;

/**
 * <b>功能描述：</b> 选择在线用户<br/>
 */
public class ChatContactOnlineActivity extends FrameBaseActivity {

    private View navBackButton;
    private TextView titleView;
    private RefreshListView resultList;
    private ChatUserStore chatContactHelper;
    /**
     * The adapter's backing list, filled only by handleSearchResult.
     */
    private ArrayList<ChatUser> contacts = new ArrayList<>();
    private ChatContactAdapter adapter;
    private EditText searchInput;
    private View emptyView;
    /**
     * Zero-based page index, where 0 is the first page and also means "replace the list".
     */
    private int pageNo;
    /**
     * Changes only from the intent or the search button, so typing alone does not change what
     * refresh and load-more search for.
     */
    private String keyword;
    /**
     * A new callback is made for each request. Only the latest one handles its response.
     */
    private HttpCallback searchCallback = new SearchResultCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatcontact_online);
    }

    @Override
    protected void findViewById() {
        navBackButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        resultList = (RefreshListView) findViewById(R.id.listChatHomeContact);
        searchInput = (EditText) findViewById(R.id.input_text);
        emptyView = findViewById(R.id.rel_empty);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_select).setOnClickListener(this);
        navBackButton.setOnClickListener(this);
        resultList.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // The page-0 result clears the list before adding rows.
                pageNo = 0;
                searchUsers();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request is sent, and the failure paths undo it. Example:
                // after page 2, load-more asks for 3; if that fails pageNo returns to 2, and the
                // next load-more asks for 3 again.
                pageNo++;
                searchUsers();
            }
        });
    }

    @Override
    protected void processBiz() {
        navBackButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.search_online);
        chatContactHelper = ChatHelper.getUserDb(this);
        adapter = new ChatContactAdapter(this, contacts, this, null);
        // Search results are shown without the alphabet index.
        adapter.setShowIndex(false);
        resultList.setAdapter(adapter);
        resultList.setPullRefreshEnable(true);
        resultList.setPullLoadEnable(true);

        keyword = getIntent().getStringExtra("keyword");
        // With no keyword from the intent, nothing is searched until the button is pressed.
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            // Puts the cursor after the prefilled keyword.
            searchInput.setSelection(keyword.length());
            searchUsers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.relContact:
                // The row's tag carries the ChatUser it shows.
                ChatUser bean = (ChatUser) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("targetid", bean.getUserId());
                intent.putExtra("showName", bean.getNick());
                intent.putExtra("showIconUrl", bean.getHeadIcon());
                // The chat is started plainly, not for result, and is marked as opened from the
                // chat home.
                intent.putExtra("fromChatHome", true);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_USER_NAME", bean.getNick());
                bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(bean.getMemberid()));
                intent.putExtras(bundle);
                IntentHelper.prepareChat(this, intent);
                IntentUtils.startActivity(this, intent);
                break;
            case R.id.btn_select:
                // The input text is read only here, and a new keyword always starts again from
                // page 0.
                keyword = searchInput.getText().toString();
                pageNo = 0;
                searchUsers();
                break;
        }
    }

    private void hideKeyboard() {
        // Hides the soft keyboard for the window of the currently focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                0);
    }


    private void searchUsers() {
        // An empty keyword shows a tip, stops both spinners and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showText(getString(R.string.chat_online_empty_tip));
            resultList.stopRefresh();
            resultList.stopLoadMore();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("pageNo", pageNo);
        // Replacing the field before sending makes any request still in flight stale, so its
        // response is ignored.
        searchCallback = new SearchResultCallback();
        HttpManager.getInstance().requestServer3Get(R.string.teacher_user_page, params, searchCallback);
    }

    private class SearchResultCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestCode, String responseString) {
            // A response to a request that has since been replaced is ignored.
            if (this != searchCallback) {
                return;
            }
            // Only the user-page request is parsed, but both spinners stop in every case.
            if (requestCode == R.string.teacher_user_page) {
                MemberSearchParseBean searchBean = GsonUtil.fromJson(responseString, MemberSearchParseBean.class);
                handleSearchResult(searchBean);
            }
            resultList.stopRefresh();
            resultList.stopLoadMore();
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {
            // A failed page is asked for again by the next load-more, once the spinners stop.
            if (this != searchCallback) {
                return;
            }
            // pageNo is stepped back but never goes below 0.
            if (pageNo > 0) pageNo--;
            resultList.stopRefresh();
            resultList.stopLoadMore();
        }

        private void handleSearchResult(MemberSearchParseBean searchBean) {
            // A null parse result is logged. The list stays as it was, and a page number above 0
            // is stepped back so the page is requested again.
            if (searchBean == null) {
                LogUtil.error("搜索结果异常");
                if (pageNo > 0) pageNo--;
            } else if (searchBean.errcode == 0) {
                // A page-0 result replaces the old rows, and later pages are appended.
                if (pageNo == 0) {
                    contacts.clear();
                }

                // A null or empty data list counts as the last page, and setLoadMoreFinished is
                // told so.
                boolean isLastPage = searchBean.data == null || searchBean.data.isEmpty();
                if (!isLastPage) {
                    for (MemberSearchParseBean.Data bean : searchBean.data) {
                        ChatUser user = new ChatUser();
                        user.setUserId(bean.id);
                        user.setNick(bean.name);
                        user.setHeadIcon(bean.photo);
                        user.setImid(bean.imid);
                        contacts.add(user);
                    }
                }
                adapter.notifyDataSetChanged();
                resultList.setLoadMoreFinished(isLastPage);

                // The count covers every page loaded so far, not only this one.
                int count = adapter.getCount();
                if (count > 0) {
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // The keyboard is hidden 200 ms later, posted through emptyView.
                    emptyView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hideKeyboard();
                        }
                    }, 200);

                } else {
                    // The empty view is shown only when no rows are left at all.
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A non-zero errcode steps the page back and shows the server's message.
                if (pageNo > 0) pageNo--;
                HttpErrorHandler.showError(getApplication(), searchBean.errcode, searchBean.errmsg);
            }
        }
    }

}
