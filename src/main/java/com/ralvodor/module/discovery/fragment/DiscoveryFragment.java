/*
 * Builds a discovery screen: a pull-to-refresh list whose header carries a banner carousel, four
 * habit entries, an expert section and a block of top articles, with paged hot-topic articles as
 * the list rows. initView caches the header views and adds the header and footer to the list,
 * initListener wires clicks and paging, and initData attaches HotTopicsAdapter and asks
 * DiscoveryPresenter for page 1. The presenter answers through the DiscoveryListCallback methods,
 * each filling its own header part, while pageIndex, topicList and bannerBean are shared between
 * those callbacks, the refresh listener and the click handlers. Server banner ads and third-party
 * Beiye ads are merged into one carousel, and clicks and impressions are reported through several
 * trackers.
 */
package com.ralvodor.module.discovery.fragment;

import app.common.util.NetworkUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.router.AdRouter;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.module.discovery.DiscoveryListCallback;
import com.ralvodor.module.discovery.adapter.HotTopicsAdapter;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;
import com.ralvodor.other.ad.AdReportBuilder;
import com.ralvodor.other.ad.DspDataBean;
import com.ralvodor.other.beiye.BeiyeAdBean;
import com.ralvodor.other.beiye.BeiyeAdHandler;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.timeline.bean.AdParamBean;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.tracker.worker.TrackerTask;
import com.ralvodor.util.BLEventTrackManager;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's callback, the banner's selection listener and the single click listener
 * for header items, so every header click is routed through onClick by view id.
 */
public class DiscoveryFragment extends FrameBaseFragment implements DiscoveryListCallback, BannerView.OnBannerSelectedListener, View.OnClickListener {

    /**
     * Page size sent with every requestIndex call; pageIndex counts pages from 1.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Row kinds used only by showHotTopics to pick the article layout with or without a cover
     * image.
     */
    private static final int TYPE_ARTICLE_WITHOUT_PIC = 0;
    private static final int TYPE_ARTICLE_WITH_PIC = 1;
    private View emptyView;

    private Context context;

    private DiscoveryPresenter presenter;
    private RefreshListView refreshList;

    private View headerView;
    private View footerView;

    private BannerView.BannerPagerAdapter bannerAdapter;

    private HotTopicsAdapter adapter;

    private BannerView bannerView;

    /**
     * Built lazily on the first setupBanner call and shared by every banner item view across later
     * loads.
     */
    private View.OnClickListener adClickListener;
    /**
     * Its bcIndex, bcOffset and bcIndexList are reset on the first page and recomputed after each
     * page in appendHotTopics.
     */
    private AdParamBean adParams = new AdParamBean();
    /**
     * Reusable buffers filled by getGlobalVisibleRect each time a banner page is selected.
     */
    Rect globalRect = new Rect();
    Point globalOffset = new Point();

    /**
     * 1 for the first page; onLoadMore increments it, refresh resets it, and a failed later page
     * decrements it so the same page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Set from the first page's hot.plate_id, or "" when absent; the hot-topics "more" link does
     * nothing while it is empty.
     */
    private String plateId;

    /**
     * Stays 0 until onGetExpertFinish receives an expert post, and is then used for the cover
     * click.
     */
    private int expertOnLiveId = 0;
    /**
     * Size of the last banner data given to showBanner, stored even when the banner is hidden, and
     * sent with ad click and impression reports.
     */
    private int bannerHeight;
    private int bannerWidth;

    /**
     * Banner data currently shown; it can be a bean created locally to hold only Beiye ads. The
     * banner click listener reads it to find an ad's position.
     */
    private DiscoveryBannerBean bannerBean;
    private String expertOnLivePhoto;
    private String expertOnLiveName;

    /**
     * Handed to HotTopicsAdapter in initData; appendHotTopics clears and refills this same
     * instance and then notifies the adapter.
     */
    private List<DiscoveryHotTopicListBean.HotTopicArticle> topicList = new ArrayList<>();
    private List<DiscoveryHotTopicListBean.HotTopicArticle> pendingTopics = new ArrayList<>();
    /**
     * Last non-empty expert list received; updateVisibility shows the expert list only while it
     * has entries.
     */
    private List<DiscoveryExpertBean.ExpertBean> experts;
    /**
     * Last non-empty top-article list from page 1; updateVisibility shows the article block only
     * while it has entries.
     */
    private List<DiscoveryHotTopicListBean.HotTopicArticle> hotTopicArticles;
    /**
     * Assigned only with a non-null value in onGetExpertFinish, so once an expert post arrives its
     * layout stays visible.
     */
    private DiscoveryExpertBean.ExpertOnLiveBean expertOnLive;
    /**
     * Filled with ad details on each server banner click, with keys overwritten rather than
     * cleared, and passed to the presenter on every onResume.
     */
    private HashMap<String, String> adExtras = new HashMap<>();

    private View habit1View;
    private View habit2View;
    private View habit3View;
    private View habit4View;
    private TextView noContentText;
    private View expert1Layout;
    private View expert2Layout;
    private View expert3Layout;
    private View expert4Layout;
    /**
     * Four slots indexed by expert position, filled in initHeaderView so onGetExpertFinish can
     * bind experts in a loop.
     */
    private TextView[] expertDescViews = new TextView[4];
    private TextView[] expertNameViews = new TextView[4];
    private View[] expertItemViews = new View[4];
    private RoundedCornerImageView[] expertCoverViews = new RoundedCornerImageView[4];
    private RoundedCornerImageView extraCoverView1;
    private RoundedCornerImageView extraCoverView2;
    private TextView sectionTitle;
    private View expertMoreView;
    private LinearLayout expertBar;
    private LinearLayout hotTopicsBar;
    private View expertBarTop;
    private View placeholderView;
    private CusRelativeLayout refreshLayout;
    private RelativeLayout expertOnLiveLayout;
    private LinearLayout expertListLayout;
    private RoundedCornerImageView expertOnLiveCoverView;
    private LinearLayout hotTopicsMore;
    private ImageView expertSectionIcon;
    private ImageView hotTopicsSectionIcon;
    private TextView expertOnLiveTitleView;
    private TextView expertOnLiveNameView;
    private TextView expertOnLiveDescView;
    private TextView hotTopicsMoreText;
    private TextView hotTopicsTitle;
    private String extraText;
    private LinearLayout articleListLayout;
    private View currentItemView;
    private RoundedCornerImageView expert1CoverView;
    private RoundedCornerImageView expert2CoverView;
    private RoundedCornerImageView expert3CoverView;
    private RoundedCornerImageView expert4CoverView;
    private TextView expert1NameView;
    private TextView expert2NameView;
    private TextView expert3NameView;
    private TextView expert4NameView;
    private TextView expert1DescView;
    private TextView expert2DescView;
    private TextView expert3DescView;
    private TextView expert4DescView;

