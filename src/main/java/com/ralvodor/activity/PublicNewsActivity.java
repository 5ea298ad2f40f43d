/*
 * Lists a push account's messages, identified by the id extra and titled by the name extra, as a
 * paged list read from the local message cache. processBiz builds the adapter over the shared
 * messages list, loads page 1 and clears this account's notification. Each load-more request from
 * the list increments page and loads that page. A background task reads the page; back on the main
 * thread it hides the loading view, appends the results and marks the account's messages read,
 * while a null or empty page turns load-more off.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.adapter.PublicMessageAdapter;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.igexin.PushManager2;
import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * App推送公众号消息
 */
public class PublicNewsActivity extends FrameBaseActivity {
    
    private TextView titleView;
    
    private View leftButton;
    
    private RefreshListView listView;
    
    /**
     * Backing list shared with the adapter; each loaded page is appended to it.
     */
    private List<PublicMessageBean> messages = new ArrayList<PublicMessageBean>();
    
    /**
     * Last requested page, starting at 1 and incremented before each load-more.
     */
    private int page = 1;
    
    private PublicMessageAdapter adapter;
    
    /** 公众号id **/
    private int sourceId;
    
    /**
     * Shown while a page loads and hidden when the result arrives.
     */
    private View loadingDialog;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_public_news);
        
    }
    
    @Override
    public void findViewById() {
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        listView = (RefreshListView) findViewById(R.id.list_chat);
        
        loadingDialog = findViewById(R.id.ly_mp_dialog);

    }

    @Override
    public void setListener() {
        leftButton.setOnClickListener(this);
        listView.setOnRefreshListener(new MessageRefreshListener(this));
    }

    @Override
    public void processBiz() {
        // Pull-to-refresh is off and load-more on; load-more is switched off once a page comes
        // back empty.
        listView.setRefreshEnabled(false);
        listView.setLoadMoreEnabled(true);
        leftButton.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // -1 when no id extra was passed.
        sourceId = intent.getIntExtra("id", -1);
        String name = intent.getStringExtra("name");
        titleView.setText(name);
        adapter = new PublicMessageAdapter(this, messages, sourceId);
        listView.setAdapter(adapter);
        // 加载数据
        loadMessages(page);
        PushManager2.getInstance().cancelNotification(sourceId);
    }
    
    /**
     * Each call starts a new task, which keeps its own copy of the page number.
     */
    private void loadMessages(int page) {
        loadingDialog.setVisibility(View.VISIBLE);
        LoadMessagesTask task = new LoadMessagesTask(this, page);
        task.execute();
    }

    @Override
    public void refresh(Object... param) {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;

            default:
                break;
        }
    }
    
    /** Loads one page of this account's messages from the local push cache and shows it. */
    private static class LoadMessagesTask extends android.os.AsyncTask<Void, Void, List<PublicMessageBean>> {

        private final PublicNewsActivity activity;
        private final int page;

        LoadMessagesTask(PublicNewsActivity activity, int page) {
            this.activity = activity;
            this.page = page;
        }

        @Override
        protected List<PublicMessageBean> doInBackground(Void... params) {
            // The openid from shared preferences, empty if unset, keys the cache lookup together
            // with the account id and page.
            String openId = app.data.prefs.SharedPrefs.getString("openid", "");
            return com.ralvodor.igexin.PublicMessageCache.getInstance().getPublicMessagesByCidPage(activity.sourceId, openId, page);
        }

        @Override
        protected void onPostExecute(List<PublicMessageBean> result) {
            activity.loadingDialog.setVisibility(View.GONE);
            activity.listView.stopLoadMore();
            // A null or empty page means there are no more messages, so load-more is disabled and
            // nothing is marked read.
            if (result == null || result.isEmpty()) {
                activity.listView.setLoadMoreEnabled(false);
                return;
            }
            activity.messages.addAll(result);
            activity.adapter.notifyDataSetChanged();
            // Marks this account's messages read only after a non-empty page is shown.
            com.ralvodor.igexin.PublicMessageCache.getInstance().markPublicMessagesRead(activity.sourceId);
        }
    }

    /** The list asks for the next page; pull-to-refresh is off. */
    private static class MessageRefreshListener implements RefreshListView.RefreshListener {

        private final PublicNewsActivity activity;

        MessageRefreshListener(PublicNewsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Page advances before loading, so each load-more asks for the next page.
            activity.page++;
            activity.loadMessages(activity.page);
        }
    }
}
