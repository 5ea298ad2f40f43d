/*
 * Shows a user's topic history in a ViewPager: one page listing their posts, plus a second page of
 * their replies when the intent's isMyself flag is true. processBiz reads the intent extras and
 * queues setupTabs and the first posts request on the UI thread. setupTabs builds one
 * RefreshListView page per tab, each backed by a TopicAdapter over its own list and page counter.
 * loadPage sends paged requests through RequestManager with one shared ResponseHandler. Its
 * callbacks route each result by request code to renderTopicList, the empty-state helpers and
 * stopRefresh.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.adapter.TopicAdapter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.FixedSpeedScroller;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class UserHomeHistoryAty extends FrameBaseActivity {

    /**
     * Static hook shared by all instances. While it is null every method runs its own body; once
     * set, each method passes its signature string and arguments to it and returns at once,
     * returning the hook's result where the method has one.
     */
    public static volatile BLRalvoDorInject $blinject;

    private TextView publishTab;//发帖
    private TextView replyTab;//回帖
    /**
     * One inflated page per tab, filled in tab order by setupTabs and indexed by position in
     * HistoryPagerAdapter, so index 0 is always the posts page.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * The same list instance is handed to publishAdapter, so renderTopicList and onActivityResult
     * change it in place and then call notifyDataSetChanged; items are cast to
     * TopicListParseBean.NewTopic when read back.
     */
    private ArrayList<Object> publishTopics = new ArrayList<Object>();
    /**
     * 1-based page counter for the posts list. Load-more increments it before requesting,
     * pull-to-refresh resets it to 1, and renderTopicList clears the list only when the page is 1.
     */
    private int publishPage = 1;
    private ArrayList<Object> replyTopics = new ArrayList<Object>();
    private int replyPage = 1;
    /**
     * Sent as the pageSize parameter and compared with the number of items returned. A response of
     * 20 items keeps load-more enabled; 7 items disables it.
     */
    private int pageSize = 20;
    private View backBar;
    private View titleBar;
    private ViewPager viewPager;
    private TopicAdapter publishAdapter;
    private TopicAdapter replyAdapter;
    private RefreshListView publishList;
    private RefreshListView replyList;
    private String targetId;
    private String userName;
    /**
     * 1 for posts, 2 for replies. It picks which list renderTopicList fills, and onSuccess sets it
     * again from the response's request code.
     */
    private int requestType;
    private boolean isMyself = false;

    private HttpCallback responseHandler = new ResponseHandler();
    /**
     * 2 when viewing one's own page, otherwise 1; setupTabs inflates this many pages.
     */
    private int tabCount = 1;
    private TextView titleText;//标题
    private View backButton;//返回按钮
    private View divider;
    private ImageView loadingView;
    private TextView publishEmptyText;

    private FixedSpeedScroller scroller;
    /**
     * Passed to FixedSpeedScroller so that tab switches animate with a fixed duration.
     */
    private static final int SCROLL_DURATION = 400;//滚动时长
    private View publishEmptyView;
    private TextView replyEmptyText;
    private View replyEmptyView;
    private ImageView replyLoadingView;
    /**
     * Label for the back button, taken from the backString extra or the default back string.
     */
    private String backText;

    @Override
    public void onClick(View v) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }

        // The back button closes the screen. The tab labels scroll the pager, and the page-change
        // listener then updates the tab selection and loads an empty list.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.text_publish:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.text_reply:
                viewPager.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadLayout() {

        if (null != $blinject) {
            $blinject.ralvodor$inject("loadLayout.()V", this);
            return;
        }

        setContentView(R.layout.activity_userhome_history);
    }

    @Override
    public void findViewById() {

        if (null != $blinject) {
            $blinject.ralvodor$inject("findViewById.()V", this);
            return;
        }

        this.publishTab = (TextView) findViewById(R.id.text_publish);
        this.replyTab = (TextView) findViewById(R.id.text_reply);
        this.titleBar = findViewById(R.id.v_title);
        this.backBar = findViewById(R.id.ly_btn_back);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        /***
         * 通过反射替换ViewPager的滚动器,控制切换速度
         */
        try {
            // mScroller is a private field of the support ViewPager, so reflection is the only way
            // to swap in a scroller with a fixed duration.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            mField.set(viewPager, scroller);
            // The duration is set after the scroller is installed, so it applies to the instance
            // the pager uses.
            scroller.setScrollDuration(SCROLL_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.divider = findViewById(R.id.view_line);
        this.loadingView = (ImageView) findViewById(R.id.iv_loading);
    }

    @Override
    public void setListener() {

        if (null != $blinject) {
            $blinject.ralvodor$inject("setListener.()V", this);
            return;
        }

        // The back button's listener is set later in setupTabs, because which bar holds it depends
        // on isMyself.
        publishTab.setOnClickListener(this);
        replyTab.setOnClickListener(this);
    }

    @Override
    public void processBiz() {

        if (null != $blinject) {
            $blinject.ralvodor$inject("processBiz.()V", this);
            return;
        }

        Intent intent = getIntent();
        // A missing isMyself extra defaults to false, so only the posts tab is built.
        userName = intent.getStringExtra("username");
        targetId = intent.getStringExtra("targetid");
        isMyself = intent.getBooleanExtra("isMyself", false);
        backText = intent.getStringExtra("backString");

        // An absent or empty backString falls back to the generic back label.
        if (TextUtils.isEmpty(backText)) {
            backText = getString(R.string.back);
        }
        // Posting to the view's queue defers tab setup and the first request until the current
        // setup pass returns. The first request is for page 1 of posts (type 1).
        publishTab.post(new Runnable() {
            @Override
            public void run() {
                setupTabs();//设置Tab
                loadPage(targetId, 1, 1);//请求帖子列表
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1012 carries a COMMUNITY_TOPIC topic. The first post whose post_id matches
        // it is removed from the posts list, and the replies list is left untouched.
        if (resultCode == 1012) {
            if (null != data) {
                TopicListParseBean.NewTopic topic = data.getParcelableExtra("COMMUNITY_TOPIC");
                if (null != topic && null != publishTopics) {
                    int n = publishTopics.size();
                    for (int i = 0; i < n; i++) {
                        if (((TopicListParseBean.NewTopic) publishTopics.get(i)).post_id.equals(topic.post_id)) {
                            // Breaking right after the removal stops the loop before the stale
                            // bound n could index past the shortened list.
                            publishTopics.remove(i);
                            break;
                        }
                    }
                }

                // The adapter is notified even when no id matched, which is harmless because the
                // data is unchanged.
                publishAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void refresh(Object... param) {

        if (null != $blinject) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
            return;
        }
    }

    /**
     * 设置tab
     */
    private void setupTabs() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.()V", this);
            return;
        }

        // 查看自己的主页时显示"发帖"和"回帖"两个tab,否则只显示发帖列表
        TextView backTextView;
        // Own page: the back bar replaces the title bar, and the divider and tab row stay. Another
        // user's page: the title bar shows a fixed title, and the tab row's parent is hidden
        // because only one list exists.
        if (isMyself) {
            tabCount = 2;
            titleBar.setVisibility(View.GONE);
            backBar.setVisibility(View.VISIBLE);
            backButton = backBar.findViewById(R.id.navi_bar_leftbtn);
            backButton.setVisibility(View.VISIBLE);
            backTextView = (TextView) backButton.findViewById(R.id.text_back);
            divider.setVisibility(View.VISIBLE);
        } else {
            tabCount = 1;
            backBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            backButton = titleBar.findViewById(R.id.navi_bar_leftbtn);
            titleText = (TextView) titleBar.findViewById(R.id.title_bar_center_text);
            titleText.setText(R.string.userhome_fatie);
            backButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            ((View) publishTab.getParent()).setVisibility(View.GONE);
            backTextView = (TextView) backButton.findViewById(R.id.text_back);
            divider.setVisibility(View.GONE);
        }

        // Both branches assign backButton and backTextView, so the label and listener always go to
        // whichever bar is visible.
        backTextView.setText(backText);
        backButton.setOnClickListener(UserHomeHistoryAty.this);

        // Position 0 always becomes the posts page and position 1 the replies page, matching the
        // tab indexes used by onClick and onPageSelected.
        for (int i = 0; i < tabCount; i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_userhome_history_item, null);
            if (i == 0) {
                // 初始化"发帖"列表
                replyLoadingView = (ImageView) view.findViewById(R.id.iv_loading);
                ViewUtils.showLoading(replyLoadingView, false);
                publishList = (RefreshListView) view.findViewById(R.id.list_history);
                publishList.setAutoLoadMore(true);//默认显示滚动加载更多
                publishEmptyView = view.findViewById(R.id.list_history_empty);
                // This footer holds the end-of-list text, whose visibility renderTopicList sets
                // after each response.
                View emptyFooterView = View.inflate(this, R.layout.text_nocontent, null);
                publishEmptyText = (TextView) emptyFooterView.findViewById(R.id.text_nocontent);
                publishList.addFooterView(emptyFooterView);
                publishAdapter = new TopicAdapter(this, publishTopics);
                publishList.setAdapter(publishAdapter);

                // The adapter is still empty here, so passing true hides the list and shows the
                // loading spinner inside the empty view.
                updatePublishEmptyState(true);

                // 下拉刷新与滚动到底加载事件
                publishList.setRefreshListener(new RefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        publishPage = 1;
                        loadPage(targetId, publishPage, 1);
                    }

                    @Override
                    public void onLoadMore() {
                        publishPage++;
                        loadPage(targetId, publishPage, 1);
                    }
                });
            } else {
                // 初始化"回复"列表
                replyLoadingView = (ImageView) view.findViewById(R.id.iv_loading);
                replyList = (RefreshListView) view.findViewById(R.id.list_history);
                replyEmptyView = view.findViewById(R.id.list_history_empty);
                View emptyFooterView = View.inflate(this, R.layout.text_nocontent, null);
                replyEmptyText = (TextView) emptyFooterView.findViewById(R.id.text_nocontent);
                replyList.addFooterView(emptyFooterView);
                replyList.setAutoLoadMore(true);
                replyAdapter = new TopicAdapter(this, replyTopics);
                replyList.setAdapter(replyAdapter);

                // As with posts, this starts the replies page in its loading state until a
                // response arrives.
                updateReplyEmptyState(true);

                replyList.setRefreshListener(new RefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        replyPage = 1;
                        loadPage(targetId, replyPage, 2);
                    }

                    @Override
                    public void onLoadMore() {
                        replyPage++;
                        loadPage(targetId, replyPage, 2);
                    }
                });
            }
            pageViews.add(view);
            // Only in single-tab mode is the title bar linked to the posts list through
            // TitleBarUtils.
            if (tabCount == 1) {
                TitleBarUtils.attachToList(titleBar, publishList);
            }
        }

        viewPager.setAdapter(new HistoryPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 切换tab的选中状态,列表为空时加载该列表
                publishTab.setSelected(position == 0);
                replyTab.setSelected(position == 1);
                // A page loads only when its list is still empty, using that list's current page
                // counter. Switching back to a filled tab sends no request.
                if (position == 0) {
                    if (publishTopics.isEmpty()) {
                        loadPage(targetId, publishPage, 1);
                    }
                } else if (replyTopics.isEmpty()) {
                    loadPage(targetId, replyPage, 2);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 加载列表
     */
    private void loadPage(String targetId, int page, int type) {

        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(Ljava/lang/String;II)V", this, targetId, page, type);
            return;
        }

        // Records the type of the latest request.
        requestType = type;
        RequestParams params = new RequestParams(true);
        // 操作类型,1 帖子列表,2 回复列表

        params.put("page", page);
        params.put("targetid", targetId);
        params.put("type", type);
        params.put("pageSize", pageSize);
        LogUtil.info("UserHomeHistoryAty", "==" + page + "==" + targetId + "==" + type, new Object[0]);
        // The string resource id chosen here is the request code that onSuccess switches on to
        // tell posts from replies.
        if (type == 1) { // 获取发帖列表
            RequestManager.getInstance().request(R.string.api_teacher_post_list_revision, params, responseHandler);
        } else {
            RequestManager.getInstance().request(R.string.api_teacher_reply_list_revision, params, responseHandler);
        }
    }

    /**
     * 显示列表
     *
     */
    private void renderTopicList(TopicListParseBean parseBean) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TopicListParseBean;)V", this, parseBean);
            return;
        }

        // The target list is chosen by requestType, which onSuccess sets from the request code
        // of this response.
        if (requestType == 1) {// 请求发帖帖子列表
            // Page 1 replaces the list. Later pages append, so refresh and load-more share this
            // path.
            if (publishPage == 1) {
                publishTopics.clear();
            }
            int requestCount = 0;
            if (null != parseBean.data) {
                requestCount = parseBean.data.size();
                publishTopics.addAll(parseBean.data);
                publishList.setPullRefreshEnable(true);
                // A full page suggests more data remains. For example, 20 of 20 items leaves
                // load-more on, while 12 items turns it off.
                publishList.setPullLoadEnable(requestCount >= pageSize);
                if (null != publishAdapter) {
                    publishAdapter.notifyDataSetChanged();
                }
            }
            updatePublishEmptyState(false);
            // The end-of-list text shows only when the list holds more than 10 items and the last
            // page was short. For example, 25 items after a 5-item page shows it; 25 items after a
            // 20-item page, or 8 items in total, hides it.
            publishEmptyText.setVisibility((publishTopics.size() <= 10 || requestCount >= pageSize) ? View.GONE : View.VISIBLE);
        } else {// 请求回复帖子列表
            if (replyPage == 1) {
                replyTopics.clear();
            }
            int requestCount = 0;
            if (null != parseBean.data) {
                requestCount = parseBean.data.size();
                replyTopics.addAll(parseBean.data);
                // Only load-more is adjusted here; pull-to-refresh on the replies list keeps
                // whatever state it had.
                replyList.setPullLoadEnable(requestCount >= pageSize);
                if (null != replyAdapter) {
                    replyAdapter.notifyDataSetChanged();
                }
            }
            updateReplyEmptyState(false);
            replyEmptyText.setVisibility((replyTopics.size() <= 10 || requestCount >= pageSize) ? View.GONE : View.VISIBLE);
        }
    }

    private void updatePublishEmptyState(boolean isLoading) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(Z)V", this, isLoading);
            return;
        }

        // The view is null until setupTabs has run. With no items, the list is hidden and the
        // empty view shows either the spinner (isLoading) or the no-content block; with items, the
        // list shows and both are hidden.
        if (publishEmptyView != null) {
            if (publishAdapter.getCount() == 0) {
                publishList.setVisibility(View.GONE);
                publishEmptyView.setVisibility(View.VISIBLE);
                if (isLoading) {
                    publishEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
                    ViewUtils.showLoading(loadingView, true);
                } else {
                    publishEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                    publishEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    ViewUtils.showLoading(loadingView, false);
                }
            } else {
                publishList.setVisibility(View.VISIBLE);
                publishEmptyView.setVisibility(View.GONE);
                publishEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
                publishEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                ViewUtils.showLoading(loadingView, false);
            }
        }
    }

    private void updateReplyEmptyState(boolean isLoading) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("b.(Z)V", this, isLoading);
            return;
        }

        // Same three states as the posts helper, applied to the replies page's views.
        if (replyEmptyView != null) {
            if (replyAdapter.getCount() == 0) {
                replyList.setVisibility(View.GONE);
                replyEmptyView.setVisibility(View.VISIBLE);
                if (isLoading) {
                    ViewUtils.showLoading(replyLoadingView, true);
                    replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
                } else {
                    replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    ViewUtils.showLoading(replyLoadingView, false);
                    replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                }
            } else {
                replyList.setVisibility(View.VISIBLE);
                replyEmptyView.setVisibility(View.GONE);
                replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                ViewUtils.showLoading(replyLoadingView, false);
                replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
            }
        }
    }


    /**
     * 处理网络请求回调
     */
    private class ResponseHandler extends HttpCallback {

        /**
         * A separate static hook for this handler class, checked the same way by both callbacks.
         */
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onSuccess(int requestCode, String content) {

            if (null != $blinject) {
                $blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, requestCode, content);
                return;
            }

            // The body is parsed once before the switch. A null result returns in either case,
            // before stopRefresh runs.
            TopicListParseBean parseBean = JsonUtils.fromJson(content, TopicListParseBean.class);
            LogUtil.debug((Object) ("parseBean==" + parseBean));
            switch (requestCode) {
                case R.string.api_teacher_post_list_revision: {

                    if (parseBean == null) {
                        return;
                    }
                    // Set from the response rather than from the last request, so renderTopicList
                    // writes to the list this response belongs to.
                    requestType = 1;

                    if (parseBean.errcode == 0) {
                        /***
                         * 加载数据成功刷新列表
                         */
                        ViewUtils.showLoading(loadingView, false);
                        renderTopicList(parseBean);
                    } else if (parseBean.errcode == 10001) {// 数据完毕
                        if (publishAdapter.getCount() <= 0)
                            updatePublishEmptyState(false);
                        publishList.setPullLoadEnable(false);
                    }
                    break;
                }
                case R.string.api_teacher_reply_list_revision: {

                    if (parseBean == null) {
                        return;
                    }
                    requestType = 2;

                    if (parseBean.errcode == 0) {
                        /***
                         * 加载数据成功刷新列表
                         */
                        ViewUtils.showLoading(loadingView, false);
                        renderTopicList(parseBean);
                    } else if (parseBean.errcode == 10001) {// 数据完毕
                        if (replyAdapter.getCount() <= 0)
                            updateReplyEmptyState(false);
                        replyList.setPullLoadEnable(false);
                    }
                    break;
                }
            }
            // Runs after every handled response, so both lists end their refresh or load-more
            // animation whichever one issued the request.
            stopRefresh();
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {

            if (null != $blinject) {
                $blinject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, requestCode, error);
                return;
            }

            // On failure, the tab is chosen from the page currently shown, not from requestCode.
            // The no-content block replaces the spinner only when that tab's list is empty.
            if (viewPager != null) {
                if (viewPager.getCurrentItem() == 0) {
                    if (publishAdapter != null && publishAdapter.getCount() == 0) {
                        ViewUtils.showLoading(loadingView, false);
                        publishEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                        publishEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    }
                } else if (replyAdapter.getCount() == 0) {
                    replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    ViewUtils.showLoading(replyLoadingView, false);
                    replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                }
            }

            stopRefresh();
        }
    }

    // 停止刷新
    private void stopRefresh() {

        if (null != $blinject) {
            $blinject.ralvodor$inject("b.()V", this);
            return;
        }

        // replyList exists only in two-tab mode, hence the null checks before stopping either
        // list.
        if (publishList != null) {
            publishList.stopRefresh();
            publishList.stopLoadMore();
        }
        if (replyList != null) {
            replyList.stopRefresh();
            replyList.stopLoadMore();
        }
    }

    /**
     * Serves the prebuilt pageViews instead of creating pages. Views are only added to and removed
     * from the container, so each list keeps its state across page swaps.
     */
    private class HistoryPagerAdapter extends PagerAdapter {

        public static volatile BLRalvoDorInject $blinject;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (null != $blinject) {
                return $blinject.ralvodor$inject("instantiateItem.(Landroid/view/ViewGroup;I)Ljava/lang/Object;", this, container, position);
            }

            // The view itself is returned as the page key, which isViewFromObject compares by
            // identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            if (null != $blinject) {
                $blinject.ralvodor$inject("destroyItem.(Landroid/view/ViewGroup;ILjava/lang/Object;)V", this, container, position, object);
                return;
            }

            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {

            if (null != $blinject) {
                return ((Number) $blinject.ralvodor$inject("getCount.()I", this)).intValue();
            }

            // Equals tabCount once setupTabs has run, and 0 before that.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            if (null != $blinject) {
                return (Boolean) $blinject.ralvodor$inject("isViewFromObject.(Landroid/view/View;Ljava/lang/Object;)Z", this, view, object);
            }

            return view == object;
        }
    }
}
