/*
 * Shows a list of community plates under an optional banner header, loads both from one API
 * request, and opens a plate either by its link or in a topic list. Setup is split between
 * findViewById, which builds the views, setListener, and processBiz, which creates the adapter
 * over the shared plates list and fires the first request; processBiz relies on the views that
 * findViewById found. CommunityCallback fills the plates and the banner when a request succeeds.
 * When a request fails and nothing is listed, it shows a retry view, and in every case it clears
 * the loading indicators. When the static $blinject hook is non-null, every method passes its
 * call, with a signature string and its arguments, to ralvodor$inject and skips its own body.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.teacher.adapter.PlateAdapter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.BannerView;
import com.ralvodor.sharelibrary.view.RefreshListView;

import app.common.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 描述：社区板块列表
 */
public class CommunityActivity extends FrameBaseActivity {
    /**
     * When non-null, each method of this class sends its call through this hook instead of running
     * its own body; it is volatile so that a value set on one thread is seen on the UI thread.
     */
    public static volatile BLRalvoDorInject $blinject;

    /**
     * Created in processBiz over plates and null until then, which the failure callback checks
     * through d().
     */
    private PlateAdapter adapter;
    private RefreshListView listView;
    private BannerView bannerView;
    private Button commitButton;

    private View loadingFailView;
    private ImageView loadingImage;
    private View naviBar, leftButton;
    private TextView titleText;

    /**
     * Shared with the adapter and refilled in place with clear and addAll, so the adapter keeps
     * the same list object; every refill is followed by notifyDataSetChanged.
     */
    private ArrayList<CommunityParseBean.Plate> plates = new ArrayList<CommunityParseBean.Plate>();
    /**
     * One callback instance serves every request this page makes, both the first load and any
     * reloads.
     */
    private HttpCallback apiCallback = new CommunityCallback();

    /**
     * Read from the launching intent in processBiz; if it is null, an empty string is passed to
     * the history page.
     */
    private String username; // 传入的用户名

    /**
     * Created in processBiz; onDestroy drops any messages still queued on it.
     */
    private Handler handler;
    /**
     * Built the first time the banner is shown and never reset, so a non-null value also means the
     * banner size has already been set.
     */
    private View.OnClickListener bannerClickListener;

