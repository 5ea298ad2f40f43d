/*
 * Shows one community plate's topic list: a header with the plate's topic and reply counts, image
 * and name, an optional notice banner as a list header, and rows from a paged plate-list request.
 * processBiz builds the header from a passed-in plate when no plate_id extra is given, then posts
 * the request. TopicListCallback parses the JSON and hands a success to applyTopicList, which
 * rebinds the header from the server's info, creates the adapter on first use and fills the shared
 * items list. The fields page, plateId and communityInfo are shared by requests, clicks and result
 * handling, and bindHeader replaces plateId with the server's value. Returning from the publish or
 * detail screens reloads the first page or the current page.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;

import com.ralvodor.adapter.TopicAdapter;
import com.ralvodor.teacher.adapter.v3.NoticeBannerAdapter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.BannerView;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuatiListActivity extends FrameBaseActivity {
    private RefreshListView topicListView;
    private View loadFailView;
    private ImageView loadingImage;
    private View writeTopicButton;
    private ImageView plateImage;
    private View essenceButton;
    private View ruleButton;
    private TextView topicCountText;
    private TextView replyCountText;
    private TextView titleText;
    private View homeButton;
    private Intent intent;
    private BannerView bannerView;
    private TopicAdapter adapter;
    /**
     * Plate info from the latest successful response; while it is null, the write and essence
     * buttons only record the click and open nothing.
     */
    private TopicListParseBean.Info communityInfo;
    private View emptyView;
    /**
     * Pixel size of the 15dp dimension, used as the banner's left, top and right padding. A left
     * padding of zero also marks the banner as removed from the list header, which updateNotice
     * checks.
     */
    private int bannerPadding;
    /**
     * Rows behind the adapter, mixing top and main topic objects; created together with the
     * adapter in bindHeader and cleared whenever page is 1 or less.
     */
    private ArrayList<Object> items;
    /**
     * Request code for the publish screen; any return from it reloads the first page, whatever its
     * result code.
     */
    private final int requestCodePublish = 1011;
    /**
     * Result code that reloads the first page for any request code.
     */
    private final int resultCodeRefresh = 1012;
    private String plateId;
    /**
     * Page number sent with each list request, starting at 1; refreshFirstPage puts it back to 1.
     */
    private int page = 1;
    /**
     * One callback instance serves every list request, so all responses write to the same fields.
     */
    private HttpCallback callback = new TopicListCallback();

    @Override
    public void loadLayout() {
        setContentView(R.layout.huati_list_activity);
    }

    @Override
    public void findViewById() {
        topicListView = (RefreshListView) findViewById(R.id.listClassList);
        // Pull-to-refresh stays off until applyTopicList has applied a first page.
        topicListView.setRefreshEnabled(false);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadFailView = findViewById(R.id.ly_loading_fail);
        loadFailView.setBackgroundResource(R.color.translucent);
        intent = getIntent();

        homeButton = findViewById(R.id.imgToHome);
        titleText = (TextView) findViewById(R.id.textClassName);

        writeTopicButton = findViewById(R.id.tv_write_topic);
        // Hidden until bindHeader learns from the server whether this is an expert plate.
        writeTopicButton.setVisibility(View.GONE);

        plateImage = (RoundedCornerImageView) findViewById(R.id.iv_plate);
        essenceButton = findViewById(R.id.tv_essence_topic);
        ruleButton = findViewById(R.id.tv_rule_description);
        topicCountText = (TextView) findViewById(R.id.tv_topic_count);
        replyCountText = (TextView) findViewById(R.id.tv_reply_count);
        setupBanner();

        topicListView.setTitleBarOverlay(true);
        TitleBarUtils.bindTitleBar(findViewById(R.id.rel_title_navibar), topicListView);
    }

    private void setupBanner() {
        bannerPadding = getResources().getDimensionPixelOffset(R.dimen.dp15);
        bannerView = new BannerView(this);
        // Height is five times the padding, e.g. 75px when the padding is 15px; AbsListView params
        // are used because the banner is a list header view.
        bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bannerPadding * 5));
        bannerView.setPadding(bannerPadding, bannerPadding, bannerPadding, 0);
        topicListView.addHeaderView(bannerView);
        // Added to the list now but kept hidden until updateNotice receives notices.
        bannerView.setVisibility(View.GONE);
        mSwipeBackLayout.addIgnoredView(bannerView);
        mSwipeBackLayout.setContentScrollView(topicListView);
    }

    private void toggleEmptyView(boolean isShow) {
        // The stub is made visible only on the first call, after which view_empty can be found and
        // its text is set once; later calls only switch visibility.
        if (emptyView == null) {
            findViewById(R.id.vstub_empty).setVisibility(View.VISIBLE);
            emptyView = findViewById(R.id.view_empty);
            emptyView.setBackgroundResource(R.color.translucent);
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(R.string.outbox_empty_content);
        }
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListener() {
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);
        essenceButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        writeTopicButton.setOnClickListener(this);
        topicListView.setOnRefreshListener(new HuatiListRefreshListener(this));
    }

    @Override
    public void processBiz() {
        // The loading image stays on until loadFinish runs from the callback.
        ViewUtils.toggleLoading(loadingImage, true);
        plateId = intent.getStringExtra("plate_id");
        String backString = intent.getStringExtra("backString");
        // Falls back to the app's default back label when the caller passes none.
        NetworkUtil.setBackText(this, TextUtils.isEmpty(backString) ? getString(R.string.back) : backString);
        // 没有plate_id时，先用传入的板块信息构建头部
        if (TextUtils.isEmpty(plateId)) {
            CommunityParseBean.Plate plateInfo = intent.getParcelableExtra("COMMUNITY_PLATE");
            // The passed plate also sets plateId, which the request below sends; a null plate
            // leaves the header and plateId as they are.
            bindHeader(plateInfo, null);
        }
        // Only this first load allows a cached response; reloads pass false.
        loadTopicList(true);
        ViewUtils.updateLoadFailView(adapter, loadFailView, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
    }

    private void bindHeader(CommunityParseBean.Plate plateInfo, TopicListParseBean.Info bean) {
        // With both sources null nothing changes; when the server bean is present it wins over the
        // passed plate.
        if (bean == null && plateInfo == null) {
            return;
        }
        int topicCount = 0;
        int replyCount = 0;
        String imgUrl = "";
        String name = "";
        if (bean != null) {
            topicCount = bean.post_count;
            replyCount = bean.reply_count;
            imgUrl = bean.photo;
            name = bean.name;
            plateId = bean.plate_id;
            // Writing a topic is offered only when plate_expert is not 1.
            writeTopicButton.setVisibility(bean.plate_expert == 1 ? View.GONE : View.VISIBLE);
            // Adapter and items are made once, with the expert flag from the first successful
            // response; later responses do not change that flag.
            if (adapter == null) {
                items = new ArrayList<>();
                adapter = new TopicAdapter(this, items, bean.plate_expert == 1);
                topicListView.setAdapter(adapter);
            }
            adapter.setPlateId(plateId);
            adapter.setPlateName(bean.name);
        } else if (plateInfo != null) {
            topicCount = plateInfo.post_count;
            replyCount = plateInfo.reply_count;
            imgUrl = plateInfo.photo;
            name = plateInfo.name;
            plateId = plateInfo.plate_id;
        }
        topicCountText.setText(getString(R.string.huatilist_huatitext, topicCount));
        replyCountText.setText(getString(R.string.huatilist_huifutext, replyCount));
        ImageLoaderHelper.loadImage(this, imgUrl, plateImage);
        titleText.setText(name);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onDestroy() {
        ViewUtils.toggleLoading(loadingImage, false);
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A fresh intent per click; it hides the field holding the launch intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            // 返回键退出.
            case R.id.imgToHome:
                finish();
                break;
            case R.id.tv_write_topic:// 写话题
                // The click is tracked even when no info has loaded yet and nothing opens.
                if (communityInfo != null) {
                    intent.setClass(this, PublishActivity.class);
                    intent.putExtra("PUBLISH_TYPE", "TYPE_HUATI");
                    intent.putExtra("COMMUNITY_INFO", communityInfo);
                    IntentUtils.startActivityForResult(this, intent, requestCodePublish);
                }
                ActionTracker.getInstance().trackTopicListClick(this, 2);
                break;
            case R.id.tv_essence_topic:// 精华话题 EssenceTopicAty
                if (communityInfo != null) {
                    intent.putExtra("COMMUNITY_INFO", communityInfo);
                    intent.setClass(this, EssenceTopicAty.class);
                    IntentUtils.startActivity(this, intent);
                }
                ActionTracker.getInstance().trackTopicListClick(this, 5);
                break;
            case R.id.tv_rule_description: // jump to PlateInstruct
                // The rules page needs a plate id; its URL comes from the plate-instruct API with
                // plate_id as the only parameter.
                if (!TextUtils.isEmpty(plateId)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("plate_id", plateId);
                    AppLinkHelper.openUrl(this,
                            RequestManager.getInstance().buildUrl(R.string.api_teacher_plate_instruct, params));
                }
                break;
        }
    }

    /**
     * 打开话题的详情页
     */
    private void openTopicDetail(View view) {
        // The row's tag carries the post id; a row with no tag opens nothing.
        String tag = (String) view.getTag();
        if (!TextUtils.isEmpty(tag)) {
            Intent intent = new Intent(view.getContext(), TopicDetailActivity.class);
            intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_10");
            intent.putExtra("post_id", tag);
            intent.putExtra("plate_id", plateId);
            intent.putExtra("COMMUNITY_PLATE", true);
            intent.putExtra("backString", titleText.getText().toString().trim());
            // onActivityResult does not check request code 888; only the returned result code
            // decides whether the list reloads.
            IntentUtils.startActivityForResult((Activity) view.getContext(), intent, 888);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // E.g. the publish screen closing with any result reloads page 1 without cache, and a
        // detail screen returning 1012 does the same.
        if (resultCode == resultCodeRefresh || requestCode == requestCodePublish) {
            refreshFirstPage();
        } else if (resultCode == 999) {
            // Result 999 reloads the current page without cache, leaving page unchanged.
            loadTopicList(false);
        }
    }

    private void loadFinish() {
        ViewUtils.toggleLoading(loadingImage, false);
        // Both indicators are stopped, since either a pull-to-refresh or a load-more may have
        // started the request.
        topicListView.stopRefresh();
        topicListView.stopLoadMore();
    }

    /**
     * 加载话题列表
     */
    private void loadTopicList(boolean isCache) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        // plateId is whatever the extra or the passed plate supplied, and may be empty.
        params.put("plate_id", plateId);
        params.setUseCache(isCache);
        // The response reaches TopicListCallback under this same API string id as its request
        // code.
        RequestManager.getInstance().postRequest(R.string.api_teacher_plate_list_revision, params, callback);
    }

    /**
     * 更新视图
     */
    private void applyTopicList(TopicListParseBean parseBean) {
        // ListView顶部的list和ListView底部的list.
        communityInfo = parseBean.info;
        // Header binding must run before the rows are added, because it creates the adapter and
        // items on the first success.
        updateNotice(parseBean);
        bindHeader(null, communityInfo);
        ArrayList<TopicListParseBean.Top> topList = null;
        if (parseBean.top != null) {
            topList = parseBean.top;
        }
        ArrayList<TopicListParseBean.Main> list = null;
        if (parseBean.main != null) {
            list = parseBean.main;
        }
        ArrayList<TopicListParseBean.Recommend> recommendList = null;
        if (parseBean.recommend != null) {
            recommendList = parseBean.recommend;
        }
        // The first page replaces all rows and enables pull-to-refresh; later pages append.
        if (page <= 1) {
            items.clear();
            topicListView.setRefreshEnabled(true);
        }
        if (topList != null) {
            // Top topics are placed before main topics.
            items.addAll(topList);
        }
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // Load-more turns on only past 14 rows, e.g. 15 rows enable it while 14 do not; it is not
        // turned off here when fewer rows arrive.
        if (items.size() > 14) {
            topicListView.setLoadMoreEnabled(true);
            topicListView.showNoMoreFooter(false);
        }
        // Brings the list back after the empty or failure branches hid it.
        if (topicListView.getVisibility() == View.GONE) {
            topicListView.setVisibility(View.VISIBLE);
        }
    }

    private void updateNotice(TopicListParseBean parseBean) {
        // A null or empty notice list leads to the removal branch below instead.
        if (parseBean.notice != null && !parseBean.notice.isEmpty()) {
            if (bannerView != null) {
                // padding为0表示banner已从列表头部移除，需要重新加回
                if (bannerView.getPaddingLeft() == 0) {
                    // Restoring the padding marks the banner as attached again before it is
                    // re-added.
                    bannerView.setPadding(bannerPadding, bannerPadding, bannerPadding, 0);
                    topicListView.addHeaderView(bannerView);
                    bannerView.startAutoScroll();
                }
                bannerView.setVisibility(View.VISIBLE);
                // Each response gets a new banner adapter, with dots drawn by
                // PointIndicatorAdapter.
                bannerView.setAdapter(new NoticeBannerAdapter(bannerView.getContext(), parseBean.notice,
                        new HuatiNoticeClickListener(this)), new PointIndicatorAdapter());
            }
            return;
        }
        // Removal happens once: the zero padding set here makes later calls skip it.
        if (bannerView != null && bannerView.getPaddingLeft() > 0) {
            bannerView.setPadding(0, 0, 0, 0);
            bannerView.setVisibility(View.GONE);
            topicListView.removeHeaderView(bannerView);
            bannerView.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Auto-scroll resumes only when the banner reports that it can scroll.
        if (bannerView.isAutoScrollable()) {
            bannerView.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        if (bannerView.isAutoScrollable()) {
            bannerView.stopAutoScroll();
        }
        super.onPause();
    }

    /**
     * page重置为1，重新加载第一页
     */
    private void refreshFirstPage() {
        page = 1;
        loadTopicList(false);
    }

    class TopicListCallback extends HttpCallback {
        @Override
        public void onSuccess(int requestCode, String response) {
            // Parsing happens before the request code is checked; a null result changes nothing
            // except the loadFinish below.
            TopicListParseBean parseBean = JsonUtils.fromJson(response, TopicListParseBean.class);
            switch (requestCode) {
                case R.string.api_teacher_plate_list_revision:
                    LogUtil.debug("parseBean==" + parseBean);
                    if (parseBean == null) {
                        break;
                    }
                    if (parseBean.errcode == 0) {
                        applyTopicList(parseBean);
                    } else if (parseBean.errcode == 10001) {// 无信息了.
                        if (adapter == null || adapter.getCount() == 0) {// 第一次
                            toggleEmptyView(true);
                            topicListView.setVisibility(View.GONE);
                        } else {
                            topicListView.setVisibility(View.VISIBLE);
                            ToastUtils.showToast(getApplicationContext(), R.string.listnomore);
                            topicListView.setLoadMoreEnabled(false);
                            topicListView.showNoMoreFooter(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // This runs for every response, parsed or not, success or error code, so the loading
            // image and the refresh and load-more states are reset.
            loadFinish();
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {
            loadFinish();
            // The failure view with its retry listener appears only when no rows exist; otherwise
            // the current rows stay with no message.
            if (adapter == null || adapter.getCount() < 1) {
                topicListView.setVisibility(View.GONE);
                ViewUtils.updateLoadFailView(adapter, loadFailView, new HuatiReloadClickListener(this));
            }
        }
    }

    public void onEvent(String action) {
        // Only action "5" reloads the first page; any other action is ignored.
        if ("5".equals(action)) {
            refreshFirstPage();
        }
    }

    private class PointIndicatorAdapter implements BannerView.IndicatorAdapter {
        /**
         * Dots made by createIndicator, kept so onPageSelected can switch their enabled state.
         */
        private List<ImageView> dots;

        private PointIndicatorAdapter() {
            dots = new ArrayList<ImageView>();
        }

        @Override
        public View createIndicator(int count) {
            LinearLayout indicatorLayout = new LinearLayout(HuatiListActivity.this);
            // Cleared so a rebuilt indicator does not keep dots from an earlier banner adapter.
            dots.clear();
            indicatorLayout.removeAllViews();
            int rightMargin = DensityUtils.dp2px(HuatiListActivity.this, 8);
            int rightPadding = DensityUtils.dp2px(HuatiListActivity.this, 10);
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView dotView = new ImageView(HuatiListActivity.this);
                dotView.setBackgroundResource(R.drawable.point_bg_orange);
                // The first dot starts enabled with no margin; the rest get an 8dp left margin and
                // start disabled, so the enabled state marks the current page.
                if (i == 0) {
                    layoutParams.setMargins(0, 0, 0, 0);
                    dotView.setEnabled(true);
                } else {
                    layoutParams.setMargins(rightMargin, 0, 0, 0);
                    dotView.setEnabled(false);
                }
                dots.add(dotView);
                indicatorLayout.addView(dotView, layoutParams);
            }
            indicatorLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // The bottom padding reuses the 8dp margin value, with 10dp on the right.
            indicatorLayout.setPadding(0, 0, rightPadding, rightMargin);

            return indicatorLayout;
        }

        @Override
        public void onPageSelected(int position) {
            int count = dots.size();
            // Clamps into 0..count-1, e.g. position 5 with 3 dots becomes 2; with no dots the loop
            // below does not run.
            if (position < 0) {
                position = 0;
            } else if (position > (count - 1)) {
                position = count - 1;
            }
            for (int i = 0; i < count; i++) {
                // Each pass enables the selected dot and disables any other, leaving exactly one
                // dot enabled.
                dots.get(position).setEnabled(true);
                if (position != i) {
                    dots.get(i).setEnabled(false);
                }
            }
        }
    }

}