    /**
     * Read once in onCreateContentView; it picks the layout and decides whether initView sets the
     * title text.
     */
    private boolean hasTitleBar;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Evaluated before inflation because the two layouts differ, and initView relies on the
        // stored value to know whether a title exists.
        hasTitleBar = IntentHelper.isDiscoveryTitleShown();
        return inflater.inflate(hasTitleBar ?
            com.ralvodor.teacher.R.layout.activity_new_discovery_has_title : com.ralvodor.teacher.R.layout.activity_new_discovery, container, false);
    }

    @Override
    protected void initView() {
        // Cached for the callbacks and banner code; setupBanner skips its work when this is null.
        context = getContext();
        presenter = new DiscoveryPresenter(this);
        refreshLayout = (CusRelativeLayout) findView(com.ralvodor.teacher.R.id.rel_parent);
        initHeaderView();
        initFooterView();
        refreshLayout.initListView();
        // Pull-up loading starts disabled; appendHotTopics enables it once a non-empty page
        // arrives.
        refreshLayout.listView.setPullLoadEnable(false);
        refreshLayout.listView.setPullRefreshEnable(true);
        refreshLayout.listView.setAutoLoadMore(true);
        if (hasTitleBar) {
            refreshLayout.titleText.setText(com.ralvodor.wallet.R.string.home_discovery);
        }
    }
    
    /**
     * Inflates the list header, looks up and caches the views of each section, and adds the header
     * to the list. The expert bar and the hot-topics bar share one section-bar layout, so their
     * ids are looked up inside each bar's container rather than in the whole header. The habit
     * entries get local icons here, which onGetGoodHabitFinish replaces with server images.
     */
    private void initHeaderView() {
        headerView = View.inflate(context, com.ralvodor.teacher.R.layout.activity_discovery_header, null);
        bannerView = (BannerView) findView(headerView, com.ralvodor.teacher.R.id.bannerView);
        bannerView.setOnBannerSelectedListener(this);
        habit1View = findView(headerView, com.ralvodor.teacher.R.id.discovery_habit1);
        ViewHelper.of(habit1View).setImageResource(com.ralvodor.teacher.R.id.img_habit_icon, com.ralvodor.teacher.R.drawable.icon_discovery_good_habit);
        habit2View = findView(headerView, com.ralvodor.teacher.R.id.discovery_habit2);
        ViewHelper.of(habit2View).setImageResource(com.ralvodor.teacher.R.id.img_habit_icon, com.ralvodor.teacher.R.drawable.icon_discovery_good_body);
        habit3View = findView(headerView, com.ralvodor.teacher.R.id.discovery_habit3);
        ViewHelper.of(habit3View).setImageResource(com.ralvodor.teacher.R.id.img_habit_icon, com.ralvodor.teacher.R.drawable.icon_discovery_good_ability);
        habit4View = findView(headerView, com.ralvodor.teacher.R.id.discovery_habit4);
        ViewHelper.of(habit4View).setImageResource(com.ralvodor.teacher.R.id.img_habit_icon, com.ralvodor.teacher.R.drawable.icon_visitruyuan);
        articleListLayout = (LinearLayout) findView(headerView, com.ralvodor.teacher.R.id.lin_article_list);
        expertBar = (LinearLayout) findView(headerView, com.ralvodor.teacher.R.id.lin_expert_bar);
        expertBarTop = findView(headerView, com.ralvodor.teacher.R.id.line_expert_bar_top);
        // Looked up inside expertBar because hotTopicsBar holds views with the same ids.
        sectionTitle = (TextView) findView(expertBar, com.ralvodor.teacher.R.id.tv_section_title);
        expertMoreView = findView(expertBar, com.ralvodor.teacher.R.id.lin_more);
        expertSectionIcon = (ImageView) findView(expertBar, com.ralvodor.teacher.R.id.iv_section_icon);
        expertSectionIcon.setImageResource(com.ralvodor.teacher.R.drawable.expert_bar_icon);
        // The expert bar's "more" link is hidden and never given a listener, so the lin_more case
        // in onClick can only come from the hot-topics bar.
        expertMoreView.setVisibility(View.GONE);
        sectionTitle.setText(com.ralvodor.teacher.R.string.title_section_expert);
        expertOnLiveLayout = (RelativeLayout) findView(headerView, com.ralvodor.teacher.R.id.rel_expert_on_live);
        expertOnLiveCoverView = (RoundedCornerImageView) findView(expertOnLiveLayout, com.ralvodor.wallet.R.id.iv_cover);
        expertOnLiveTitleView = (TextView) findView(expertOnLiveLayout, com.ralvodor.wallet.R.id.tv_title);
        expertOnLiveNameView = (TextView) findView(expertOnLiveLayout, com.ralvodor.teacher.R.id.tv_expert_name);
        expertOnLiveDescView = (TextView) findView(expertOnLiveLayout, com.ralvodor.teacher.R.id.tv_expert_desc);
      
        expertListLayout = (LinearLayout) findView(headerView, com.ralvodor.teacher.R.id.lin_expert_list);
        expert1Layout = findView(headerView, com.ralvodor.teacher.R.id.lin_expert_1);
        expert2Layout = findView(headerView, com.ralvodor.teacher.R.id.lin_expert_2);
        expert3Layout = findView(headerView, com.ralvodor.teacher.R.id.lin_expert_3);
        expert4Layout = findView(headerView, com.ralvodor.teacher.R.id.lin_expert_4);
        
        expert1CoverView = (RoundedCornerImageView) findView(expert1Layout, com.ralvodor.wallet.R.id.iv_cover);
        expert1NameView = (TextView) findView(expert1Layout, com.ralvodor.teacher.R.id.tv_expert_name);
        expert1DescView = (TextView) findView(expert1Layout, com.ralvodor.teacher.R.id.tv_expert_desc);
        
        expert2CoverView = (RoundedCornerImageView) findView(expert2Layout, com.ralvodor.wallet.R.id.iv_cover);
        expert2NameView = (TextView) findView(expert2Layout, com.ralvodor.teacher.R.id.tv_expert_name);
        expert2DescView = (TextView) findView(expert2Layout, com.ralvodor.teacher.R.id.tv_expert_desc);
        
        expert3CoverView = (RoundedCornerImageView) findView(expert3Layout, com.ralvodor.wallet.R.id.iv_cover);
        expert3NameView = (TextView) findView(expert3Layout, com.ralvodor.teacher.R.id.tv_expert_name);
        expert3DescView = (TextView) findView(expert3Layout, com.ralvodor.teacher.R.id.tv_expert_desc);
        
        expert4CoverView = (RoundedCornerImageView) findView(expert4Layout, com.ralvodor.wallet.R.id.iv_cover);
        expert4NameView = (TextView) findView(expert4Layout, com.ralvodor.teacher.R.id.tv_expert_name);
        expert4DescView = (TextView) findView(expert4Layout, com.ralvodor.teacher.R.id.tv_expert_desc);

        // The arrays mirror the per-slot fields so slot i always pairs layout i with its cover,
        // name and description views.
        expertItemViews[0] = expert1Layout;
        expertItemViews[1] = expert2Layout;
        expertItemViews[2] = expert3Layout;
        expertItemViews[3] = expert4Layout;
        expertCoverViews[0] = expert1CoverView;
        expertCoverViews[1] = expert2CoverView;
        expertCoverViews[2] = expert3CoverView;
        expertCoverViews[3] = expert4CoverView;
        expertDescViews[0] = expert1DescView;
        expertDescViews[1] = expert2DescView;
        expertDescViews[2] = expert3DescView;
        expertDescViews[3] = expert4DescView;
        expertNameViews[0] = expert1NameView;
        expertNameViews[1] = expert2NameView;
        expertNameViews[2] = expert3NameView;
        expertNameViews[3] = expert4NameView;
      
        hotTopicsBar = (LinearLayout) findView(headerView, com.ralvodor.teacher.R.id.lin_hot_topics_bar);
    
        hotTopicsTitle = (TextView) findView(hotTopicsBar, com.ralvodor.teacher.R.id.tv_section_title);
        hotTopicsMoreText = (TextView) findView(hotTopicsBar, com.ralvodor.teacher.R.id.tv_title_more);
        hotTopicsMore = (LinearLayout) findView(hotTopicsBar, com.ralvodor.teacher.R.id.lin_more);
        hotTopicsSectionIcon = (ImageView) findView(hotTopicsBar, com.ralvodor.teacher.R.id.iv_section_icon);
        hotTopicsSectionIcon.setImageResource(com.ralvodor.teacher.R.drawable.hot_topic_bar_icon);
        hotTopicsMoreText.setText(com.ralvodor.wallet.R.string.more);
        hotTopicsTitle.setText(com.ralvodor.teacher.R.string.title_section_hot_topics);
        
        // This view has id lin_more, handled in onClick only when plateId is non-empty.
        hotTopicsMore.setOnClickListener(this);
        refreshLayout.listView.addHeaderView(headerView);
    }

    /**
     * Stores the target url as a tag under tag_container, which onClick reads back when the habit
     * entry is tapped; the name is set and the icon loaded from imgUrl.
     */
    private void bindHabitView(View view, String imgUrl, String habitName, String desc, String url) {
        view.setTag(com.ralvodor.teacher.R.id.tag_container, url);
        view.setOnClickListener(this);
        ImageView imgHabitIcon = (ImageView) ViewHelper.of(view).setText(com.ralvodor.teacher.R.id.tv_habit_name, habitName).getView(com.ralvodor.teacher.R.id.img_habit_icon);
        ImageLoadHelper.loadWithLoadingColor(getContext(), imgUrl, imgHabitIcon);
    }

    /**
     * Inflates a footer with the "no more" text; appendHotTopics and the errcode 10001 branch of
     * onGetHotTopicFinish toggle its visibility.
     */
    private void initFooterView() {
        footerView = View.inflate(context, com.ralvodor.teacher.R.layout.text_nocontent, null);
        noContentText = (TextView) findView(footerView, com.ralvodor.teacher.R.id.text_nocontent);
        noContentText.setText(com.ralvodor.wallet.R.string.listnomore);
        refreshLayout.listView.addFooterView(footerView);
    }

    /**
     * Touches views cached by initHeaderView and the list created in initView, so it depends on
     * initView having run first.
     */
    @Override
    protected void initListener() {
        expert1Layout.setOnClickListener(this);
        expert2Layout.setOnClickListener(this);
        expert3Layout.setOnClickListener(this);
        expert4Layout.setOnClickListener(this);
        expertOnLiveCoverView.setOnClickListener(this);
        refreshLayout.listView.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh starts again from page 1 without the progress indicator.
                refresh(false);
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request; if it fails, onGetHotTopicFinish
                // lowers it again, so after a failed page 3 pageIndex is 2 and the next load-more
                // asks for page 3 again.
                pageIndex++;
                presenter.requestIndex(getContext(), false, pageIndex, PAGE_SIZE);
            }
        });
        refreshLayout.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 滑动状态改变时调用。SCROLL_STATE_FLIGN：开始快速滚动 SCROLL_STATE_IDLE：滚动停止 SCROLL_STATE_TOUCH_SCROLL：手指拖动
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Rebinds the visible rows once scrolling stops; adapter is created in initData.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                }
            }

            // 滑动时调用。 firstVisibleItem：可视区域的第一项的索引
            // visibleItemCount：可视区域地当前可见项个数
            // totalItemCount：总的项个数
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Resets paging to page 1 and asks the presenter for the whole screen again; showProgress is
     * passed through to the presenter.
     */
    private void refresh(boolean showProgress) {
        pageIndex = 1;
        presenter.requestIndex(getContext(), showProgress, pageIndex, PAGE_SIZE);
    }

    /**
     * Attaches the adapter over the shared topicList, shows the loading state and requests page 1
     * with the progress indicator; finishRefresh clears the loading state when a callback arrives.
     */
    @Override
    protected void initData() {
        setTrackerTask((TrackerTask) null);
        adapter = new HotTopicsAdapter(context, presenter, topicList);
        // The header and footer were already added in initView, and on older platform versions
        // ListView only accepts them before setAdapter.
        refreshLayout.listView.setAdapter(adapter);
        refreshLayout.showLoading();
        presenter.requestIndex(getContext(), true, pageIndex, PAGE_SIZE);
    }

    /**
     * Ignores its arguments and restarts banner auto play when it is enabled.
     */
    public void onNotify(Object... objects) {
        setBannerAutoPlay(true);
    }

    /**
     * Dispatches header clicks by view id. Each habit entry opens the url stored in its tag and
     * logs its own event; experts, articles and the "more" link go through the presenter.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ralvodor.teacher.R.id.discovery_habit1:
                IntentUtils.openUrl(context, (String) view.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_habit));
                break;
            case com.ralvodor.teacher.R.id.discovery_habit2:
                IntentUtils.openUrl(context, (String) view.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_health));
                break;
            case com.ralvodor.teacher.R.id.discovery_habit3:
                IntentUtils.openUrl(context, (String) view.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_capacity));
                break;
            case com.ralvodor.teacher.R.id.discovery_habit4:
                IntentUtils.openUrl(context, (String) view.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_visitruyuan));
                break;
            // The post url was stored on this layout under its own id in onGetExpertFinish.
            case com.ralvodor.teacher.R.id.rel_expert_on_live:
                String url = (String) view.getTag(com.ralvodor.teacher.R.id.rel_expert_on_live);
                IntentUtils.openUrl(context, url);
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_professorquestion));
                break;
            // Only hotTopicsMore reaches here; with an empty plateId the click is ignored and no
            // event is logged.
            case com.ralvodor.teacher.R.id.lin_more:
                if (!TextUtils.isEmpty(plateId)) {
                    CommunityParseBean.Plate plate = new CommunityParseBean.Plate();
                    plate.plate_id = plateId;
                    presenter.openPlateList(context, plate);
                    UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_morebottombroad));
                }
                break;
            // The tag holds the article object set on the row in showHotTopics.
            case com.ralvodor.teacher.R.id.rel_topic_article_item:
                DiscoveryHotTopicListBean.HotTopicArticle topic = (DiscoveryHotTopicListBean.HotTopicArticle) view.getTag(com.ralvodor.teacher.R.id.rel_topic_article_item);
                presenter.openTopicDetail(context, topic.plate_id, topic.post_id, topic.source, presenter.getPostDetail());
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_topbroad));
                break;
            // The tag is null for a slot that never received an expert; the click then only logs
            // the event.
            case com.ralvodor.teacher.R.id.lin_expert_1:
                DiscoveryExpertBean.ExpertBean expert1 = (DiscoveryExpertBean.ExpertBean) view.getTag(com.ralvodor.teacher.R.id.lin_expert_item);
                if (expert1 != null) {
                    presenter.openExpertHome(context, expert1.id, expert1.name, expert1.photo);
                }
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_professorcolumn));
                break;
            case com.ralvodor.teacher.R.id.lin_expert_2:
                DiscoveryExpertBean.ExpertBean expert2 = (DiscoveryExpertBean.ExpertBean) view.getTag(com.ralvodor.teacher.R.id.lin_expert_item);
                if (expert2 != null) {
                    presenter.openExpertHome(context, expert2.id, expert2.name, expert2.photo);
                }
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_professorcolumn));
                break;
            case com.ralvodor.teacher.R.id.lin_expert_3:
                DiscoveryExpertBean.ExpertBean expert3 = (DiscoveryExpertBean.ExpertBean) view.getTag(com.ralvodor.teacher.R.id.lin_expert_item);
                if (expert3 != null) {
                    presenter.openExpertHome(context, expert3.id, expert3.name, expert3.photo);
                }
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_professorcolumn));
                break;
            case com.ralvodor.teacher.R.id.lin_expert_4:
                DiscoveryExpertBean.ExpertBean expert4 = (DiscoveryExpertBean.ExpertBean) view.getTag(com.ralvodor.teacher.R.id.lin_expert_item);
                if (expert4 != null) {
                    presenter.openExpertHome(context, expert4.id, expert4.name, expert4.photo);
                }
                UmengUtils.onEvent(context, getString(com.ralvodor.teacher.R.string.event_explore_professorcolumn));
                break;
            // Among the views given this listener, only the expert-on-live cover has this id; it
            // opens the expert's home with the fields cached in onGetExpertFinish, which are still
            // 0 and null if no expert post arrived.
            case com.ralvodor.wallet.R.id.iv_cover:
                presenter.openExpertHome(context, expertOnLiveId, expertOnLiveName, expertOnLivePhoto);
                break;
        }

    }

    /**
     * Clears the loading indicators, then updates the banner when the server sent a non-empty ad
     * list or a Beiye payload is present. The condition groups as (server ads present) || (Beiye
     * payload present), so for example data == null with a Beiye payload still reaches the merge.
     * On failure the error state is shown instead.
     */
    @Override
    public void onGetBannerFinish(boolean success, DiscoveryBannerBean data, DspDataBean adBean) {
        finishRefresh();
        if (success) {
            if (data != null && data.errcode == 0 && data.adBars != null && data.adBars.ads != null
                    && data.adBars.ads.size() > 0 || adBean != null && adBean.bayescom != null) {
                bannerBean = data;
                // Beiye ads are merged only into fresh data, never into a cached bean; with
                // bannerBean null the merge still runs and builds a new bean.
                if (bannerBean == null || !bannerBean.isFromCache) {
                    // 把贝也广告按下发的起始位置插入到banner列表中
                    if (adBean != null && adBean.bayescom != null && !ClickGuard.isEmpty(adBean.bayescom.imp)) {
                        List<DiscoveryBannerBean.AdBarsEntity.AdEntity> bannerEntityList = new ArrayList<>();
                        for (BeiyeAdBean.ImpBean impBean : adBean.bayescom.imp) {
                            DiscoveryBannerBean.AdBarsEntity.AdEntity adEntity = new DiscoveryBannerBean.AdBarsEntity.AdEntity();
                            // Each impression becomes a banner entry using its first image url;
                            // impressions without images are dropped.
                            if (!ClickGuard.isEmpty(impBean.image)) {
                                adEntity.pic = impBean.image.get(0).iurl;
                                adEntity.isBeiyeAd = true;
                                adEntity.beiyeAdBean = impBean;
                                bannerEntityList.add(adEntity);
                            }
                        }
                        // Creates an empty holder so Beiye ads can fill the banner on their own
                        // when the server sent no list.
                        if (bannerBean == null || bannerBean.adBars == null || bannerBean.adBars.ads == null) {
                            bannerBean = new DiscoveryBannerBean();
                            bannerBean.adBars = new DiscoveryBannerBean.AdBarsEntity();
                            bannerBean.adBars.ads = new ArrayList<>();
                        }
                        if (!ClickGuard.isEmpty(bannerEntityList)) {
                            // adStartFrame is the insertion position; when ClickGuard.isValidIndex
                            // accepts it the ads go there, otherwise they are appended. For
                            // example ads [A, B, C] with start 1 and Beiye [X, Y] become [A, X, Y,
                            // B, C].
                            int index = adBean.adStartFrame;
                            List<DiscoveryBannerBean.AdBarsEntity.AdEntity> children = bannerBean.adBars.ads;
                            if (ClickGuard.isValidIndex(children, index)) {
                                // Inserts into the server's own ads list in place, so bannerBean
                                // and data now share the merged list.
                                children.addAll(index, bannerEntityList);
                            } else {
                                children.addAll(bannerEntityList);
                            }
                        }
                    }
                }
                showBanner(bannerBean);
            }
            // Content is shown even when neither condition held and the banner kept its previous
            // state.
            refreshLayout.showContent();
        } else {
            showErrorState();
        }
    }

    /**
     * Stores the server's banner size for later reports, then hides the banner when width or
     * height is not positive or there are no ads, and otherwise builds it with setupBanner. For
     * example adBars of 750 by 300 with 3 ads is built, while a height of 0 hides it.
     */
    private void showBanner(DiscoveryBannerBean data) {
        if (data == null || data.adBars == null) {
            return;
        }
        DiscoveryBannerBean.AdBarsEntity adBars = data.adBars;
        int width = adBars.width;
        int height = adBars.height;
        bannerWidth = width;
        bannerHeight = height;
        final int size = adBars.ads.size();
        boolean shouldHide = width <= 0 || height <= 0 || size == 0;
        if (shouldHide) {
            bannerView.setVisibility(View.GONE);
        } else {
            setupBanner(data, width, height);
        }
    }

    /**
     * On success shows the expert bar, binds the expert post when it has an expert, binds up to
     * four experts, and recomputes section visibility; on failure hides the bar and its top
     * divider.
     */
    @Override
    public void onGetExpertFinish(boolean success, DiscoveryExpertBean data) {
        finishRefresh();
        if (success) {
            expertBarTop.setVisibility(View.VISIBLE);
            expertBar.setVisibility(View.VISIBLE);
            if (data.expert_post != null && data.expert_post.expert != null) {
                expertOnLive = data.expert_post;
                expertOnLiveId = data.expert_post.expert.id;
                expertOnLivePhoto = data.expert_post.expert.photo;
                expertOnLiveName = data.expert_post.expert.name;
                ImageLoadHelper.loadWithLoadingColor(context, data.expert_post.expert.photo, expertOnLiveCoverView);
                expertOnLiveTitleView.setText(data.expert_post.title);
                expertOnLiveNameView.setText(data.expert_post.expert.name);
                expertOnLiveDescView.setText(data.expert_post.expert.title);
                // Both the cover and the whole layout listen: the cover has id iv_cover and opens
                // the expert's home, while the rest of the layout opens the post url set just
                // below.
                expertOnLiveCoverView.setOnClickListener(this);
                expertOnLiveLayout.setTag(com.ralvodor.teacher.R.id.rel_expert_on_live, data.expert_post.url);
                expertOnLiveLayout.setOnClickListener(this);
                expertOnLiveLayout.setVisibility(View.VISIBLE);
            }
            // An empty or missing list leaves the previously shown experts in place.
            if (data.experts != null && data.experts.size() > 0) {
                experts = data.experts;
                // All four slots are hidden first so slots beyond the new list do not keep old
                // experts; INVISIBLE keeps their space in the row. With 2 experts, slots 0 and 1
                // become visible and slots 2 and 3 stay invisible.
                for (int i = 0; i < expertItemViews.length; i++) {
                    expertItemViews[i].setVisibility(View.INVISIBLE);
                }
                // Stops at whichever is shorter, the list or the four slots, so extra experts are
                // ignored.
                for (int i = 0; i < data.experts.size() && i < expertItemViews.length; i++) {
                    DiscoveryExpertBean.ExpertBean expert = data.experts.get(i);
                    ImageLoadHelper.loadWithLoadingColor(context, expert.photo, expertCoverViews[i]);
                    expertNameViews[i].setText(expert.name);
                    expertDescViews[i].setText(expert.title);
                    expertItemViews[i].setTag(com.ralvodor.teacher.R.id.lin_expert_item, expert);
                    expertItemViews[i].setVisibility(View.VISIBLE);
                }
            }
            updateVisibility();
            refreshLayout.showContent();
        } else {
            expertBarTop.setVisibility(View.GONE);
            expertBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows each header section only when its cached data holds entries; called from the expert
     * callback and from showHotTopics.
     */
    private void updateVisibility() {
        expertListLayout.setVisibility(experts != null && experts.size() > 0 ? View.VISIBLE : View.GONE);
        articleListLayout.setVisibility(hotTopicArticles != null && hotTopicArticles.size() > 0 ? View.VISIBLE : View.GONE);
        expertOnLiveLayout.setVisibility(expertOnLive == null ? View.GONE : View.VISIBLE);
    }
    
    /**
     * Shows the layout's error state; hasData reports whether topicList already holds articles,
     * and retry shows loading and reloads from page 1.
     */
    private void showErrorState() {
        refreshLayout.showError(new CusRelativeLayout.StateCallback() {
            @Override
            public boolean hasData() {
                return topicList != null && topicList.size() > 0;
            }

            @Override
            public void onRetry() {
                refreshLayout.showLoading();
                refresh(false);
            }

            @Override
            public void onNetworkUnavailable() {
                ToastUtils.showShort(com.ralvodor.wallet.R.string.network_unavailable);
            }
        });
    }

    /**
     * On success appends the page's posts and, on page 1 only, stores plateId and rebuilds the top
     * articles. errcode 10001 is handled like the end of the list: pull-up loading is disabled and
     * the footer shown. On failure the page number is rolled back before the error state.
     */
    @Override
    public void onGetHotTopicFinish(boolean success, DiscoveryHotTopicListBean data) {
        finishRefresh();
        if (success) {
            if (data != null && data.errcode == 0 && data.hot != null && data.hot.posts != null) {
                appendHotTopics(data.hot.posts);
                if (pageIndex == 1) {
                    // An absent plate id becomes "", which keeps the "more" link inactive.
                    plateId = data.hot != null && !TextUtils.isEmpty(data.hot.plate_id) ? data.hot.plate_id : "";
                    showHotTopics(data.top);
                }
            } else if (data != null && data.errcode == 10001) {
                refreshLayout.listView.setPullLoadEnable(false);
                footerView.setVisibility(View.VISIBLE);
            }
            refreshLayout.showContent();
        } else {
            // Page 1 is never lowered, so pageIndex stays at least 1.
            if (pageIndex > 1) {
                pageIndex--;
            }
            showErrorState();
        }
    }

    /**
     * Binds habits to the four fixed header slots in order; entries past the fourth have no view
     * and are skipped. The large icon is preferred, with icon as the fallback. Unlike the other
     * callbacks this one does not call finishRefresh.
     */
    @Override
    public void onGetGoodHabitFinish(boolean success, DiscoveryGoodHabitBean data) {
        if (success && data != null && data.habit != null && !data.habit.isEmpty()) {
            for (int i = 0; i < data.habit.size(); i++) {
                View view = null;

                switch (i) {
                    case 0:
                        view = habit1View;
                        break;
                    case 1:
                        view = habit2View;
                        break;
                    case 2:
                        view = habit3View;
                        break;
                    case 3:
                        view = habit4View;
                        break;
                }
                if (view != null) {
                    DiscoveryGoodHabitBean.HabitBean habitBean = data.habit.get(i);
                    bindHabitView(view, TextUtils.isEmpty(habitBean.large_icon) ? habitBean.icon : habitBean.large_icon, habitBean.name, habitBean.des, habitBean.url);
                }
            }
        }
    }

    /**
     * Rebuilds the top-article rows inside the header on each call. A null or empty list leaves
     * the existing rows untouched but still recomputes visibility. The parameter shadows the
     * topicList field.
     */
    public void showHotTopics(List<DiscoveryHotTopicListBean.HotTopicArticle> topicList) {
        if (topicList != null && topicList.size() > 0) {
            boolean hasCover;
            this.hotTopicArticles = topicList;
            // Old rows are removed first so a page-1 refresh does not stack duplicates.
            articleListLayout.removeAllViews();
            int size = topicList.size();
            for (int i = 0; i < size; i++) {
                DiscoveryHotTopicListBean.HotTopicArticle article = topicList.get(i);
                TopicViewHolder viewHolder = new TopicViewHolder();
                // A row counts as having a cover only when its first thumbnail is a non-empty
                // string.
                hasCover = article != null && article.thumbnail != null && article.thumbnail.size() > 0 && !TextUtils.isEmpty(article.thumbnail.get(0));
                int mType = hasCover ? TYPE_ARTICLE_WITH_PIC : TYPE_ARTICLE_WITHOUT_PIC;
                if (mType == TYPE_ARTICLE_WITHOUT_PIC) {
                    currentItemView = View.inflate(context, com.ralvodor.teacher.R.layout.layout_discovery_home_section_hot_topics_without_pic_item, null);
                } else {
                    currentItemView = View.inflate(context, com.ralvodor.teacher.R.layout.layout_discovery_home_section_hot_topics_item, null);
                    // Only the picture layout has a cover view; for other rows cover stays null
                    // and the check below skips it.
                    viewHolder.cover = (RoundedCornerImageView) currentItemView.findViewById(com.ralvodor.wallet.R.id.iv_cover);
                }
                viewHolder.lineBottom = currentItemView.findViewById(com.ralvodor.teacher.R.id.line_bottom);
                viewHolder.lineTop = currentItemView.findViewById(com.ralvodor.teacher.R.id.line_top);
                viewHolder.topicItem = currentItemView.findViewById(com.ralvodor.teacher.R.id.rel_topic_article_item);
                viewHolder.description = (TextView) currentItemView.findViewById(com.ralvodor.teacher.R.id.tv_description);
                viewHolder.title = (TextView) currentItemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
                viewHolder.commentCount = (TextView) currentItemView.findViewById(com.ralvodor.teacher.R.id.tv_comment_num);
                viewHolder.viewCount = (TextView) currentItemView.findViewById(com.ralvodor.teacher.R.id.tv_view_num);
                viewHolder.replyIcon = (ImageView) currentItemView.findViewById(com.ralvodor.teacher.R.id.tv_reply_icon);
                viewHolder.pvIcon = (ImageView) currentItemView.findViewById(com.ralvodor.teacher.R.id.tv_pv_icon);
                viewHolder.avatar = (RoundedCornerImageView) currentItemView.findViewById(com.ralvodor.wallet.R.id.iv_avater);
                viewHolder.pvIcon.setImageResource(com.ralvodor.teacher.R.drawable.discovery_view_icon);
                viewHolder.replyIcon.setImageResource(com.ralvodor.teacher.R.drawable.discovery_comment_icon);
                // The article is stored on the clickable row so onClick can open its detail.
                viewHolder.topicItem.setTag(com.ralvodor.teacher.R.id.rel_topic_article_item, article);
                viewHolder.topicItem.setOnClickListener(this);
                viewHolder.title.setText(article.title);
                viewHolder.description.setText(article.nick);
                // Concatenating with "" passes text to setText; an int passed directly would be
                // read as a string resource id.
                viewHolder.viewCount.setText(article.pv + "");
                viewHolder.commentCount.setText(article.replys + "");
                ImageLoadHelper.loadWithLoadingColor(context, article.photo, viewHolder.avatar);
                if (hasCover && article.thumbnail != null && article.thumbnail.size() > 0) {
                    ImageLoadHelper.loadWithLoadingColor(context, article.thumbnail.get(0), viewHolder.cover);
                    viewHolder.cover.setVisibility(View.VISIBLE);
                }
                // The last row hides its bottom divider and every row hides its top one; with 3
                // rows, rows 0 and 1 show a bottom divider and row 2 shows none.
                if (i == size - 1) {
                    viewHolder.lineBottom.setVisibility(View.GONE);
                    viewHolder.lineTop.setVisibility(View.GONE);
                } else {
                    viewHolder.lineBottom.setVisibility(View.VISIBLE);
                    viewHolder.lineTop.setVisibility(View.GONE);
                }
                articleListLayout.addView(currentItemView);
                articleListLayout.requestLayout();
            }
        }
        updateVisibility();
    }

    /**
     * Clears the shared list on page 1, appends the page's articles, refreshes the adapter and
     * sets paging state: an empty page disables pull-up loading and shows the footer, any other
     * page enables it and hides the footer. A null list changes nothing.
     */
    private void appendHotTopics(List<DiscoveryHotTopicListBean.HotTopicArticle> dataList) {
        if (dataList == null) {
            return;
        }
        final int size = dataList.size();
        if (pageIndex == 1) {
            adParams.bcIndex = 0;
            adParams.bcOffset = 0;
            adParams.bcIndexList = new ArrayList<>(Arrays.asList(new Integer[] {5, 12, 19, 26, 33, 40, 47, 54, 61, 68}));
            topicList.clear();
        }
        int start = adParams.bcIndex;
        int offset = adParams.bcOffset;
        // This local list shadows the field, so the field is reached through this below.
        List<DiscoveryHotTopicListBean.HotTopicArticle> topicList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            topicList.add(dataList.get(i));
        }
        adParams.bcIndex = start;
        // For example a first page of 20 articles gives bcOffset = 0 - 1 + 20 - 1 = 18.
        adParams.bcOffset = start - 1 + size - 1;
        this.topicList.addAll(topicList);
        this.adapter.notifyDataSetChanged();
        refreshLayout.showContent();
        if (size == 0) {
            refreshLayout.listView.setPullLoadEnable(false);
            footerView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.listView.setPullLoadEnable(true);
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the banner to the screen width while keeping the server's aspect ratio, builds an
     * adapter whose views share one click listener, shows the banner and records exposure for
     * server ads. context must be an Activity for the screen-width lookup.
     */
    private void setupBanner(DiscoveryBannerBean data, int width, int height) {
        if (context == null) {
            return;
        }
        final DiscoveryBannerBean bannerBean = data;
        final int bannerWidth = width;
        final int bannerHeight = height;

        int screenWidth = NetworkUtil.getScreenWidth((Activity) context);
        // Height scales with the aspect ratio using integer division; for example a 1080 pixel
        // screen with a 750 by 300 banner gives 1080 * 300 / 750 = 432. showBanner has already
        // ruled out a width of 0.
        int realHeight = screenWidth * height / width;

        // 设置图片大小
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, realHeight);
        bannerView.setLayoutParams(params);

        // The listener is built only once per fragment, and later banner loads reuse it, so it
        // reads the fragment's current bannerBean, bannerWidth and bannerHeight fields.
        if (adClickListener == null) {
            adClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity was stored on the item view in createView.
                    DiscoveryBannerBean.AdBarsEntity.AdEntity entity = (DiscoveryBannerBean.AdBarsEntity.AdEntity) v.getTag(com.ralvodor.teacher.R.id.img_item);
                    // Server ads are tracked, described in adExtras for the next onResume report,
                    // and opened; Beiye ads go to the Beiye handler instead.
                    if (!entity.isBeiyeAd) {
                        BLEventTrackManager.trackAd(true, entity.id);
                        adExtras.put("start_time", TimeTracker.currentTime() + "");
                        adExtras.put("ad_action", "1");
                        adExtras.put("ad_id", entity.id + "");
                        adExtras.put("ad_size", DiscoveryFragment.this.bannerWidth + "*" + DiscoveryFragment.this.bannerHeight);
                        adExtras.put("ad_position", "1");
                        adExtras.put("ad_source", "0");
                        adExtras.put("ad_type", "1");
                        adExtras.put("ad_url", entity.url);
                        int mSortIndex = 0;
                        // A later load without adBars leaves the shown banner but not its bean.
                        DiscoveryBannerBean shown = DiscoveryFragment.this.bannerBean;
                        for (int index = 0; shown != null && shown.adBars != null && index < shown.adBars.ads.size(); index++) {
                            DiscoveryBannerBean.AdBarsEntity.AdEntity adEntity = shown.adBars.ads.get(index);
                            if (entity.equals(adEntity)) {
                                mSortIndex = index;
                                break;
                            }
                        }
                        // The position is reported 1-based: the third ad gives index 2 and ad_sort
                        // "3", and an ad not found reports "1".
                        adExtras.put("ad_sort", String.valueOf(mSortIndex + 1));

                        IntentUtils.openUrl(context, entity.url, "post_source_3");
                    } else {
                        // The click event is sent before the result is checked; when handleClick
                        // returns false the count and router reports below are skipped.
                        boolean analyzeBayes = BeiyeAdHandler.getInstance(v).handleClick(entity.beiyeAdBean);
                        AdReportBuilder.of(getContext()).setParent(1).setEventName(getString(com.ralvodor.teacher.R.string.event_beiye_discover_banner_clk)).send();
                        if (!analyzeBayes) {
                            return;
                        }
                        // 发现banner的点击数数上报
                        BLEventTrackManager.trackAd(true, 3, entity.beiyeAdBean.isXunFei() ? 6 : 1);

                        // The last argument is true for clicks here and false for impressions in
                        // onSelected.
                        AdRouter.report(context, DiscoveryFragment.this.bannerWidth, DiscoveryFragment.this.bannerHeight, entity, true);
                    }

                }
            };
        }

        /* 设置 adapter */
        bannerAdapter = new BannerView.BannerPagerAdapter<>(context, bannerBean.adBars.ads, new BannerView.BannerViewFactory() {
            @Override
            public View createView(Object item) {
                // A detached fragment yields no view for the page.
                if (isDetached()) {
                    return null;
                }
                DiscoveryBannerBean.AdBarsEntity.AdEntity bannerEntity = (DiscoveryBannerBean.AdBarsEntity.AdEntity) item;
                View bannerItemView = LayoutInflater.from(context).inflate(com.ralvodor.teacher.R.layout.layout_banner_view, null);
                ImageView bannerImageView = (ImageView) bannerItemView.findViewById(com.ralvodor.teacher.R.id.iv_ads);
                TextView bannerTag = (TextView) bannerItemView.findViewById(com.ralvodor.teacher.R.id.tv_ads);
                // Every page shares adClickListener, and the tag below carries its entity.
                bannerItemView.setOnClickListener(adClickListener);
                bannerItemView.setTag(com.ralvodor.teacher.R.id.img_item, item);
                if (bannerEntity != null && getContext() != null) {
                    // The image loads only while the fragment still has a context.
                    ImageLoadHelper.loadWithLoadingColor(context, (Object) ShareUrlUtils.formatImageUrl(bannerEntity.pic), bannerImageView);
                }
                // Only Beiye ads show the label, with the ad's source text or a default label when
                // no Beiye bean is attached.
                if (bannerEntity != null && bannerEntity.isBeiyeAd) {
                    bannerTag.setVisibility(View.VISIBLE);
                    if (bannerEntity.beiyeAdBean != null) {
                        bannerTag.setText(bannerEntity.beiyeAdBean.getAdsource(getContext()));
                    } else {
                        bannerTag.setText(getString(com.ralvodor.wallet.R.string.timeline_ad));
                    }
                } else {
                    bannerTag.setVisibility(View.GONE);
                }
                return bannerItemView;
            }
        });


        bannerView.setBannerAdapter(bannerAdapter);
        bannerView.setVisibility(View.VISIBLE);

        // Exposure is recorded here for server ads on each setup; Beiye ads are reported when
        // their page is selected in onSelected.
        for (DiscoveryBannerBean.AdBarsEntity.AdEntity adEntity : data.adBars.ads) {
            if (!adEntity.isBeiyeAd) {
                BLEventTrackManager.trackAd(false, adEntity.id);
            }
        }

    }

    /**
     * Holds the views of one article row while showHotTopics builds it; it is not kept after the
     * row is added.
     */
    private class TopicViewHolder {
        TextView title;
        ImageView avatar;
        TextView description;
        TextView commentCount;
        TextView viewCount;
        ImageView replyIcon;
        ImageView pvIcon;
        RoundedCornerImageView cover;
        public View lineBottom;
        public View lineTop;
        View topicItem;
        int index;
    }

    /**
     * Starts or stops auto play only when the banner has auto play enabled.
     */
    private void setBannerAutoPlay(boolean isOpen) {
        LogUtil.debug("isOpen=" + isOpen);
        if (isOpen) {
            if (bannerView.isAutoPlayEnabled()) {
                bannerView.startAutoPlay();
            }
        } else {
            if (bannerView.isAutoPlayEnabled()) {
                bannerView.stopAutoPlay();
            }
        }
    }

    /**
     * Both branches pass !hidden, so hiding stops auto play and showing restarts it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            setBannerAutoPlay(!hidden);
        } else {
            setBannerAutoPlay(!hidden);
        }
    }

    /**
     * Releases the banner and detaches the header and footer before the base class is destroyed;
     * the fields are nulled so the views are not held.
     */
    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.release();
        }
        if (headerView != null) {
            refreshLayout.listView.removeHeaderView(headerView);
            headerView = null;
        }
        if (footerView != null) {
            refreshLayout.listView.removeFooterView(footerView);
            footerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The ad extras gathered from earlier banner clicks are reported before the base class
        // resumes; on the first resume the map is still empty.
        presenter.reportTimeRange(context, adExtras);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto play stops after the base class pauses and is restarted by onHiddenChanged or
        // onNotify.
        setBannerAutoPlay(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called at the start of the banner, expert and hot-topic callbacks so both the loading state
     * and the refresh and load-more indicators end whatever the result.
     */
    private void finishRefresh() {
        refreshLayout.hideLoading();
        if (refreshLayout.listView != null) {
            refreshLayout.listView.stopRefresh();
            refreshLayout.listView.stopLoadMore();
        }
    }

    /**
     * Reports an impression for the selected banner page only while the fragment is visible. For a
     * Beiye ad the Beiye impression result decides whether the router report is sent; a server ad
     * with no Beiye bean is always passed to AdRouter.report.
     */
    @Override
    public void onSelected(int position, Object itemData) {
        LogUtil.info("bootimg onSelected " + isVisible());
        if (!isVisible()) {
            return;
        }
            
        if (itemData instanceof DiscoveryBannerBean.AdBarsEntity.AdEntity) {
            DiscoveryBannerBean.AdBarsEntity.AdEntity bannerAdEntity = (DiscoveryBannerBean.AdBarsEntity.AdEntity) itemData;
            bannerView.getGlobalVisibleRect(globalRect, globalOffset);
            boolean reported = true;
            if (bannerAdEntity.beiyeAdBean != null) {
                String imgUrl = null;
                // A missing image list only leaves imgUrl null; the impression is still tracked.
                try {
                    imgUrl = bannerAdEntity.beiyeAdBean.image.get(0).iurl;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 发现banner的曝光数数上报
                reported = BeiyeAdHandler.getInstance(bannerView).trackImpressionWithListener(bannerAdEntity.beiyeAdBean,
                        AdReportBuilder.of(getContext()).setParent(1).setEventName(getString(com.ralvodor.teacher.R.string.event_beiye_discover_banner)).put("imgUrl", imgUrl));
                if (reported) {
                    // 贝也/讯飞 流量曝光/消耗统计
                    BLEventTrackManager.trackAd(false, 3, bannerAdEntity.beiyeAdBean.isXunFei() ? 6 : 1);
                }
            }
            if (reported) {
                AdRouter.report(context, bannerWidth, bannerHeight, bannerAdEntity, false);
            }
        }
    }

    /**
     * Looks up ids in the fragment's root view.
     */
    @Override
    protected View findView(int rid) {
        return rootView.findViewById(rid);
    }

    /**
     * Looks up ids inside a given parent, which lets sections with repeated ids be told apart.
     */
    @Override
    public View findView(View parent, int rid) {
        return parent.findViewById(rid);
    }
}