    // 以下静态方法供外部监听器访问页面内部状态
    public static BannerView a(CommunityActivity activity) {
        // The volatile field is read once into a local, so the null check and the call use the
        // same value even if another thread changes the field in between.
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (BannerView) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/CommunityActivity;)Lcom/ralvodor/view/BannerView;",
                activity) : activity.bannerView;
    }

    /**
     * Lets the callback apply a parsed response through the private a(CommunityParseBean).
     */
    public static void a(CommunityActivity activity, CommunityParseBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/CommunityActivity;Lcom/ralvodor/parseBean/CommunityParseBean;)V",
                    activity, bean);
        } else {
            activity.a(bean);
        }
    }

    public static void a(CommunityActivity activity, boolean isRefresh) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/CommunityActivity;Z)V", activity, Boolean.valueOf(isRefresh));
        } else {
            activity.a(isRefresh);
        }
    }

    public static View.OnClickListener b(CommunityActivity activity) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (View.OnClickListener) inject.ralvodor$inject("b.(Lcom/ralvodor/activity/CommunityActivity;)Landroid/view/View$OnClickListener;",
                activity) : activity.bannerClickListener;
    }

    /**
     * Lets the callback stop the loading image and end the list's refresh and load-more states
     * after any response.
     */
    public static void c(CommunityActivity activity) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.(Lcom/ralvodor/activity/CommunityActivity;)V", activity);
        } else {
            activity.a();
        }
    }

    /**
     * Returns null until processBiz has created the adapter.
     */
    public static PlateAdapter d(CommunityActivity activity) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (PlateAdapter) inject.ralvodor$inject("d.(Lcom/ralvodor/activity/CommunityActivity;)Lcom/ralvodor/adapter/bf;",
                activity) : activity.adapter;
    }

    public static View e(CommunityActivity activity) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (View) inject.ralvodor$inject("e.(Lcom/ralvodor/activity/CommunityActivity;)Landroid/view/View;",
                activity) : activity.loadingFailView;
    }

    public static ImageView f(CommunityActivity activity) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (ImageView) inject.ralvodor$inject("f.(Lcom/ralvodor/activity/CommunityActivity;)Landroid/widget/ImageView;",
                activity) : activity.loadingImage;
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_commit:
                // Request code 888 ties this launch to onActivityResult, which reloads the plates
                // when the history page returns result 999.
                Intent intent = new Intent(CommunityActivity.this, UserHomeHistoryAty.class);
                intent.putExtra("username", null == username ? "" : username);
                LogUtil.log((Object) ("username=" + username));
                intent.putExtra("targetid", "1");
                intent.putExtra("isMyself", true);
                intent.putExtra("backString", getString(R.string.classguide2));
                startActivityForResult(intent, 888);
                UmengUtils.onEvent(CommunityActivity.this, getString(R.string.event_community_history));
                ActionTracker.getInstance().trackCommunityEntry(this, 1);
                break;
            case R.id.rel_item:
                // The item view's tag must hold the Plate that the row shows; a null tag is
                // ignored by a(Plate).
                CommunityParseBean.Plate tag = (CommunityParseBean.Plate) v.getTag();
                a(tag);
                break;
            default:
        }
    }

    private void a(CommunityParseBean.Plate tag) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/CommunityParseBean$Plate;)V", this, tag);
            return;
        }
        if (tag == null) {
            return;
        }

        // A plate with a link opens that link, and a plate without one opens its topic list, with
        // the current title passed as the back label. In both cases the plate is marked read and
        // the list is redrawn before leaving, so the read state shows on return.
        if (!TextUtils.isEmpty(tag.link)) {
            tag.isRead = true;
            adapter.notifyDataSetChanged();
            AppLinkHelper.openLink(this, tag.link);
        } else {
            tag.isRead = true;
            adapter.notifyDataSetChanged();
            Intent intent = new Intent(CommunityActivity.this, HuatiListActivity.class);
            intent.putExtra("COMMUNITY_PLATE", tag);
            // Relies on processBiz having already set the title text.
            intent.putExtra("backString", titleText.getText().toString().trim());
            IntentUtils.startActivity(CommunityActivity.this, intent);
            LogUtil.logTag(currentPageName, "\u8fdb\u5165\u8bdd\u9898\u5217\u8868: plate = " + tag, new Object[0]);
            ActionTracker.getInstance().trackCommunityEntry(this, 0);
        }
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        setContentView(R.layout.activity_community);
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        listView = (RefreshListView) findViewById(R.id.classhome_huatiList);
        loadingFailView = findViewById(R.id.ly_loading_fail);
        loadingFailView.setBackgroundResource(R.color.translucent);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);

        naviBar = findViewById(R.id.navibar);
        titleText = naviBar.findViewById(R.id.title_bar_center_text);
        leftButton = naviBar.findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setVisibility(View.VISIBLE);

        bannerView = new BannerView(this);
        listView.addHeaderView(bannerView);

        mSwipeBackLayout.setContentScrollView(listView);
        mSwipeBackLayout.addIgnoredView(bannerView);
    }

    @Override
    public void onResume() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onResume.()V", this);
            return;
        }
        // Auto-scroll runs only while the page is resumed; onPause stops it under the same
        // condition.
        if (bannerView.isAutoScrollEnabled())
            bannerView.startAutoScroll();

        super.onResume();
    }

    @Override public void onPause() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onPause.()V", this);
            return;
        }
        if (bannerView.isAutoScrollEnabled())
            bannerView.stopAutoScroll();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
            return;
        }
        if (handler != null) {
            // A null token removes every queued callback and message, so nothing queued runs on
            // the destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (bannerView != null) {
            // Setting bannerView to null after destroy makes a late response return early in
            // a(CommunityParseBean), which checks for null.
            bannerView.destroy();
            bannerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        leftButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        listView.setOnRefreshListener(new PlateRefreshListener(this));
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // Needs the views from findViewById. The list stays hidden until a response brings at
        // least one plate. Load-more is turned off, and only pull-to-refresh is wired through
        // setListener.
        username = getIntent().getStringExtra("username");
        ViewUtils.showLoading(loadingImage, true);
        listView.setPullLoadEnable(false);
        NetworkUtil.setBackText(this, R.string.classguide4);
        titleText.setText(R.string.classguide2);
        commitButton.setText(R.string.community_history_text);

        handler = new MessageHandler(this);
        adapter = new PlateAdapter(this, plates);
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        // The first load passes isRefresh true; the reload after the history page passes false.
        a(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, Integer.valueOf(requestCode),
                    Integer.valueOf(resultCode), data);
            return;
        }
        if (requestCode == 888 &&
                resultCode == 999) {
            // 历史页返回该结果时重新加载
            a(false);
        }
    }

    /**
     * Every load goes through here with the shared apiCallback, and the result comes back in
     * CommunityCallback under the same API id.
     */
    private void a(boolean isRefresh) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", this, Boolean.valueOf(isRefresh));
            return;
        }
        RequestParams params = new RequestParams();
        params.setRefresh(isRefresh);
        RequestManager.getInstance().request(R.string.api_teacher_nation_community_trial, params, apiCallback);
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    private void a(CommunityParseBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/CommunityParseBean;)V", this, bean);
            return;
        }
        // Returns early once the banner has been destroyed, so a response that arrives after
        // onDestroy changes nothing.
        if (bean == null || bannerView == null)
            return;

        // An empty or missing plate list keeps the plates already shown instead of clearing them.
        if (bean.plates != null && !bean.plates.isEmpty()) {
            plates.clear();
            plates.addAll(bean.plates);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        }

        // If adBars is missing, the banner is left as it was. A width or height of zero or less,
        // or no ads, hides the banner.
        if (bean.adBars != null) {
            CommunityParseBean.AdBars adBars = bean.adBars;
            int bannerWidth = adBars.width;
            int bannerHeight = adBars.height;
            int size = adBars.ads == null ? 0 : adBars.ads.size();

            if (bannerWidth <= 0 || bannerHeight <= 0 || size == 0) {
                bannerView.setVisibility(View.GONE);
            } else {
                a(bean, bannerWidth, bannerHeight);
            }
        }
    }

    private void a(CommunityParseBean bean, final int bannerWidth, int bannerHeight) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/CommunityParseBean;II)V", this, bean, Integer.valueOf(bannerWidth),
                    Integer.valueOf(bannerHeight));
            return;
        }
        // Only the first banner response sets the size; later responses with other dimensions keep
        // that size and only replace the adapter.
        if (bannerClickListener == null) {
            int screenWidth = NetworkUtil.getScreenWidth(this);
            int bannerWidth2 = screenWidth;
            // Keeps the ad's aspect ratio at full screen width: on a 1080-pixel screen, a 750 by
            // 300 ad gives a header 1080*300/750 = 432 pixels high. Multiplying before dividing
            // keeps the fraction that dividing first would drop, and the caller has already ruled
            // out a zero width.
            int bannerHeight2 = screenWidth * bannerHeight / bannerWidth;
            bannerView.setLayoutParams(new AbsListView.LayoutParams(bannerWidth2, bannerHeight2));
            bannerClickListener = new BannerClickListener(this);
        }

        // A new adapter is set on each response, so the banner shows the latest list of ads.
        bannerView.setBannerAdapter(
                new BannerView.BannerAdapter(this, bean.adBars.ads, new BannerPageListener(this))
        );

        if (bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    private void a() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
            return;
        }
        // Called after both success and failure, so the loading image and the pull states never
        // stay on.
        ViewUtils.showLoading(loadingImage, false);
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * As an inner class, it uses CommunityActivity.this to reach the page that made the request,
     * and it goes through the static accessors to reach private members.
     */
    class CommunityCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void a(int apiId, String content) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, Integer.valueOf(apiId), content);
                return;
            }
            // Only the community API id is parsed; any other id goes straight to clearing the
            // loading state.
            switch (apiId) {
                case R.string.api_teacher_nation_community_trial:
                    CommunityParseBean bean = JsonUtils.fromJson(content, CommunityParseBean.class);

                    // A body that fails to parse or has a non-zero errcode leaves the page
                    // unchanged, apart from stopping the loading indicators.
                    if (bean != null && bean.errcode == 0) {
                        CommunityActivity.a(CommunityActivity.this, bean);
                    }
                    break;

                default:
            }

            CommunityActivity.c(CommunityActivity.this);
        }

        @Override
        public void a(int id, Throwable e) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, Integer.valueOf(id), e);
                return;
            }
            // The failure view appears only when there is no adapter or the adapter has no rows,
            // so a failed reload keeps plates that are already listed on screen.
            if (CommunityActivity.d(CommunityActivity.this) == null
                    || CommunityActivity.d(CommunityActivity.this).getCount() <= 0) {
                // 没有数据时显示加载失败页，可点击重试
                ViewUtils.showLoadFail(CommunityActivity.d(CommunityActivity.this),
                        CommunityActivity.e(CommunityActivity.this), new LoadRetryListener(this));
            }

            CommunityActivity.c(CommunityActivity.this);
        }
    }

    /**
     * Static and holding the activity only through a weak reference, so a queued message does not
     * keep the activity reachable after it is destroyed.
     */
    private static class MessageHandler extends Handler {
        public static volatile BLRalvoDorInject $blinject;
        private final WeakReference<Context> contextRef;

        public MessageHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("handleMessage.(Landroid/os/Message;)V", this, msg);
                return;
            }
            if (contextRef.get() == null)
                return;
        }
    }

}
