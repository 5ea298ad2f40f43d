/*
 * Runs the launch splash screen: processBiz posts a load timeout, refreshes app config and asks
 * the splash presenter for an ad, which answers through one of the show* callbacks or
 * onSplashImageEmpty. Each callback loads its image or video and starts the countdown, unless the
 * timeout has already fired. Apart from back press and a CloseLoginEvent, leaving the screen goes
 * through proceed. It can be reached from countdown end, skip, ad tap, load timeout or resuming
 * after a stop, and it routes to the guide, the logged-in home with any deep link, or the login
 * page before jumpToAd opens a tapped ad. The flags adClicked, skipped, navigated, imageLoaded and
 * loadTimedOut keep these paths from interfering with each other.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import com.ralvodor.router.AdRouter;
import com.ralvodor.event.CloseLoginEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.MainThreadEvent;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.homepage.conversation.state.ConversationState;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.download.FileDownloader;
import com.ralvodor.module.guide.TeacherAppGuideActivity;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.splash.SplashPresenterImpl;
import com.ralvodor.module.splash.SplashContract.SplashPresenter;
import com.ralvodor.module.splash.SplashContract.SplashView;
import com.ralvodor.other.ad.AdReportBuilder;
import com.ralvodor.other.ad.DspAdConfigHelper;
import com.ralvodor.other.ad.DspConfigBean;
import com.ralvodor.other.ad.DspDataBean;
import com.ralvodor.other.beiye.BeiyeAdBean;
import com.ralvodor.other.beiye.BeiyeAdHandler;
import com.ralvodor.other.beiye.BeiyeInstallReceiver;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.sharelibrary.helper.CountDownHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.tracking.UrlTracker;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.BLEventTrackManager;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppActivityStack;
import com.ralvodor.util.FileNameUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.PreloadUtil;
import com.ralvodor.view.BLVideoView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoader;
import com.manager_app.AppConfigManager;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TrackPageName
public class WelcomeActivity extends FrameBaseActivity implements View.OnClickListener, SplashView,
        CountDownHelper.CountDownListener {

    /**
     * WelcomeHandler acts on this message only while neither adClicked nor skipped is set.
     */
    private static final int MSG_START_MAIN = 1000;
    /**
     * Posted with maxLoadMillis in processBiz and re-posted when config timings arrive; when it
     * fires with nothing loaded yet, routing goes on without an ad.
     */
    private static final int MSG_LOAD_TIMEOUT = 1001;
    private static final String TAG = "WelcomeActivity->";
    private static final String COMMUNITY_PAGE = "community";
    private static final String TIMELINE_PAGE = "timeline";
    private String splashImageUrl;
    private String pendingUrl;
    private boolean imageLoaded;
    /**
     * Countdown length in milliseconds; startCountdown divides by 1000 with integer division, so
     * 3000 gives 3 seconds and 3500 also gives 3.
     */
    private long splashMillis = 3000;
    private long startTime;
    private TextView remoteText;
    private TextView skipButton;
    private TextView notSkipButton;
    /**
     * Set by the skip button so that onCountDownCompleted and MSG_START_MAIN do not route a second
     * time.
     */
    private boolean skipped = false;
    /**
     * Chooses whether the countdown runs on skipButton with the skip text or on notSkipButton with
     * the not-skip text; each ad callback sets it.
     */
    private boolean countdownSkippable = false;
    private FrameLayout adFrame;
    private ImageView adImageView;
    private RelativeLayout videoLayout;
    private ImageView bottomLogo;
    private RelativeLayout bottomLogoLayout;
    private BLVideoView videoView;
    private BootimgParseBean bootImgParse;
    private BootimgParseBean.Bootimg bootImg;
    private BootimgParseBean.Inmobi inmobiSplash;
    private String splashMediaUrl;
    /**
     * Set when the ad image or text is tapped; jumpToAd does nothing until this is true.
     */
    private boolean adClicked = false;
    /**
     * Makes jumpToAd open the ad target at most once, even when launchNext runs again, for example
     * from onResume.
     */
    private boolean navigated = false;
    private String clickUrl;
    /**
     * Filled by fillAdParams on a tap and sent with the in-app ad intent as the HAS_CLICK_AD
     * extra.
     */
    private HashMap<String, String> adParams = new HashMap<>();
    /**
     * Set in onStop; onResume uses it to route onward when there is no video left to resume.
     */
    private boolean wasStopped;

    private WelcomeHandler handler;
    private ImageLoader imageLoader;
    private TextView adFlagView;
    private String extraUrl;
    private String extraText;
    /**
     * Set in showInmobiSplashImage once that image is displayed; jumpToAd then reports tracking
     * event 8 before opening the landing page.
     */
    private boolean inmobiClicked = false;
    private DspDataBean dspData;
    private BeiyeAdBean.ImpBean beiyeImp;
    private BeiyeAdHandler beiyeAdManager;
    private BeiyeInstallReceiver installReceiver;
    /**
     * When true, jumpToAd opens clickUrl with a plain ACTION_VIEW intent instead of the in-app
     * intent from IntentUtils.
     */
    private boolean openExternal;
    private SplashPresenter splashPresenter;
    /**
     * Time allowed for ad media to load before routing gives up on it; DSP config can replace it,
     * and onSplashImageEmpty reuses it as the countdown length.
     */
    private long maxLoadMillis = 3000;
    /**
     * Once the timeout has fired, every image callback below sees this and ignores a bitmap that
     * arrives late.
     */
    private boolean loadTimedOut;

    @SuppressLint("CheckResult")
    private void proceed() {
        launchNext();
    }

    private void launchNext() {
        // Stops the video first so it does not keep playing behind the next screen.
        try {
            stopVideo();
            pendingUrl = getDeepLinkUrl();

            // isWelcomeHot returns false here, so an override returning true skips all routing and
            // only opens a tapped ad.
            if (isWelcomeHot()) {
                jumpToAd();
                finish();
                return;
            }

            //app引导页未显示过时先显示引导页
            if (!SharedPrefs.getBoolean("SHOW_APP_GUIDE_FLAG_1", false)) {
                // The flag is stored only after the guide starts, so the guide appears once;
                // processBiz checks the same key and skips ad loading until the flag is set.
                startActivity(new Intent(this, TeacherAppGuideActivity.class));
                SharedPrefs.putBoolean("SHOW_APP_GUIDE_FLAG_1", true);
                finish();
                return;
            }

            //判断用户是否登录
            if (LoginHelper.isLoggedIn(this)) {
                LogUtil.debug("免登陆");
                // Logged-in path: reset the conversation loaded state, prepare auto login and log
                // into chat with the stored credentials, which default to empty strings.
                ConversationState.loaded = false;
                AppUtils.prepareAutoLogin(this);
                ChatHelper.loginHuanxin(this, SharedPrefs.getString("CHAT_HUANLIAO_USERNAME", ""), SharedPrefs.getString("CHAT_HUANLIAO_PASSWORD", ""));
                // No component is set on this intent in this method, so where it resolves depends
                // on what addLaunchExtras adds alongside these extras.
                Intent intent = new Intent();
                IntentHelper.addLaunchExtras(this, intent);
                intent.putExtra("refresh", true);
                intent.putExtra("fromWelcome", true);
                intent.putExtra("Class", "ClassHome");
                startActivity(intent);

                // Order matters: home starts first, then the deep link, then the ad target, so the
                // last one started ends up on top.
                openPendingUrl();
                jumpToAd();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                // Logged-out users only get deep links containing "community" forwarded; all other
                // links are dropped.
                if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.contains(COMMUNITY_PAGE)) {
                    jumpWithPendingUrl();
                }
                jumpToAd();
                overrideTransition();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tapped ad once. With a clickUrl it reports the tracking event when needed, then
     * starts either an in-app intent carrying adParams or an external ACTION_VIEW. Without a
     * clickUrl it lets the DSP handler act on the current imp. Every call that gets past the guard
     * ends with a server click report.
     */
    private void jumpToAd() {
        if (adClicked && !navigated) {
            navigated = true;
            if (!TextUtils.isEmpty(clickUrl)) {
                if (inmobiClicked) {
                    trackInmobiEvent(inmobiSplash, 1);
                }
                if (!openExternal) {
                    Intent intent = IntentUtils.buildIntent(this, clickUrl, false, "post_source_0");
                    intent.putExtra("HAS_CLICK_AD", adParams);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(clickUrl));
                    startActivity(intent);
                }
            } else {
                // When there is no clickUrl and no DSP handler, nothing opens, but reportAdClick
                // still runs.
                if (beiyeAdManager != null) {
                    if (beiyeAdManager.handleClick(beiyeImp)) {
                        // The click event and router call happen only when handleClick returns
                        // true for the current imp.
                        AdReportBuilder.of(this).setParent(1).setEventName(getString(R.string.event_beiye_welcome_clk)).send();
                        BLEventTrackManager.trackAdEvent(true, 0, beiyeImp.isXunFei() ? 6 : 1);
                        AdRouter.route(this, dspData, true);
                    }
                    overrideTransition();
                }
            }
            reportAdClick();
        }
    }

    @Nullable
    private String getDeepLinkUrl() {
        String scheme = getIntent().getScheme();
        String url = getIntent().getDataString();
        if (!TextUtils.isEmpty(url) && TextUtils.equals(scheme, "ikidsappt")) {
            try {
                // 测试协议换成正式协议
                url = url.replaceFirst("ikidsappt", "ikidsapp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    protected void loadLayout() {
        isSetStatusBar = false;
        // Sets the entry animation before the layout is inflated.
        overridePendingTransition(R.anim.loaddex_anim, R.anim.loaddex_anim);
        setContentView(R.layout.activity_guidepage);
    }

    @Override
    protected void findViewById() {
        adImageView = (ImageView) findViewById(R.id.remote_ad);
        remoteText = (TextView) findViewById(R.id.remote_text);
        skipButton = (TextView) findViewById(R.id.tv_ad_skip);
        notSkipButton = (TextView) findViewById(R.id.tv_ad_not_skip);
        bottomLogo = (ImageView) findViewById(R.id.iv_bottom_logo);
        bottomLogoLayout = (RelativeLayout) findViewById(R.id.rel_bottom_logo);
        videoView = (BLVideoView) findViewById(R.id.videoView);
        videoLayout = (RelativeLayout) findViewById(R.id.rel_video);
        adFlagView = (TextView) findViewById(R.id.tv_ad_flag);
        // Starts with no padding; the DSP image callback later adds bottom padding only for its
        // own image.
        adImageView.setPadding(0, 0, 0, 0);
        adFrame = (FrameLayout) findViewById(R.id.frame_ad);
    }

    @Override
    protected void setListener() {
        remoteText.setOnClickListener(this);
        adImageView.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        notSkipButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processBiz();
    }

    @Override
    protected void processBiz() {
        try {
            startTime = System.currentTimeMillis();
            // Records the time of this ad showing through WelcomeHotActivity.
            WelcomeHotActivity.saveLastAdTime();

            if (handler != null) {
                // A new intent drops the old handler's pending messages so routing runs once.
                handler.removeCallbacksAndMessages(null);
            }
            // A fresh handler per run, after the old one's messages have been cleared.
            handler = new WelcomeHandler(this);
            imageLoader = ImageLoader.getInstance();

            AppActivityStack.popActivity(this);

            if (!ChatHelper.initialized) {
                ChatHelper.initEasemob(getApplicationContext(), true);
            }

            Annotation[] annotations = this.getClass().getAnnotations();
            for (int i = 0, len = annotations.length; i < len; i++) {
                LogUtil.error("initsdk", "=====for===>" + annotations[i].getClass());
            }
            LogUtil.error("initsdk", "========>" + this.getClass().getAnnotation(TrackPageName.class));
            SharedPrefs.init(this);
            StorageUtils.initX5WhenSpaceAvailable(this);

            splashPresenter = new SplashPresenterImpl(this, this);

            // First launch: the guide has not been shown, so proceed right away with no timeout
            // and no ad request.
            if (!SharedPrefs.getBoolean("SHOW_APP_GUIDE_FLAG_1", false)) {
                proceed();
            } else {
                // The timeout is posted before the config request, so a slow or failed network
                // still ends the wait after maxLoadMillis, 3000 ms by default.
                handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, maxLoadMillis);
                applyConfig();
            }

            PreloadUtil.preload();
            registerInstallReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyConfig() {
        // Both success and failure continue into applyConfigResult, so loading the splash never
        // depends on the config request succeeding.
        AppConfigManager.getInstance().requestConfig(true, new HttpCallback() {

            @Override
            public void onSuccess(int statusCode, String content) {
                applyConfigResult();
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                applyConfigResult();
            }
        });
    }

    private void applyConfigResult() {
        // With a valid cached DSP config, it loads the splash at once, applies the cached timings
        // and restarts the timeout from now, then refreshes the cache in the background. Otherwise
        // it fetches the config, saves it, applies the timings if they are valid and loads the
        // splash either way. For example, with maxLoadStartAdMillis of 5000 the timeout fires 5
        // seconds after this point, not after processBiz.
        try {
            DspConfigBean bean = DspAdConfigHelper.getConfig();
            if (bean != null && bean.isSuccess()) {
                splashPresenter.loadSplash();
                maxLoadMillis = bean.maxLoadStartAdMillis;
                splashMillis = bean.showStartAdMillis;
                handler.removeMessages(MSG_LOAD_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, maxLoadMillis);
                DspAdConfigHelper.fetchConfig(new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        DspAdConfigHelper.saveConfig(content);
                    }
                });
                return;
            }

            DspAdConfigHelper.fetchConfig(new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    DspAdConfigHelper.saveConfig(content);
                    // The fetched content is saved before it is parsed, so it is cached even when
                    // parsing yields an unsuccessful bean.
                    DspConfigBean bean = GsonUtil.fromJson(content, DspConfigBean.class);
                    if (bean != null && bean.isSuccess()) {
                        maxLoadMillis = bean.maxLoadStartAdMillis;
                        splashMillis = bean.showStartAdMillis;
                        handler.removeMessages(MSG_LOAD_TIMEOUT);
                        handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, maxLoadMillis);
                    }
                    splashPresenter.loadSplash();
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // A failed fetch still loads the splash, with the default timings.
                    splashPresenter.loadSplash();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        // Media is on screen, so the load timeout must not route away in the middle of the
        // countdown.
        handler.removeMessages(MSG_LOAD_TIMEOUT);
        int which = countdownSkippable ? R.string.splash_count_down_skip : R.string.splash_count_down_not_skip;
        // The countdown is passed a step of 1 and splashMillis/1000 seconds, and it reports back
        // to onCountDownCompleted.
        CountDownHelper.start(getApplicationContext(), countdownSkippable ? skipButton : notSkipButton,
                which, 1, (int) (splashMillis / 1000), this);
    }

    // event 为 1 时上报 8 号追踪地址，否则上报 18 号
    private void trackInmobiEvent(BootimgParseBean.Inmobi inmobi, int event) {
        int eventId = event == 1 ? 8 : 18;
        // Nothing is reported when eventTracking is null, when it has no entry for the chosen id,
        // or when that entry's url list is empty.
        if (inmobi.eventTracking != null) {
            BootimgParseBean.InmobiUrlBean urlBean = inmobi.eventTracking.get(eventId);
            if (urlBean != null && !ClickGuard.isEmpty(urlBean.urls)) {
                for (String url : urlBean.urls) {
                    UrlTracker.track(getApplicationContext(), url);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Repeated fast taps are dropped before any state changes.
            if (ClickGuard.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.remote_ad:
                case R.id.remote_text:
                    adClicked = true;
                    fillAdParams();
                    proceed();
                    break;

                case R.id.tv_ad_skip:
                    // skip the ad
                    LogUtil.debug("跳过广告...");
                    skipped = true;
                    proceed();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillAdParams() {
        // Each ad source that is present writes the same keys, and later blocks overwrite earlier
        // ones. With both bootImg and dspData set, the DSP values win for ad_source and ad_url,
        // while ad_id and ad_size from bootImg stay because the DSP block does not write them.
        try {
            if (bootImg != null) {
                adParams.put("ad_action", "1");
                adParams.put("ad_id", "" + bootImg.ad_id);
                adParams.put("ad_size", bootImg.width + "*" + bootImg.height);
                adParams.put("ad_position", "2");
                adParams.put("ad_source", "0");
                adParams.put("ad_type", "0");
                adParams.put("ad_url", bootImg.url);
                adParams.put("ad_sort", "1");
                adParams.put("start_time", TimeTracker.getTime() + "");
            }
            if (inmobiSplash != null) {
                adParams.put("ad_action", "1");
                adParams.put("ad_size", inmobiSplash.width + "*" + inmobiSplash.height);
                adParams.put("ad_position", "2");
                adParams.put("ad_source", "3");
                adParams.put("ad_type", "0");
                adParams.put("ad_url", inmobiSplash.landingPage);
                adParams.put("ad_sort", "1");
                adParams.put("start_time", TimeTracker.getTime() + "");
            }
            if (dspData != null) {
                adParams.put("ad_action", "1");
                adParams.put("ad_position", "2");
                // ad_source is "5" when the first imp's isXunFei() is true, and "4" otherwise.
                boolean isAd = dspData != null && dspData.bayescom != null
                        && !ClickGuard.isEmpty(dspData.bayescom.imp) &&
                        dspData.bayescom.imp.get(0).isXunFei();
                adParams.put("ad_source", isAd ? "5" : "4");
                adParams.put("ad_type", "0");
                adParams.put("ad_url", dspData.getAdUrl());
                adParams.put("ad_sort", "1");
                adParams.put("start_time", TimeTracker.getTime() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportAdClick() {
        // Ids fall back to 0 when no boot image or parse bean has been received.
        BootimgParseBean.Bootimg bootimg = bootImg;
        int ad_id = bootimg == null ? 0 : ColorUtils.toInt(bootimg.ad_id);
        BootimgParseBean bootimgParse = bootImgParse;
        int bootId = bootimgParse == null ? 0 : ColorUtils.toInt(bootimgParse.bootId);

        RequestParams params = new RequestParams(false);
        params.put("ad_id", ad_id);
        params.put("bootId", bootId);

        // Sent with a null callback, so the response is not used here.
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_click, params, null);
    }

    @Override
    public void onBackPressed() {
        LogUtil.debug("WelcomeActivity->", "onBackPressed");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("WelcomeActivity->", "onDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.unregister(this);
        CountDownHelper.cancel();
        stopVideo();
        unregisterReceiver(installReceiver);
    }

    private void stopVideo() {
        // Nulling videoView makes onStop and onResume skip the player afterwards, makes onResume
        // route after a stop instead, and makes showDspDataImage give up on video.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    protected void onStop() {
        if (videoView != null) {
            videoView.pause();
        }
        wasStopped = true;
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (videoView != null) {
            videoView.start();
        } else if (wasStopped) {
            proceed();
        }
        super.onResume();
    }


    //广告定时结束
    @Override
    public void onCountDownCompleted() {
        LogUtil.debug("onCountDownCompleted");
        if (!adClicked && !skipped) {
            proceed();
        }
    }

    @Override
    public void showSuperKindergartenSplashImage(String imageUrl, final String landingUrl) {
        LogUtil.info("WelcomeActivity->", "showSuperKindergartenSplashImage");
        splashImageUrl = imageUrl;
        if (!TextUtils.isEmpty(splashImageUrl)) {
            ImageLoadHelper.loadIntoTarget(this, splashImageUrl, 0, 0, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    if (!loadTimedOut) {
                        imageLoaded = true;
                        clickUrl = landingUrl;
                        bottomLogoLayout.setVisibility(View.GONE);
                        adImageView.setImageBitmap(bitmap);
                        startCountdown();
                    }
                }
            });
        }
    }

    @Override
    public void showBeiliaoSplashImage(BootimgParseBean.Bootimg bootImg) {
        LogUtil.info("WelcomeActivity->", "showBeiliaoSplashImage");
        this.bootImg = bootImg;
        splashMediaUrl = this.bootImg.cover;
        if (!TextUtils.isEmpty(splashMediaUrl)) {
            if (this.bootImg.media_type == 1) {
                videoLayout.setVisibility(View.VISIBLE);
                videoView.play(splashMediaUrl);
            } else {
                ImageLoadHelper.loadIntoTarget(this, splashMediaUrl, 0, 0, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        if (!loadTimedOut) {
                            imageLoaded = true;
                            adImageView.setImageBitmap(bitmap);
                            clickUrl = WelcomeActivity.this.bootImg.url;
                            countdownSkippable = WelcomeActivity.this.bootImg.countdown == 1;
                            AdRouter.route(WelcomeActivity.this, WelcomeActivity.this.bootImg);
                            startCountdown();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showInmobiSplashImage(BootimgParseBean.Inmobi inmobi) {
        LogUtil.info("WelcomeActivity->", "showInmobiSplashImage");
        inmobiSplash = inmobi;
        if (!TextUtils.isEmpty(inmobiSplash.url)) {
            adFlagView.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadIntoTarget(this, inmobiSplash.url, 0, 0, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    if (!loadTimedOut) {
                        imageLoaded = true;
                        adImageView.setImageBitmap(bitmap);
                        trackInmobiEvent(inmobiSplash, 0);
                        AdRouter.route(WelcomeActivity.this, inmobiSplash);
                        clickUrl = inmobiSplash.landingPage;
                        countdownSkippable = true;
                        inmobiClicked = true;
                        openExternal = inmobiSplash.openExternal;
                        startCountdown();
                    }
                }
            });
        } else {
            adFlagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDspDataImage(DspDataBean data) {
        String imgUrl = null;
        String videoUrl = null;
        dspData = data;
        try {
            beiyeImp = dspData.bayescom.imp.get(0);
            LogUtil.warn("bootimg ext= " + GsonUtil.toJson(beiyeImp.ext));
        } catch (Exception e) {
            beiyeImp = null;
        }
        BeiyeAdBean.ImpBean.VideoBean video = null;
        try {
            // A null beiyeImp or an empty video list ends up in the catch and leaves video null,
            // so the image branch is tried next.
            video = beiyeImp.video.get(0);
            videoUrl = video.vurl;
        } catch (Exception e) {
            LogUtil.error("bootimg " + (beiyeImp == null ? null : beiyeImp.video));
        }
        if (video != null && !ClickGuard.isEmpty(videoUrl)) {
            LogUtil.warn("bootimg显示视频广告" + videoUrl);
            // When the player has already been released, nothing is shown and the load timeout
            // does the routing.
            if (videoView == null) {
                return;
            }
            videoLayout.setVisibility(View.VISIBLE);
            beiyeAdManager = BeiyeAdHandler.getInstance(adImageView);
            final BeiyeAdBean.ImpBean.VideoBean videoBean = video;
            // The cache file is named from the video URL inside the download directory. If it
            // exists, the local path plays; otherwise the URL streams and a background download
            // fills the cache for a later launch.
            File file = new File(StorageUtils.getDownloadDir(), FileNameUtil.getFileName(videoUrl));
            String uri = file.exists() ? file.getAbsolutePath() : videoUrl;
            videoView.play(uri, new BLVideoView.VideoListener() {
                List<Integer> values = new ArrayList<Integer>();

                @Override
                public void onPrepared(MediaPlayer mp) {
                    beiyeAdManager.reportUrls(videoBean.imptk);
                    countdownSkippable = true;
                    startCountdown();
                }

                @Override
                public void onCompletion(MediaPlayer mp) {

                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }
            });
            if (!file.exists()) {
                FileDownloader.getInstance().download(getApplicationContext(), videoUrl, file, null);
            }
            return;
        }
        try {
            // An exception here leaves imgUrl null, which hides the ad flag.
            imgUrl = beiyeImp.image.get(0).iurl;
        } catch (Exception e) {
        }
        if (!ClickGuard.isEmpty(imgUrl)) {
            LogUtil.warn("bootimg显示图片广告" + imgUrl);
            adFlagView.setVisibility(View.VISIBLE);
            adFlagView.setText(beiyeImp.getAdsource(this));
            beiyeAdManager = BeiyeAdHandler.getInstance(adImageView);
            final String finalImageUrl = imgUrl;
            ImageLoadHelper.loadIntoTarget(this, imgUrl, 0, 0, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    if (!loadTimedOut) {
                        imageLoaded = true;
                        // Reserves app_start_bottom_height pixels at the bottom, and FIT_XY
                        // stretches the bitmap over the remaining area.
                        int padding = getResources().getDimensionPixelSize(R.dimen.app_start_bottom_height);
                        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        adImageView.setPadding(0, 0, 0, padding);
                        adImageView.setImageBitmap(bitmap);
                        countdownSkippable = true;
                        startCountdown();
                        // The impression is tracked with a report of the page and image URL; the
                        // event and router calls run only when tracking returns true.
                        if (beiyeAdManager.trackImpressionWithListener(beiyeImp, AdReportBuilder.of(getApplicationContext()).setParent(1)
                                .setEventName(getString(R.string.event_beiye_welcome))
                                .put("isWelcomeHot", isWelcomeHot())
                                .put("imgUrl", finalImageUrl))) {
                            BLEventTrackManager.trackAdEvent(false, 0, beiyeImp.isXunFei() ? 6 : 1);
                            AdRouter.route(WelcomeActivity.this, dspData);
                        }
                    }
                }
            });
        } else {
            adFlagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSplashImageEmpty() {
        LogUtil.info("WelcomeActivity->", "onSplashImageEmpty");
        //无广告，跳转至主页。
        splashMillis = maxLoadMillis;
        startCountdown();
    }

    @Override
    public void stopTimeCount() {
        handler.removeMessages(MSG_LOAD_TIMEOUT);
    }

    /**
     * Returns false here; an override can return true to skip normal routing and deep links.
     */
    protected boolean isWelcomeHot() {
        return false;
    }

    @Override
    public void onCountDown(int countSecond) {
    }

    /**
     * Finishes this screen when a CloseLoginEvent arrives and the screen is not already finishing.
     */
    public void onEvent(CloseLoginEvent event) {
        LogUtil.debug("WelcomeActivity->", "onEvent-》welcomeAtyFinishEvent");
        if (event != null && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    public void onEventMainThread(MainThreadEvent event) {
    }

    /**
     * handleMessage acts only while contextRef still resolves. The timeout message always sets
     * loadTimedOut, so late image callbacks are ignored, but it routes only if no image has
     * loaded; once one has, the countdown decides when to leave.
     */
    private class WelcomeHandler extends Handler {

        private WeakReference<Context> contextRef;

        public WelcomeHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (contextRef.get() != null) {
                    if (msg.what == MSG_START_MAIN && !adClicked && !skipped) {
                        proceed();
                    } else if (msg.what == MSG_LOAD_TIMEOUT) {
                        loadTimedOut = true;
                        if (!imageLoaded) {
                            LogUtil.info("WelcomeActivity->", "load image time out。。。");
                            proceed();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the link after opening it, so a second launchNext pass does not open it again.
     */
    private void openPendingUrl() {
        if (!TextUtils.isEmpty(pendingUrl)) {
            jumpWithPendingUrl();
            pendingUrl = null;
        }
    }

    private void jumpWithPendingUrl() {
        // Override mode finishes instead of opening the link.
        if (isWelcomeHot()) {
            finish();
        } else {
            IntentUtils.openUrl(this, pendingUrl);
            overrideTransition();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overrideTransition();
    }

    @Override
    public void finish() {
        // Every finish uses the same fade transition.
        super.finish();
        overrideTransition();
    }

    private void overrideTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void registerInstallReceiver() {
        // processBiz runs again on each new intent, so the previous receiver is unregistered first
        // to keep only one registered.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        installReceiver = new BeiyeInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package add and replace broadcasts only match filters that declare the "package" data
        // scheme.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }
}
